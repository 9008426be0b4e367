/*
 * Answers a Cordova plugin call with the list of courses already downloaded for offline use, as
 * JSON. exec moves the work onto Cordova's thread pool, where loadedModulList reads the list from
 * CourseService, wraps it with getCallBackResult and serializes it with Gson.
 */
package common.extras.plugins.action.course;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.service.CourseService;

import common.extras.plugins.IPluginAction;

import java.io.IOException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LoadedModulListAction implements IPluginAction {
	/**
	 * Log标签：LoadedModulListAction
	 */
	public static final String TAG = LoadedModulListAction.class.getSimpleName();

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, CordovaInterface cordova, final CordovaPlugin webView) throws Exception {
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					loadedModulList(args, callbackContext);
				} catch (Exception e) {
					// Any exception still ends in success, with an empty string, so the page never
					// gets an error callback from this action.
					callbackContext.success("");
				}
			}
		});
	}
	
	/**
	 * 已离线课程列表
	 * @throws JSONException
	 * @throws IOException
	 */
	private void loadedModulList(JSONArray args, CallbackContext callbackContext) throws JSONException, IOException {
		List<DownLoadBean> list = CourseService.get().getLoadedModulList();
		if(list != null) {
			LogUtil.i(TAG,"start:loadLocalCoursesModel()");
			Gson gson = new Gson() ;
			callbackContext.success(gson.toJson(CourseService.get().getCallBackResult(list)));
		} else {
			// A null list yields success with no payload, which differs from the empty string sent
			// when an exception is caught.
			callbackContext.success();
		}
	}
}
