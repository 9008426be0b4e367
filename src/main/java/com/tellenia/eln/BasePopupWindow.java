package com.tellenia.eln;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow base: the subclass looks up its views, wires its events and initialises itself once
 * the content view is set. Touching outside or Back closes it.
 */
public abstract class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(View contentView, int width, int height) {
		// true makes the popup focusable, so the Back key reaches it.
		super(contentView, width, height, true);
		// On older Android versions a PopupWindow closes on an outside touch or Back only when it
		// has a background, so a fully transparent one is set.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		// These hooks run inside this constructor, before subclass fields are initialised, so they
		// must not rely on them.
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	/**
	 * Shows the popup in the middle of the window that holds the given view.
	 */
	public void showViewCenter(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
