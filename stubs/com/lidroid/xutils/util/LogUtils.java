// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: logs to android.util.Log under the caller's class name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static String tag() {
		String name = new Throwable().getStackTrace()[2].getClassName();
		// The tag is the class name alone here; xUtils also adds the method and line.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void d(String msg) {
		Log.d(tag(), msg);
	}

	public static void e(String msg) {
		Log.e(tag(), msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(tag(), msg, tr);
	}
}
