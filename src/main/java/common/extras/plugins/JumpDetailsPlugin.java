/*
 * Cordova plugin whose execute defers to the base CordovaPlugin implementation for every action,
 * so the result is whatever the base class returns.
 */
package common.extras.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class JumpDetailsPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		action.equals("jumpDetailsModel");
		return super.execute(action, args, callbackContext);
	}

}
