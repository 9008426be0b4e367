/*
 * Takes the call and queues an empty task on Cordova's thread pool, ignoring the arguments and
 * never answering the callback.
 */
package common.extras.plugins.eln.action;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * js中方法checkLearningStateAction()，目前不做任何处理。
 */
public class ElnCheckLearningStateAction implements ElnIPluginAction {

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, final CordovaPlugin webView) throws Exception {

		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
			}
		});
	}
}
