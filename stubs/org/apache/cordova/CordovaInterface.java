// Stand-in for org.apache.cordova.CordovaInterface of Apache Cordova Android 3.x (not served in the 3.x form).
// Written from the app's callers: what a plugin may ask of the screen that hosts its web view.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * Unlike Cordova's interface, this one declares no onMessage.
 */
public interface CordovaInterface {

	/** Starts an activity whose result goes to the plugin's onActivityResult. */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	/** Sets the plugin that receives the next activity result. */
	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	/** Pool for plugin work that must leave the UI thread. */
	ExecutorService getThreadPool();
}
