/*
 * Base activity for course players that times study sessions and writes each one through
 * ElnUpLoadLogUtil as a type "2" record with a start and an end time. Document courses log one
 * segment. It runs from creation, or from the last return to the foreground, until the app goes to
 * the background or the activity is destroyed. Audio and video subclasses call
 * setISVidioOrAudio(true) and drive the timer through the ready, playing and pause callbacks
 * instead. onCreate closes the screen when a user bean exists but has an empty user id.
 */
package com.tellenia.eln.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.tellenia.ServiceStopTool;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;

import java.util.List;

public class ElnBasePlayActivity extends FragmentActivity {

	private String courseId;
	private boolean isVidioOrAudio = false;

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseId() {
		return this.courseId;
	}

	private long logStartTime;
	private boolean wentToBackground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When a user bean exists without a user id, a restored instance kills the whole process
		// and a fresh one only finishes. The return keeps a start time from being set for a screen
		// that is closing.
		if (ElnApplication.userBean != null) {
			if (TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
				if (savedInstanceState != null) {
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					finish();
				}
				return;
			}
		}
		logStartTime = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only backgrounding of the whole app closes the segment, meaning no process of this
		// package is at foreground importance. Stopping because another activity of the same app
		// is in front leaves the segment open.
		if (!isAppOnForeground()) {
			if (!isVidioOrAudio) {
				// 非音视频课程转入后台时，记录本段学习日志
				ElnUpLoadLogUtil.getInstance().setFileToPath("2", getCourseId(),
						logStartTime, System.currentTimeMillis());
			}
			// 回到前台时再记录日志开始时间
			wentToBackground = true;
			ElnUpLoadLogUtil.getInstance().KillProcessRecord(this);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// wentToBackground is set only by onStop while the app is in the background, so a restart
		// from inside the app keeps the original start time.
		if (wentToBackground) {
			// 记录日志开始时间
			logStartTime = System.currentTimeMillis();
			wentToBackground = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		ServiceStopTool.getInstance(this).onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		ServiceStopTool.getInstance(this).onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Audio and video courses log per playback segment through the pause callback instead, so
		// they are skipped here; a segment already closed by onStop in the background is not logged
		// again.
		if (!isVidioOrAudio && !wentToBackground) {
			ElnUpLoadLogUtil.getInstance().setFileToPath("2", getCourseId(),
					logStartTime, System.currentTimeMillis());
		}
	}

	public void setISVidioOrAudio(boolean isVidioOrAudio) {
		this.isVidioOrAudio = isVidioOrAudio;
	}

	/**
	 * Zero means "not playing". onPlayingWithVindoOrAudio only starts timing from that state, so
	 * repeated playing callbacks keep the first start time.
	 */
	public void onReadyWithVindoOrAudio() {
		logStartTime = 0;
	}

	public void onPlayingWithVindoOrAudio() {
		if (logStartTime == 0) logStartTime = System.currentTimeMillis();
	}

	/**
	 * Logs the segment from the last play start until now, then resets to zero so the next playing
	 * callback starts a new segment.
	 */
	public void OnPauseWithVindoOrAudio() {
		ElnUpLoadLogUtil.getInstance().setFileToPath("2", getCourseId(),
				logStartTime, System.currentTimeMillis());
		logStartTime = 0;
	}

	/**
	 * Returns true only when a running process named after this package reports
	 * IMPORTANCE_FOREGROUND. A null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance
					== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
}
