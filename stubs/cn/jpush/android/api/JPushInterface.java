// Stand-in for the JPush push SDK entry point (cn.jpush.android.api.JPushInterface). There is no push service
// here: no registration ID is ever issued (callers then fall back to their own device id) and no push
// notifications exist, so there are none to clear.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void init(Context context) {
		Log.d(TAG, "init (no push service)");
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void clearAllNotifications(Context context) {
	}
}
