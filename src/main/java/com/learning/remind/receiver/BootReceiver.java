package com.learning.remind.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnScheduleAlarmManager;

/**
 * Alarms are cleared on reboot, so the next reminder is armed again at boot.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // After a reboot the user is not in memory: take the id that the remembered login saved.
        if (ElnApplication.getIsLogined()) {
            ElnApplication.userBean.setUserId(ElnApplication.sharePref.getString("userId", ""));
        }
        ElnScheduleAlarmManager.addNextAlarm(context);
    }
}
