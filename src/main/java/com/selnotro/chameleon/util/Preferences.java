/*
 * Reads and writes the first-run flag, installed version code and saved login in a
 * SharedPreferences the caller passes in; each write commits synchronously before returning.
 */
package com.selnotro.chameleon.util;

import android.content.SharedPreferences;

/**
 * Values kept in ElnApplication.sharePref: first-run flag, installed versionCode and the saved
 * login (user number and password).
 */
public class Preferences {
	private static final String FIRST_TIME = "firsttime";
	private static final String VERSION_CODE = "versionCode";
	private static final String USER_NO = "userNo";
	private static final String PASSWORD = "password";

	public static Boolean getFirsttime(SharedPreferences sp) {
		// Defaults to true, so a fresh install with nothing stored counts as a first run.
		return sp.getBoolean(FIRST_TIME, true);
	}

	public static void saveFirsttime(boolean firstTime, SharedPreferences sp) {
		sp.edit().putBoolean(FIRST_TIME, firstTime).commit();
	}

	public static int getVersionCode(SharedPreferences sp) {
		// 0 when no version code was ever saved.
		return sp.getInt(VERSION_CODE, 0);
	}

	public static void saveVersionCode(SharedPreferences sp, int versionCode) {
		sp.edit().putInt(VERSION_CODE, versionCode).commit();
	}

	public static void saveUser(String password, String userNo, SharedPreferences sp) {
		// Both strings go in one commit, so the pair is stored together.
		sp.edit().putString(PASSWORD, password).putString(USER_NO, userNo).commit();
	}

	public static String getUserNo(SharedPreferences sp) {
		// Returns "" rather than null when no login was saved, as getPassword does.
		return sp.getString(USER_NO, "");
	}

	public static String getPassword(SharedPreferences sp) {
		return sp.getString(PASSWORD, "");
	}
}
