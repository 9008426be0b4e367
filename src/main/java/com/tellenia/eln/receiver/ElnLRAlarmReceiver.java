package com.tellenia.eln.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnScheduleAlarmManager;
import com.tellenia.eln.activity.ElnLRAlarmDialogActivity;

/**
 * Fires on a scheduled reminder: wakes the screen, opens ElnLRAlarmDialogActivity with the course, and arms
 * the next reminder.
 */
public class ElnLRAlarmReceiver extends BroadcastReceiver {
	/**
	 * Silences lint warnings about the full wake lock and its tag.
	 */
	@SuppressLint({ "Wakelock", "InvalidWakeLockTag" })
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; it is released once the
		// dialog has been started.
		WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Gank");
		wl.acquire();

		Bundle bundle = intent.getExtras();
		// In a process started for the alarm the user is not in memory: take the id that the remembered login saved.
		if (ElnApplication.getIsLogined()) {
			ElnApplication.userBean.setUserId(ElnApplication.sharePref.getString("userId", ""));
		}

		Intent i = new Intent(context, ElnLRAlarmDialogActivity.class);
		// NEW_TASK is required to start an activity from a receiver context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// courseInfo is passed on as the same Serializable. isBell is true when the extra is
		// absent.
		i.putExtra("courseInfo", bundle.getSerializable("courseInfo"));
		i.putExtra("isBell", bundle.getBoolean("isBell", true));

		// Only one alarm is pending at a time, so the next one must be armed on each firing.
		ElnScheduleAlarmManager.addNextAlarm(context);

		// The wake lock is released right after this call returns.
		context.startActivity(i);
		wl.release();

	}
}
