/*
 * Formats a Date with a caller-supplied pattern in the device's default locale.
 */
package com.tellenia.eln.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class ElnTimeUnit {

	public static String stringFromDate(Date date, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}
}
