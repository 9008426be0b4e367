/*
 * Handles the action by queuing a task on Cordova's background thread pool instead of the UI
 * thread. The queued run method has no statements, and no result is sent through the callback.
 */
package common.extras.plugins.action.course;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class CheckLearningStateAction implements IPluginAction {

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		
		cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
		
	}

}
