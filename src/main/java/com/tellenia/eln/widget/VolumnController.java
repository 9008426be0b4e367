/*
 * Shows a volume level as a vertical seek bar in a toast near the right edge. The toast and bar
 * are built on the first show call and reused afterward.
 */
package com.tellenia.eln.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalvidor.wxj.R;

/**
 * 音量条
 * 
 */
public class VolumnController {

	private VerticalSeekBar seek;

	public VolumnController(Context context) {
		this.context = context;
	}

	private Toast toast;
	private Context context;

	public void show(float progress) {
		if (toast == null) {
			toast = new Toast(context);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.layout_volumnseek, null);
			seek = (VerticalSeekBar) layout.findViewById(R.id.volumnView);
			seek.setMax(100);
			seek.setSecondaryProgress(100);
			toast.setView(layout);
			toast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 50, 0);
			toast.setDuration(100);
		}
		// The cast truncates toward zero on the 0 to 100 scale, so 42.9 shows 42.
		seek.setProgress((int) progress);
		toast.show();
	}

}
