/*
 * Routes Cordova calls from the web page to action objects looked up by name in a shared static
 * map. The network actions get, allApi and post run on Cordova's thread pool, and any exception
 * they throw is reported to the page from the UI thread. Every other action runs on the calling
 * thread, and its exceptions are reported directly. Unknown action names do nothing but still
 * return true. When the plugin is destroyed, the shared progress dialog is cancelled.
 */
package common.extras.plugins.eln;

import android.util.Log;

import com.tellenia.eln.utils.ElnMyProgressDialog;
import com.tellenia.eln.utils.ElnOtherutil;

import common.extras.plugins.eln.action.ElnALLapiAction;
import common.extras.plugins.eln.action.ElnDownLoadedDiskSpaceAction;
import common.extras.plugins.eln.action.ElnFileUploadAction;
import common.extras.plugins.eln.action.ElnFreeDiskSpaceAction;
import common.extras.plugins.eln.action.ElnGetRequestAction;
import common.extras.plugins.eln.action.ElnGetUrlHostAction;
import common.extras.plugins.eln.action.ElnIPluginAction;
import common.extras.plugins.eln.action.ElnLoadCacheModelAction;
import common.extras.plugins.eln.action.ElnPostRequesAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 对应html5 中的调用网络访问，更新下载js模块的插件方法，此类为分发，真正执行实际请见action包
 * 
 */
public class ApiPlugin extends CordovaPlugin {
	private final String TAG = ApiPlugin.class.getSimpleName();
	/**
	 * Filled once when the class loads and shared by every ApiPlugin instance; execute only reads
	 * it.
	 */
	static Map<String, ElnIPluginAction> actions = new HashMap<String, ElnIPluginAction>();

	// 静态代码块 把插件api分发
	static {
		// 所有网络请求的整合
		actions.put("allApi", new ElnALLapiAction());
		// 加载缓存
		actions.put("loadCacheModel", new ElnLoadCacheModelAction());
		// 获取剩余空间
		actions.put("freeDiskSpace", new ElnFreeDiskSpaceAction());
		// 已下载空间
		actions.put("downLoadedDiskSpace", new ElnDownLoadedDiskSpaceAction());

		// 发送Get请求
		actions.put("get", new ElnGetRequestAction());
		// 文件上传
		actions.put("fileUpload", new ElnFileUploadAction());
		// 发送POST请求
		actions.put("post", new ElnPostRequesAction());
		// 接口获取host的方法change URL
		actions.put("getUrlHost", new ElnGetUrlHostAction());
	}

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		Log.i(TAG, "startexecute-->" + "action = " + action + "   args:" + args.toString());
		// 网络请求放到线程池中执行
		if ("get".equals(action) || "allApi".equals(action) || "post".equals(action)) {
			final ElnIPluginAction pluginAction = actions.get(action);
			if (pluginAction != null) {
				// Running off the bridge thread keeps network I/O from blocking it, but execute
				// returns true before the request finishes, so the result can only reach the page
				// later through callbackContext.
				cordova.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						try {
							pluginAction.exec(args, callbackContext, cordova, ApiPlugin.this);
						} catch (Exception e) {
							e.printStackTrace();
							// The error is posted back to the UI thread from the pool worker, and
							// the page always gets the same network-abnormal message whatever the
							// actual exception was.
							cordova.getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									callbackContext.error(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
								}
							});
						}
					}
				});
			}
		} else {
			// 其他的方法，直接在当前线程中处理
			try {
				ElnIPluginAction pluginAction = actions.get(action);
				if (pluginAction != null) {
					pluginAction.exec(args, callbackContext, cordova, ApiPlugin.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
			}
		}
		// Returning true even for unmapped actions means Cordova never reports them as invalid;
		// the page just receives no callback.
		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the shared progress dialog so it is not left open after the plugin is destroyed.
		ElnMyProgressDialog.cancelProgress();

	}
}
