/*
 * Lets H5 code write into the native log. exec reads a message and a level from the arguments,
 * then on the UI thread logs the message at the matching LogUtil level and acknowledges with an
 * empty success.
 */
package common.extras.plugins.eln.action;

import com.selnotro.chameleon.util.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 该Action主要负责H5与native端的打印工作
 */
public class ElnIConsoleMessageAction implements ElnIPluginAction {
	private static final String TAG = ElnIConsoleMessageAction.class.getSimpleName();

	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova,
			final CordovaPlugin plugin) throws Exception {

		LogUtil.d(TAG, "start:exec()-->args = " + args);
		// optString returns an empty string for a missing index, so absent arguments never make
		// these null.
		final String log = args.optString(0);//打印的记录
		final String level = args.optString(1);//打印日志的级别
		callbackContext.getCallbackId();

		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Levels map info to i, warn to w, crash to d and error to e; any other value,
				// including empty, logs at v.
				switch (level) {
				case "info":
					LogUtil.i(TAG, "h5\u6253\u5370\u65e5\u5fd7\uff1a\u3000\u3000" + log);
					break;
				case "warn":
					LogUtil.w(TAG, "h5\u6253\u5370\u65e5\u5fd7\uff1a\u3000\u3000" + log);
					break;
				case "crash":
					LogUtil.d(TAG, "h5\u6253\u5370\u65e5\u5fd7\uff1a\u3000\u3000" + log);
					break;
				case "error":
					LogUtil.e(TAG, "h5\u6253\u5370\u65e5\u5fd7\uff1a\u3000\u3000" + log);
					break;
				default:
					LogUtil.v(TAG, "h5\u6253\u5370\u65e5\u5fd7\uff1a\u3000\u3000" + log);
					break;
				}
				callbackContext.success();
			}
		});
		LogUtil.d(TAG, "stop:exec()");
	}

}
