/*
 * A process-wide singleton over the private "learn_state" file. It stores booleans under keys the
 * caller chooses; each getter defaults to false and each save commits at once.
 */
package com.selnotro.chameleon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Offline-learning flags of the course players (file "learn_state"): "isFirst", "isNewrok" and
 * one flag per course learned while offline.
 */
public class SharedPreferencesUtil {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SharedPreferencesUtil instance;
	private final SharedPreferences sp;

	private SharedPreferencesUtil(Context context) {
		// Keeps the application context rather than the one passed in, so an Activity handed to
		// the first call is not held by the singleton.
		sp = context.getApplicationContext().getSharedPreferences("learn_state", Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so two threads calling first at once still create one instance; the context of
	 * later calls is ignored.
	 */
	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesUtil(context);
		}
		return instance;
	}

	public void saveFirstPlay(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getFistPlay(String key) {
		return sp.getBoolean(key, false);
	}

	public void saveIsNewwork(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getsaveIsNewwork(String key) {
		return sp.getBoolean(key, false);
	}

	public void saveCourseNoWorkLearn(String courseId, boolean value) {
		// The course id itself is the key, in the same file as the other flags.
		sp.edit().putBoolean(courseId, value).commit();
	}

	public boolean getCourseNoWorkLearn(String courseId) {
		return sp.getBoolean(courseId, false);
	}
}
