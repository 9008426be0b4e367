/*
 * Reads the stored download state of the course whose id is args[0], then returns its courseId,
 * fileSize, process and status as a JSON string from the UI thread.
 */
package common.extras.plugins.action.course;

import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.LogUtil;
import com.tellenia.eln.utils.Otherutil;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询下载状态
 */
public class CourseLoadStateAction implements IPluginAction {

	private static final String TAG = CourseLoadStateAction.class.getSimpleName();

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {

		// The id is read before posting, so a missing argument throws from exec itself rather than
		// inside the runnable.
		final String courseId = args.getString(0);

		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				CourseBean courseBean = CourseService.get().querySingleBeanById(courseId);

				JSONObject result = new JSONObject();
				try {
					result.put("courseId", courseBean.getCourseId());
					result.put("fileSize", courseBean.getFileSize());
					result.put("process", courseBean.getProcess());
					result.put("status", courseBean.getStatus());
					LogUtil.d(TAG, "exec()-->content: " + result.toString());
					callbackContext.success(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// The failure message built by Otherutil is still delivered through success(),
					// so callers distinguish results by content.
					callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), "程序异常！！！"));
				}
			}
		});

	}

}
