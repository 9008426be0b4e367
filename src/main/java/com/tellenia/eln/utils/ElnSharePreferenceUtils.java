package com.tellenia.eln.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App flags kept in the default SharedPreferences (close_the_software, log_out, saveOutTime,
 * cached login replies, per-user Wi-Fi setting, per-course file names...).
 */
public class ElnSharePreferenceUtils {

	/**
	 * Every accessor uses the one default prefs file, so keys from all callers share one
	 * namespace.
	 */
	private static SharedPreferences getPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return getPref(context).getBoolean(key, defValue);
	}

	public static long getPrefLong(Context context, String key, long defValue) {
		return getPref(context).getLong(key, defValue);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		// commit writes to disk before returning, so the value survives the process ending right
		// after. It blocks the calling thread while it writes.
		getPref(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * There is no int getter. Reading an int key with getPrefLong throws ClassCastException.
	 */
	public static void setPrefInt(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	public static void setPrefString(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	/**
	 * Same store as getPrefLong, so a value set here is read back there.
	 */
	public static void setSettingLong(Context context, String key, long value) {
		getPref(context).edit().putLong(key, value).commit();
	}
}
