package com.tellenia.eln.widget;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness (0..255) of one activity's window; the system setting is read but never
 * changed.
 */
public class ElnLightnessController {

	/**
	 * The window's own brightness when one is set, else the system brightness (255 when unknown).
	 */
	public static int getLightness(Activity act) {
		float windowBrightness = act.getWindow().getAttributes().screenBrightness;
		// A negative window value means no override, so the system value is used.
		if (windowBrightness >= 0) {
			return (int) (windowBrightness * 255);
		}
		return Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public static void setLightness(Activity act, int value) {
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Clamped to 1..255 and scaled to 0..1, e.g. 128 gives about 0.502 and 0 gives 1/255.
		lp.screenBrightness = Math.max(1, Math.min(255, value)) / 255f;
		act.getWindow().setAttributes(lp);
	}
}
