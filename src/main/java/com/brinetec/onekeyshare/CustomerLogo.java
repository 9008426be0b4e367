/*
 * Holds one custom share icon: its label, enabled and disabled bitmaps, and click listener.
 */
package com.brinetec.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 
 * 自定义的图标，用于onekeyshare中的自定义logo
 *
 */
public class CustomerLogo {
	public String label;
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public View.OnClickListener listener;
}
