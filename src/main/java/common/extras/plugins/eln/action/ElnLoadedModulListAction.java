/*
 * Returns to the page, as Gson JSON, the download records that the database reports as finished.
 * The database read runs on Cordova's background thread pool, and any exception there is turned
 * into a success callback with an empty string.
 */
package common.extras.plugins.eln.action;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import java.io.IOException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ElnLoadedModulListAction implements ElnIPluginAction {

	public static final String TAG = ElnLoadedModulListAction.class
			.getSimpleName();

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova, final CordovaPlugin plugin) throws Exception {

		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					loadedModulList(args, callbackContext);
				} catch (Exception e) {
					callbackContext.success("");
				}
			}
		});
	}

	private void loadedModulList(JSONArray args,
			CallbackContext callbackContext) throws JSONException, IOException {
		List<ElnDownLoadBean> downLoadList = ElnDBCourseUtil.get()
				.getLoadedModulList();
		// A null list yields a success with no payload, while an empty list is still serialized
		// through getCallBackResult.
		if (null != downLoadList) {
			LogUtil.i(TAG, "start:loadLocalCoursesModel()");
			callbackContext.success(new Gson().toJson(ElnDBCourseUtil.get()
					.getCallBackResult(downLoadList)));

		} else {
			callbackContext.success();
		}
	}
}
