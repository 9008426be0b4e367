/*
 * Image-document course viewer built on EventHandlingActivity. Loading the images creates the
 * ElnCoursePlayerImpl, starts learning, and publishes this activity and its uris in static fields
 * that onDestroy clears. Ten seconds after the images finish loading, a timer posts message 17,
 * and the handler updates the learn status. The back key and the exit listener both go through
 * checkLearnFinish rather than closing the screen directly.
 */
package com.tellenia.eln.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.davemorrissey.labs.subscaleview.activity.EventHandlingActivity;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.event.impl.ElnCoursePlayerImpl;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * 文档 - 图片(view pager)
 * 
 */
public class ElnCourseImageViewPagerActivity extends EventHandlingActivity {

	public static ElnCourseImageViewPagerActivity courseImageViewPagerActivity = null;
	public static String uris = null;
	ElnCoursePlayerImpl event;
	/**
	 * The handler takes the looper of the thread building the activity, so updateLearnStatus runs
	 * there and not on the Timer thread.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 17:
					event.updateLearnStatus();
					break;
			}
		}
	};
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This local shadows the static uris field; loadData stores the value into the static.
		String uris = getIntent().getStringExtra("uris");
		loadData(uris);
		setISVidioOrAudio(false);
		setExitListener(new OnExitListener() {
			@Override
			public void onExit() {
				event.checkLearnFinish();
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.event.checkLearnFinish();
			// Returns false without calling super, so the back key does not close the screen by
			// itself.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void loadData(String imgUrl) {
		event = new ElnCoursePlayerImpl(this, getIntent());
		event.noLearnTip = "您尚未学习课程超过10秒，未学完将无法获得学分喔~";
		event.learning();
		setCourseId(event.courseId);
		ElnCourseImageViewPagerActivity.uris = imgUrl;
		ElnCourseImageViewPagerActivity.courseImageViewPagerActivity = this;
		super.loadData(imgUrl);
	}

	@Override
	protected void onLoadFinish() {
		super.onLoadFinish();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handle.sendEmptyMessage(17);
				// The timer cancels itself after its single run.
				timer.cancel();
			}
		}, 1000 * 10);
	}

	@Override
	protected void onDestroy() {
		ElnCourseImageViewPagerActivity.courseImageViewPagerActivity = null;
		ElnCourseImageViewPagerActivity.uris = null;
		if (timer != null) timer.cancel();
		// Also closes the application-wide bitmap cache when this viewer goes away.
		ElnApplication.bitmapUtils.closeCache();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
