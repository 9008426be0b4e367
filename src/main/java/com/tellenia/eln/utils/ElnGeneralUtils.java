package com.tellenia.eln.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * App version helpers.
 */
public class ElnGeneralUtils {

	/**
	 * versionCode of the installed app, 0 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			// Flag 0 requests only the basic PackageInfo, which is enough for versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
