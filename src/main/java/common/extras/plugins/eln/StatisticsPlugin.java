/*
 * Forwards web-layer analytics events to StatService; execute acts only on logEvent and returns
 * true for every action without sending a callback reply.
 */
package common.extras.plugins.eln;

import com.baidu.mobstat.StatService;
import com.selnotro.chameleon.util.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class StatisticsPlugin extends CordovaPlugin {
	private static final String TAG = StatisticsPlugin.class.getSimpleName();
	public static final String INDEX = "index";
	public static final String FILEPAHT = "FilePaht";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		LogUtil.d(TAG, "start:execute:-->action:-->" + action + "  args:-->"
				+ args);
		if (action.equals("logEvent")) {
			logEvent(args, callbackContext);
		}
		LogUtil.d(TAG, "stop:execute");
		return true;
	}

	private void logEvent(JSONArray args, CallbackContext mCallbackContext)
			throws JSONException {
		// Expects the event id at index 0 and the label at index 1; a missing index throws
		// JSONException out of execute.
		String eventId = args.getString(0);
		String eventLabel = args.getString(1);
		StatService.onEvent(cordova.getActivity(), eventId, eventLabel);
	}
}
