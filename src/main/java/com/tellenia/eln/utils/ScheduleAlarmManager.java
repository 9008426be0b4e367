/*
 * Schedules and cancels wake-up alarms that broadcast a course reminder to AlarmReceiver at each
 * course's remind time, reading the stored courses from SettingsManager. Each PendingIntent uses a
 * request code cut from the remind time, so startAlarm and cancelAlarm reach the same alarm when
 * they derive the same code. addAllAlarm and addNextAlarm return early when the current user has
 * no id, and they skip courses whose remind time has passed. removeAllAlarm runs no such checks.
 */
package com.tellenia.eln.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.learning.remind.receiver.AlarmReceiver;

import java.util.List;

public class ScheduleAlarmManager {
	private static ScheduleAlarmManager scheduleManager;
	private Application application;

	private ScheduleAlarmManager(Application app) {
		application = app;
	}

	/**
	 * Returns null until init has run; init keeps the first Application it receives.
	 */
	public static ScheduleAlarmManager getInstance() {
		return scheduleManager;
	}

	public static void init(Application app) {
		if (scheduleManager == null)
			scheduleManager = new ScheduleAlarmManager(app);
	}

	public static void startAlarm(Context context, CourseBean course) {

		// The request code is characters 3 to 8 of the decimal remind time in milliseconds, so
		// 1234567890123 gives "456789" and id 456789. substring throws for a value shorter than
		// nine digits, and only a NumberFormatException is caught here, which leaves the code at
		// 0.
		String newKey = String.valueOf(course.getRemindTime()).substring(3, 9);
		int id = 0;
		try {
			id = Integer.parseInt(newKey);
		} catch (NumberFormatException e) {
			LogUtil.e("ScheduleAlarmManager", e);
		}

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("courseInfo", course);
		intent.putExtra("isBell", true);

		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same id and intent filter,
		// and replaces its extras. Remind times with the same six digits therefore replace one
		// another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, course.getRemindTime(), pendingIntent);

	}

	public static void cancelAlarm(Context context, CourseBean course) {
		// Builds the same request code and intent as startAlarm, without a try block.
		// PendingIntent matching ignores extras, so when startAlarm scheduled this remind time,
		// the lookup returns that PendingIntent and cancel removes its alarm.
		int id = Integer.parseInt(String.valueOf(course.getRemindTime())
				.substring(3, 9));
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("courseInfo", course);
		intent.putExtra("isBell", true);

		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
				0);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);

	}

	public static void removeAllAlarm(Context context) {
		// Cancels alarms for every stored course, past ones included. SettingsManager must already
		// be initialised, since getInstance() is used directly.
		List<CourseBean> courseList = SettingsManager.getInstance()
				.getCourseList();
		if (courseList != null) {
			for (int i = 0; i < courseList.size(); i++) {
				CourseBean course = courseList.get(i);
				cancelAlarm(context, course);
			}
		}
	}

	public static void addAllAlarm(Context context) {

		// TextUtils.isEmpty treats both a null id and an empty id as no user.
		String userId = ElnApplication.userBean.getUserId();
		if (TextUtils.isEmpty(userId)) {
			return;
		}

		List<CourseBean> courseList = SettingsManager.getInstance()
				.getCourseList();
		if (courseList != null) {
			for (int i = 0; i < courseList.size(); i++) {
				CourseBean course = courseList.get(i);
				long currentTime = System.currentTimeMillis();
				if (course.getRemindTime() > currentTime) {
					startAlarm(context, course);
				}
			}
		}
	}

	public static void addNextAlarm(Context context) {

		String userId = ElnApplication.userBean.getUserId();
		if (TextUtils.isEmpty(userId)) {
			return;
		}

		List<CourseBean> courseList = SettingsManager.getInstance()
				.getCourseList();
		if (courseList != null) {
			for (int i = 0; i < courseList.size(); i++) {
				CourseBean course = courseList.get(i);
				long currentTime = System.currentTimeMillis();
				// Only the first future course in list order is scheduled. When the stored list is
				// in ascending remind-time order, as checkSearchContent leaves it, that course is
				// the next reminder.
				if (course.getRemindTime() > currentTime) {
					startAlarm(context, course);
					return;
				}
			}
		}
	}

}
