package com.selnotro.chameleon.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for the log file.
 */
public class TimeUnit {

	/**
	 * The current local time, "yyyy-MM-dd HH:mm:ss.SSS".
	 */
	public static String getStringDateLongest() {
		// A new SimpleDateFormat is built on each call, because instances are not thread-safe and
		// must not be shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
	}
}
