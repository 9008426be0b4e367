package com.tellenia.eln.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalvidor.wxj.R;

/**
 * Shows the volume as a vertical seek bar inside a custom Toast at the right edge, 50 px in and
 * vertically centered. The toast and its view are built on the first show call and reused
 * afterward.
 */
public class ElnVolumnController {
	
	private Toast toast;
	private ElnVerticalSeekBar seek;
	private Context context;
	
	public ElnVolumnController(Context context){
		this.context = context;
	}
	
	public void  show(float vol){
		
		if(toast == null){
			toast = new Toast(context);
			View v = LayoutInflater.from(context).inflate(R.layout.eln_layout_volumnseek, null);
			seek = (ElnVerticalSeekBar )v.findViewById(R.id.volumnView);
			seek.setMax(100);
			seek.setSecondaryProgress(100);
			toast.setView(v);
			toast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 50, 0);
			toast.setDuration(100);
		}
		// The volume uses a 0 to 100 scale to match the bar's max, and the cast truncates, so 37.9
		// shows as 37.
		seek.setProgress((int)vol);
		toast.show();
	}
}
