/*
 * Cordova plugin that routes page calls by action name to IPluginAction handlers registered once
 * in a static map. The handlers cover a general API, get, post and file upload requests, cached
 * course loading and disk-space queries. Each handler receives the arguments, the callback
 * context, the Cordova interface and this plugin, and answers through the callback itself.
 * Destroying the page cancels any progress dialog still showing.
 */
package common.extras.plugins;

import android.util.Log;

import com.tellenia.eln.utils.MyProgressDialog;
import com.tellenia.eln.utils.Otherutil;

import common.extras.plugins.action.course.ALLapiAction;
import common.extras.plugins.action.course.DownLoadedDiskSpaceAction;
import common.extras.plugins.action.course.FileUploadAction;
import common.extras.plugins.action.course.FreeDiskSpaceAction;
import common.extras.plugins.action.course.GetRequestAction;
import common.extras.plugins.action.course.LoadCacheModelAction;
import common.extras.plugins.action.course.PostRequesAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ApiPlugin extends CordovaPlugin {
	private final String TAG = ApiPlugin.class.getSimpleName();
	/**
	 * Static, so every instance of this plugin shares the handlers, which are built when the class
	 * loads.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 接口
		actions.put("allApi", new ALLapiAction());
		// 查看下载本地课程详情
		actions.put("loadCacheModel", new LoadCacheModelAction());
		// 手机剩余内存
		actions.put("freeDiskSpace", new FreeDiskSpaceAction());
		// 手机中所有下载到本地的课程占用的内存
		actions.put("downLoadedDiskSpace", new DownLoadedDiskSpaceAction());
		// get请求
		actions.put("get", new GetRequestAction());
		// 文件上传
		actions.put("fileUpload", new FileUploadAction());
		// post请求
		actions.put("post", new PostRequesAction());
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Log.i(TAG, "startexecute-->action = " + action + "   args:" + args.toString());
		try {
			IPluginAction action2 = actions.get(action);
			// An unknown action is ignored and gets no callback, yet execute still returns true.
			if (action2 != null) {
				action2.exec(args, callbackContext, cordova, this);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// Any exception from a handler is reported to the page as the network-abnormal
			// message.
			callbackContext.error(Otherutil.getNetWorkAbnormal(cordova.getActivity()));
		}
		return true;
	}

	/**
	 * 界面销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyProgressDialog.cancelProgress();
	}
}
