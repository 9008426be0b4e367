package com.tellenia.eln.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamp formatting.
 */
public class ElnTimestampUtil {

	/**
	 * Epoch milliseconds as local "yyyy-MM-dd HH:mm".
	 */
	public static String GetStringFromLong(long millis) {
		// Formats in the device's time zone: 0 gives "1970-01-01 08:00" on a UTC+8 device.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
	}
}
