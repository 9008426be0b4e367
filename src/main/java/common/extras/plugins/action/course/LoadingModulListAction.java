/*
 * Answers a Cordova plugin call with the list of courses that are still downloading, as JSON. exec
 * runs loadingModulList on Cordova's thread pool, which reads the list from CourseService, wraps
 * it with getCallBackResult and serializes it with Gson.
 */
package common.extras.plugins.action.course;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.ElnUrl;

import common.extras.plugins.IPluginAction;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 文件名:LoadingModulListAction.java<br>
 * 功能描述:获取正在下载的课程列表<br>
 */
public class LoadingModulListAction implements IPluginAction {
	/**
	 * Log标签：LoadingModulListAction
	 */
	public static final String TAG = LoadingModulListAction.class.getSimpleName();
	/**
	 * Built when the action is constructed from ElnApplication.userBean's id, so a user bean must
	 * already be set when this class is instantiated.
	 */
	private String cachePath = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/" + "cache/";

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, CordovaInterface cordova, final CordovaPlugin webView) throws Exception {
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					loadingModulList(args, callbackContext);
				} catch (Exception e) {
					// Exceptions are reported as success with an empty string rather than as an
					// error.
					callbackContext.success("");
				}
			}
		});
	}
	
	/**
	 * 正在下载的课程
	 * @throws JSONException
	 */
	private void loadingModulList(JSONArray args, CallbackContext callbackContext) throws JSONException {
		List<DownLoadBean> list = CourseService.get().getLoadingModulList();
		if(list != null) {
			LogUtil.i(TAG,"start:loadLocalCoursesModel()");
			Gson gson = new Gson() ;
			callbackContext.success(gson.toJson(CourseService.get().getCallBackResult(list)));
		} else {
			// A null list gives success with no payload.
			callbackContext.success();
		}
	}
}
