/*
 * Dispatches JavaScript action names to handler objects held in a static map that is filled once
 * when the class loads and shared by every instance. On the first `execute`, a network popup
 * window is created at three quarters of the screen width and then reused. `installModel` and
 * `restartModel` get the longer `exec` overload, which also receives the web view and that popup;
 * every other mapped action gets the four-argument form. Unknown actions do nothing and still
 * return true.
 */
package common.extras.plugins.eln;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.popupwindow.ElnNetWorkPopupWindow;
import com.tellenia.eln.utils.ElnOtherutil;

import common.extras.plugins.eln.action.ElnChangeDeleteButtonAction;
import common.extras.plugins.eln.action.ElnCheckLearningStateAction;
import common.extras.plugins.eln.action.ElnCourseCollectOperateAction;
import common.extras.plugins.eln.action.ElnCourseLoadStateAction;
import common.extras.plugins.eln.action.ElnCourseShareAction;
import common.extras.plugins.eln.action.ElnIPluginAction;
import common.extras.plugins.eln.action.ElnInstallModelAction;
import common.extras.plugins.eln.action.ElnLoadLocalCoursesModelAction;
import common.extras.plugins.eln.action.ElnLoadMoreServiceCourseModelAction;
import common.extras.plugins.eln.action.ElnLoadedModulListAction;
import common.extras.plugins.eln.action.ElnLoadingModulListAction;
import common.extras.plugins.eln.action.ElnRefreshCourseListScoreAction;
import common.extras.plugins.eln.action.ElnRefreshSoldOut;
import common.extras.plugins.eln.action.ElnRemoveInstallAction;
import common.extras.plugins.eln.action.ElnRestartModelAction;
import common.extras.plugins.eln.action.ElnStopInstallModelAction;
import common.extras.plugins.eln.action.ElnUpdateServerCourseModelAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *  ELN 课程plugin
 */
public class CoursePlugin extends CordovaPlugin {
	public static final  String TAG=CoursePlugin.class.getSimpleName();
	/**
	 * One handler instance per action name is reused across all calls and plugin instances, so any
	 * state a handler keeps is shared.
	 */
	static Map<String, ElnIPluginAction> actions = new HashMap<String, ElnIPluginAction>();
	/**
	 * Null until the first `execute` call, and kept for this plugin instance afterwards.
	 */
	private ElnNetWorkPopupWindow netWorkPopupWindow;
	static {
		// 初始化课程列表
		actions.put("loadLocalCoursesModel", new ElnLoadLocalCoursesModelAction());
		// 从服务器更新课程列表
		actions.put("updateServerCourseModel", new ElnUpdateServerCourseModelAction());
		// 加载更多课程列表
		actions.put("loadMoreServiceCourseModel", new ElnLoadMoreServiceCourseModelAction());
		// 加载完毕课程列表
		actions.put("loadedModulList", new ElnLoadedModulListAction());
		// 加载中课程列表
		actions.put("loadingModulList", new ElnLoadingModulListAction());
		// 课程收藏
		actions.put("courseCollectOperate", new ElnCourseCollectOperateAction());
		// 开始下载
		actions.put("installModel", new ElnInstallModelAction());
		// 暂停下载
		actions.put("stopInstallModel", new ElnStopInstallModelAction());
		// 重新下载
		actions.put("restartModel", new ElnRestartModelAction());
		// 课程下载状态
		actions.put("courseLoadState", new ElnCourseLoadStateAction());
		// 移除课程下载
		actions.put("removeInstallModel", new ElnRemoveInstallAction());
		// 切换删除按钮
		actions.put("changeDeleteButton", new ElnChangeDeleteButtonAction());
		// 检查学习状态
		actions.put("checkLearningState", new ElnCheckLearningStateAction());
		// 分享
		actions.put("courseShare", new ElnCourseShareAction());
		// 刷新课程列表评分
		actions.put("refreshCourseListScore", new ElnRefreshCourseListScoreAction());
		// 已下架
		actions.put("refreshSoldOut", new ElnRefreshSoldOut());
	}
	
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
		LogUtil.i(TAG, "start:execute()-->action=" + action + ", args = "+ args);
		if(netWorkPopupWindow == null){
			DisplayMetrics metric=new DisplayMetrics();
			cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The width is in pixels, and integer division truncates: 1080 × 3 / 4 gives 810.
			int mScreenWidth=metric.widthPixels;
			netWorkPopupWindow = new ElnNetWorkPopupWindow(cordova.getActivity() , (mScreenWidth * 3 / 4) , WindowManager.LayoutParams.MATCH_PARENT);					
		}
		// `installModel` is taken apart from the generic path, so its exceptions are only printed
		// and no error reaches the callback.
		if("installModel".equals(action)){
			ElnIPluginAction pluginAction = actions.get(action);
			// The cast relies on the static map storing an `ElnInstallModelAction` under this key.
			final ElnInstallModelAction install=(ElnInstallModelAction) pluginAction;
			try {
				install.exec(args, callbackContext, cordova, this,webView,netWorkPopupWindow);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}else{
			try {
				ElnIPluginAction pluginAction = actions.get(action);
				// A name missing from the map falls through silently, with no success or error
				// sent to JavaScript.
				if(pluginAction != null){
					if(action.equals("installModel")){
						final ElnInstallModelAction install=(ElnInstallModelAction) pluginAction;
						install.exec(args, callbackContext, cordova, this,webView,netWorkPopupWindow);
					}else if(action.equals("restartModel")){
						final ElnRestartModelAction install=(ElnRestartModelAction) pluginAction;
						install.exec(args, callbackContext, cordova, this,webView,netWorkPopupWindow);
					}else{
						pluginAction.exec(args, callbackContext, cordova, this);
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from a handler on this path is reported to JavaScript as the text
				// from `ElnOtherutil.getNetWorkAbnormal`.
				callbackContext.error(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
			}
		}			
		LogUtil.i(TAG, "stop:execute()");
		return true;
	}
}
