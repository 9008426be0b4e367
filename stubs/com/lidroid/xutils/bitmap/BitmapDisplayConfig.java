// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: how one image is shown.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
	private boolean showOriginal;

	/** true: decode at full size; false: scale down to the view (or screen) size. */
	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}
}
