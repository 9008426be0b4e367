/*
 * Schedules course reminder alarms that fire ElnLRAlarmReceiver with the course attached. Each
 * alarm's PendingIntent request code is taken from digits of the course's remind time, so
 * cancelAlarm can rebuild the same PendingIntent from the course alone. The bulk methods read the
 * stored course list from ElnSettingsManager, which must already be initialised. The add methods
 * also need ElnApplication.userBean with a non-empty user id.
 */
package com.tellenia.eln.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.receiver.ElnLRAlarmReceiver;

import java.util.List;

public class ElnScheduleAlarmManager {
	
	private  static ElnScheduleAlarmManager scheduleManager=null;
	private Application application=null;
	
	private ElnScheduleAlarmManager(Application app){
		application=app;
	}
	public static  ElnScheduleAlarmManager getInstance(){
		return scheduleManager;
	}
	
	/**
	 * 初始化闹铃管理器
	 */
	public static void init(Application app) {
		// Later calls keep the first instance and ignore their argument.
		if (scheduleManager == null) {
			scheduleManager= new ElnScheduleAlarmManager(app);
		}

	}
	/***
	 * 设置闹铃
	 * @param context
	 * @param course
	 */
	public static void startAlarm(Context context, ElnCourseBean course) {
		// The request code is characters 3 to 8 of the decimal remind time, e.g. 1712345678901
		// gives "234567" and id 234567; fewer than nine digits makes substring throw, while a
		// parse failure only logs and leaves id 0.
		String newKey=String.valueOf(course.getRemindTime()).substring(3, 9);
		int id=0;
		try{
		id=Integer.parseInt(newKey);
		}catch(NumberFormatException e){
			LogUtil.e("ScheduleAlarmManager", e);
		}
		Intent intent = new Intent(context, ElnLRAlarmReceiver.class);
		intent.setData(Uri.EMPTY);
		intent.putExtra("courseInfo", course);
		intent.putExtra("isBell", true);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 闹铃时间
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at the wall-clock millisecond value and wakes the device; a time
		// already past fires at once.
		am.set(AlarmManager.RTC_WAKEUP, course.getRemindTime(), pendingIntent);
	}
	/***
	 * 取消闹铃
	 * @param context
	 * @param course
	 */
	public static void cancelAlarm(Context context, ElnCourseBean course) {	
		// Must match the derivation in startAlarm, or the cancel targets a different PendingIntent
		// and the alarm stays set.
		int id = Integer.parseInt(String.valueOf(course.getRemindTime()).substring(3, 9));
		Intent intent = new Intent(context, ElnLRAlarmReceiver.class);
		// 与设置闹铃时的Intent保持一致，才能匹配到同一个PendingIntent
		intent.setData(Uri.EMPTY);
		intent.putExtra("courseInfo", course);
		intent.putExtra("isBell", true);
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}
	/***
	 * 删除所有的课程闹铃
	 */
	public static void removeAllAlarm(Context context){
		List<ElnCourseBean> courseList = ElnSettingsManager.getInstance().getCourseList();
		if(courseList!=null){
			for (int i = 0; i < courseList.size(); i++) {
				ElnCourseBean course =courseList.get(i);
				cancelAlarm(context,course);
			}
		}	
	}
	/***
	 * 添加课程中所有的闹铃
	 */
	public static void addAllAlarm(Context context){
		String userId=ElnApplication.userBean.getUserId();
		if(!TextUtils.isEmpty(userId)){
			List<ElnCourseBean> courseList = ElnSettingsManager.getInstance().getCourseList();
			if(courseList!=null){
				for (int i = 0; i < courseList.size(); i++) {
					ElnCourseBean course =courseList.get(i);					
					long currentTime = System.currentTimeMillis();
					if (course.getRemindTime() > currentTime) {
						startAlarm(context,course);
					}					
				}
			}	
		}
		
	}
	
	/***
	 * 下次时间大于目前系统时间添加闹铃
	 */
	public static void addNextAlarm(Context context){
		String userId=ElnApplication.userBean.getUserId();
		if(!TextUtils.isEmpty(userId)){
			List<ElnCourseBean> courseList = ElnSettingsManager.getInstance().getCourseList();
			if(courseList!=null){
				for (int i = 0; i < courseList.size(); i++) {
					ElnCourseBean course =courseList.get(i);					
					long currentTime = System.currentTimeMillis();
					// Stops at the first future course in list order, which is the earliest one
					// when the list was saved sorted by remind time.
					if (course.getRemindTime() > currentTime) {
						startAlarm(context,course);
						break;
					}				
				}
			}	
		}
		
	}		
	
}
