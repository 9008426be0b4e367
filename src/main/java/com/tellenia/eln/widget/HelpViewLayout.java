/*
 * A LinearLayout inflated from XML that centers one ImageView child, which starts with no image;
 * show() only makes the layout visible.
 */
package com.tellenia.eln.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HelpViewLayout extends LinearLayout {


	ImageView logo;
	
	public HelpViewLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.setGravity(Gravity.CENTER);
		this.setAlpha(255);
		logo = new ImageView(getContext());
		// -2 is WRAP_CONTENT for both width and height, so the image sizes to its content.
		logo.setLayoutParams(new LayoutParams(-2,-2));
		addView(logo);
	}

	public void show(){
		this.setVisibility(View.VISIBLE);
	}
	
}
