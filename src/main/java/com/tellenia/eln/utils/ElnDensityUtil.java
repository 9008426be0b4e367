package com.tellenia.eln.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.UUID;

/**
 * Screen size and device id helpers.
 */
public class ElnDensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 so the result rounds to the nearest pixel instead of truncating. At density
		// 1.5, 3dp is 4.5 and becomes 5, and 10dp is 15.0 and becomes 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * A new random id on each call (used as a reminder's notificationId).
	 */
	public static String getUUID(Context context) {
		return UUID.randomUUID().toString();
	}

	/**
	 * The push registration id of this device, which the server uses to deliver reminders.
	 */
	public static String getDeviceID(Context context) {
		return JPushInterface.getRegistrationID(context);
	}
}
