package com.selnotro.chameleon.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells tablets from phones.
 */
public class PadUtils {

	/**
	 * True on a large or extra-large screen.
	 */
	public static boolean isPad(Context context) {
		// The mask keeps only the size bits; LARGE and XLARGE are the two highest size values, so
		// >= matches both.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
