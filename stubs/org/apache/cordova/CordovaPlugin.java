// Stand-in for org.apache.cordova.CordovaPlugin of Apache Cordova Android 3.x (not served in the 3.x form).
// Written from the app's callers. The web view's plugin registry creates each plugin and sets cordova and webView.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	/**
	 * Cordova sets these two fields in initialize(); this stub has no initialize.
	 */
	public CordovaInterface cordova;
	public CordovaWebView webView;

	/**
	 * Runs an action called from the page. Returns false for an action the plugin does not know; the
	 * bridge then answers the page with an INVALID_ACTION error.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** Result of an activity started through CordovaInterface.startActivityForResult(this, ...). */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/** The hosting screen is being destroyed. */
	public void onDestroy() {
	}
}
