/*
 * Broadcasts a course's new score over EventBus as a refreshCourseListScore event so listening
 * screens can update their list, then acknowledges the call.
 */
package common.extras.plugins.eln.action;

import com.tellenia.eln.event.ElnSendResultHtmlEvent;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 刷新列表score
 * 参数 [id,score]
 */
public class ElnRefreshCourseListScoreAction implements ElnIPluginAction {
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext,
			CordovaInterface cordova, CordovaPlugin plugin) throws Exception {

		// Only a call with exactly two arguments, course id then score, is handled; any other
		// count sends no event and no callback.
		if (args.length() == 2) {
			String courseId = args.getString(0);
			String score = args.getString(1);

			ElnSendResultHtmlEvent event = new ElnSendResultHtmlEvent();
			event.setIndex(courseId);
			event.setScore(score);
			event.setType("refreshCourseListScore");
			EventBus.getDefault().post(event);
			callbackContext.success();
		}
	}
}
