/*
 * Cordova plugin that dispatches course actions from the page to IPluginAction handlers kept in a
 * static map. The actions include listing local and server courses, paging, collecting,
 * installing, stopping, restarting and removing downloads, checking learning state and sharing. On
 * its first call it builds a no-network popup three quarters of the screen wide. It hands that
 * popup and the web view to the install and restart handlers, which take extra parameters, while
 * other handlers get only the arguments, callback, Cordova interface and this plugin.
 */
package common.extras.plugins;

import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.popupwindow.NetWorkPopupWindow;
import com.tellenia.eln.utils.Otherutil;

import common.extras.plugins.action.course.ChangeDeleteButtonAction;
import common.extras.plugins.action.course.CheckLearningStateAction;
import common.extras.plugins.action.course.CourseCollectOperateAction;
import common.extras.plugins.action.course.CourseLoadStateAction;
import common.extras.plugins.action.course.InstallModelAction;
import common.extras.plugins.action.course.LoadLocalCoursesModelAction;
import common.extras.plugins.action.course.LoadMoreServiceCourseModelAction;
import common.extras.plugins.action.course.LoadedModulListAction;
import common.extras.plugins.action.course.LoadingModulListAction;
import common.extras.plugins.action.course.RemoveInstallAction;
import common.extras.plugins.action.course.RestartModelAction;
import common.extras.plugins.action.course.StopInstallModelAction;
import common.extras.plugins.action.course.UpdateServerCourseModelAction;
import common.extras.plugins.action.course.courseShareAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CoursePlugin extends CordovaPlugin {
	// 标签
	public static final String TAG = CoursePlugin.class.getSimpleName();
	/**
	 * Static and filled once at class load, so every instance shares the same handler objects.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 查询出所有页面独立加载的模块 本地课程
		actions.put("loadLocalCoursesModel", new LoadLocalCoursesModelAction());
		// 从服务器加载最新的课程信息 组织架构筛选课程/首页 获取课程信息
		actions.put("updateServerCourseModel", new UpdateServerCourseModelAction());
		// 加载更多服务端课程 组织架构筛选课程/首页 分页获取课程信息
		actions.put("loadMoreServiceCourseModel", new LoadMoreServiceCourseModelAction());
		// 已加载的模块列表
		actions.put("loadedModulList", new LoadedModulListAction());

		// 正在加载的模块列表
		actions.put("loadingModulList", new LoadingModulListAction());
		// 收藏和取消收藏
		actions.put("courseCollectOperate", new CourseCollectOperateAction());
		// 安装课件
		actions.put("installModel", new InstallModelAction());
		// 停止安装，取消安装
		actions.put("stopInstallModel", new StopInstallModelAction());
		// 重新安装
		actions.put("restartModel", new RestartModelAction());
		// 课程安装状态
		actions.put("courseLoadState", new CourseLoadStateAction());
		// 删除已安装的模块
		actions.put("removeInstallModel", new RemoveInstallAction());
		// 改变删除按钮
		actions.put("changeDeleteButton", new ChangeDeleteButtonAction());
		// 检查学习状态
		actions.put("checkLearningState", new CheckLearningStateAction());
		// 课程分享
		actions.put("courseShare", new courseShareAction());
	}
	// 无网弹出框
	private NetWorkPopupWindow netWorkPopupWindow;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		LogUtil.i(TAG, "start:execute()-->action=" + action + ", args = " + args);
		// The popup is created lazily and then reused for the life of this plugin instance.
		if (netWorkPopupWindow == null) {
			DisplayMetrics metric = new DisplayMetrics();
			// 得到屏幕分辨率
			cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			int mScreenWidth = metric.widthPixels;
			// A 1080-pixel-wide screen gives 1080 * 3 / 4 = 810 pixels; integer division drops any
			// fraction, so 1081 also gives 810.
			netWorkPopupWindow = new NetWorkPopupWindow(cordova.getActivity(), mScreenWidth * 3 / 4, LayoutParams.MATCH_PARENT);
		}
		// installModel is handled before the general path, and a failure here is only printed,
		// with no error sent to the page.
		if ("installModel".equals(action)) {
			IPluginAction pluginAction = actions.get(action);
			InstallModelAction install = (InstallModelAction) pluginAction;
			try {
				install.exec(args, callbackContext, cordova, this, webView, netWorkPopupWindow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				IPluginAction pluginAction = actions.get(action);
				// Unknown actions do nothing and send no callback.
				if (pluginAction != null) {
					if (action.equals("installModel")) {// 安装
						InstallModelAction install = (InstallModelAction) pluginAction;
						install.exec(args, callbackContext, cordova, this, webView, netWorkPopupWindow);
					} else if (action.equals("restartModel")) {// 重新安装
						RestartModelAction install = (RestartModelAction) pluginAction;
						install.exec(args, callbackContext, cordova, this, webView, netWorkPopupWindow);
					} else {
						pluginAction.exec(args, callbackContext, cordova, this);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any handler exception is reported to the page as the network-abnormal message.
				callbackContext.error(Otherutil.getNetWorkAbnormal(cordova.getActivity()));
			}
		}
		LogUtil.i(TAG, "stop:execute()");
		return true;
	}

}
