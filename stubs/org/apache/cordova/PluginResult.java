// Stand-in for org.apache.cordova.PluginResult of Apache Cordova Android 3.x (not served in the 3.x form).
// Written from the app's callers: a status, a message kept as JSON text for the page, and the keep-callback flag.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		/**
		 * Cordova has more statuses, so the ordinals sent to the page differ: its OK is 1.
		 */
		OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	/** The message as a JavaScript literal ("null" when there is none). */
	private final String messageJson;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, (String) null);
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.messageJson = message == null ? "null" : JSONObject.quote(message);
	}

	public PluginResult(Status status, int message) {
		this.status = status;
		this.messageJson = String.valueOf(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.messageJson = message == null ? "null" : message.toString();
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status;
		this.messageJson = message == null ? "null" : message.toString();
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessageJson() {
		return messageJson;
	}
}
