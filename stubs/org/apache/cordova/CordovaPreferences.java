// Stand-in for org.apache.cordova.CordovaPreferences of Apache Cordova Android 3.x (not served in the 3.x form).
// Written from the app's callers: named integer settings of a CordovaActivity (e.g. loadUrlTimeoutValue).
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

public class CordovaPreferences {
	private final Map<String, Integer> values = new HashMap<String, Integer>();

	public void set(String name, int value) {
		values.put(name, value);
	}

	public int getInteger(String name, int defaultValue) {
		// Names are case-sensitive here, unlike Cordova, which lowercases them.
		Integer value = values.get(name);
		return value == null ? defaultValue : value;
	}
}
