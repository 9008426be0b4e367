/*
 * Returns to the page, serialized with Gson, the download records that the database reports as
 * still in progress. The query runs on Cordova's thread pool so it stays off the UI thread, and
 * any exception becomes a success callback carrying an empty string.
 */
package common.extras.plugins.eln.action;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ElnLoadingModulListAction implements ElnIPluginAction {

	public static final String TAG = ElnLoadingModulListAction.class
			.getSimpleName();
	/**
	 * Computed at construction from the current user's id, so userBean must be set before this
	 * action is created.
	 */
	private String cachePath = ElnUrl.CACHE_FILE_PATH
			+ ElnApplication.userBean.getUserId() + "/cache/";

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova, final CordovaPlugin plugin) throws Exception {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					loadingModulList(args, callbackContext);
				} catch (Exception e) {
					callbackContext.success("");
				}
			}
		});

	}

	private void loadingModulList(JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		List<ElnDownLoadBean> downLoadList = ElnDBCourseUtil.get()
				.getLoadingModulList();
		// Null from the database gives an empty success; an empty list is still serialized.
		if (null != downLoadList) {
			LogUtil.i(TAG, "start:loadLocalCoursesModel()");
			callbackContext.success(new Gson().toJson(ElnDBCourseUtil.get()
					.getCallBackResult(downLoadList)));

		} else {
			callbackContext.success();
		}
	}
}
