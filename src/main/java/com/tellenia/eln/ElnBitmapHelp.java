/*
 * Lazily builds one BitmapUtils from the first caller's context and returns that same instance to
 * every later call.
 */
package com.tellenia.eln;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class ElnBitmapHelp {

	private static BitmapUtils bitmapUtils;
	
	private ElnBitmapHelp(){}
	public static BitmapUtils getBitmapUtils(Context ctx){
		if(bitmapUtils==null){
			bitmapUtils = new BitmapUtils(ctx);
		}
		return bitmapUtils;
	}
	
}
