/*
 * Stores the learning-reminder course list as a JSON string, written in Java serialized form to a
 * file under ElnUrl.CACHE_FILE_PATH, and reads it back with Gson. init must run before getInstance
 * is used. The constructor sets the static file path and SharedPreferences, and the static
 * saveCourse and getCourseJson use that path. Saving a course through saveCourseContent(course,
 * oldcourse) replaces the old reminder, cancels its alarm via ElnScheduleAlarmManager and keeps
 * the list sorted by remind time.
 */
package com.tellenia.eln.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.lidroid.xutils.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ElnSettingsManager {
	private static ElnSettingsManager instance;
	private ElnApplication mApplication;
	private static SharedPreferences sharedPreferences;
	/**
	 * Path of the course file; it stays null until the first init, so the static file methods rely
	 * on init having run.
	 */
	private static String learningRemine;
	private boolean showLogoutDailog;
	@SuppressWarnings("unused")
	private ElnSettingsManager(ElnApplication application) {
		mApplication = application;
		sharedPreferences = mApplication.getSharedPreferences("Settings.sp", Context.MODE_PRIVATE);
		learningRemine = new StringBuilder(String.valueOf(ElnUrl.CACHE_FILE_PATH))
				.append("LearningRemine").append(File.separator)
				.append("CourseJson.cash").toString();
	}
	
	/***
	 * 初始化课程内容
	 * @param application
	 */
	public static void init(ElnApplication application){
		// Rebuilds the instance when none exists or a previous destroy cleared its application;
		// otherwise the existing one is kept.
		if(instance==null || instance.mApplication == null){
			destroy();
			instance = new ElnSettingsManager(application);
		}
	}
	
	public static void destroy(){
		if(instance!=null){
			instance.mApplication = null;
			sharedPreferences = null;
			instance = null;
		}
	}
	
	public static ElnSettingsManager getInstance(){
		return instance;
	}

	/***
	 * 取得保存在本地的学习提醒课程列表
	 * @return
	 */
	public  List<ElnCourseBean> getCourseList() {
		List<ElnCourseBean> data = new ArrayList<ElnCourseBean>();
		Type typeToken = new TypeToken<List<ElnCourseBean>>() {}.getType();
		String json = getCourseJson(mApplication);
		Gson gson = new Gson();
  		// Returns null instead of an empty list when the file is missing or unreadable, since the
  		// stored JSON is then null; callers check for null.
  		data = gson.fromJson(json, typeToken);
		return data;
	}
	
	/***
	 * 保存当前课程
	 * @param course
	 * @param oldcourse
	 */
	public void saveCourseContent(ElnCourseBean course, ElnCourseBean oldcourse) {
		List<ElnCourseBean> courseList = getCourseList();
		// A null course erases the stored list by saving an empty string.
		if (course == null || course.equals("")) {//没有当前课程时保存空内容
			saveCourse(mApplication,"");
			return;
		}
		Gson gson = new Gson();
		List<ElnCourseBean> newCourseList = checkSearchContent(courseList, course,oldcourse);
		String newtoJson = gson.toJson(newCourseList);
		saveCourse(mApplication,newtoJson);
	}
	
	
	/***
	 * 删除课程
	 */
	public void removeCourse(ElnCourseBean course) {
		List<ElnCourseBean> courseList = getCourseList();
		if(courseList!=null){
			Iterator<ElnCourseBean> iterator = courseList.iterator();
			ElnCourseBean currentCourse;
			while(iterator.hasNext()){
				currentCourse = iterator.next();
				// Removes every entry with the same course id and remind time, not only the first;
				// stored entries need a non-null course id.
				if(currentCourse.getCourseId().equals(course.getCourseId()) && currentCourse.getRemindTime() == course.getRemindTime()){
					iterator.remove();
				}
			}
			// Saved in the remaining order, without sorting.
			saveCourseContent(courseList);
		}
	}
	
	
	/**
	 * 保存学习课程
	 * @param courseList
	 */
	public void saveCourseContent(List<ElnCourseBean> courseList){
		Gson gson = new Gson();
		String newtoJson = gson.toJson(courseList);
		saveCourse(mApplication,newtoJson);
	}
	
	
	/***
	 * 删除老课程提醒
	 *@param courseList 	 
	 * @param course
	 *@param oldcourse
	 * @return
	 */
	private List<ElnCourseBean> checkSearchContent(List<ElnCourseBean> courseList, ElnCourseBean course,ElnCourseBean oldcourse) {
		if (courseList == null) {
			courseList = new ArrayList<ElnCourseBean>();
		}
		// Example: with stored times [100, 300], oldcourse matching the 300 entry and a new course
		// at 200, the 300 entry is removed and its alarm cancelled. The new course is then
		// inserted at the front as [200, 100], and sorting gives [100, 200]. Only the first match
		// is removed.
		if (courseList != null && courseList.size() > 0) {
			if(oldcourse!=null){
				Iterator<ElnCourseBean> iterator = courseList.iterator();
				while(iterator.hasNext()){//删除旧课程的课程信息
					ElnCourseBean current = iterator.next();
					// The old reminder is the one with its notificationId; a course without one is
					// matched by remind time.
					boolean isOld = oldcourse.getNotificationId() != null
							? oldcourse.getNotificationId().equals(current.getNotificationId())
							: current.getRemindTime()==oldcourse.getRemindTime();
					if(isOld){
						iterator.remove();
						ElnScheduleAlarmManager.cancelAlarm(mApplication, oldcourse);
						break;
					}
				}				
			}	
			courseList.add(0,course);
		}else{
			courseList.add(course);
		}
		// Collections.sort is stable, so the new course, placed first, stays ahead of existing
		// entries with an equal remind time.
		Collections.sort(courseList, new ComparatorValues());
		return courseList;
	}
	
	/**
	 * 保存课程到本地
	 * @param context
	 * @param mSerializableData 
	 *要保存的json
	 */
	public static void saveCourse(Context context,String mSerializableData) {
		// Without mounted external storage nothing is written and no error is reported.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// true:判断sd卡是否存在
			File file = new File(learningRemine);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileUtil.writeSerializable(learningRemine,mSerializableData);
		}
	}
	
	/***
	 * 取得保存到本地的课程json串
	 * @param context
	 * @return
	 */
	public static String getCourseJson(Context context) {
		return readSerializedString(learningRemine);
	}

	private static String readSerializedString(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only java.lang.String may be deserialized; any other class or a proxy aborts
					// the read, which then returns null.
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("unexpected proxy class");
				}
			};
			Object obj = in.readObject();
			return obj instanceof String ? (String) obj : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/***
	 * 数据比较，时间的先后顺序，从低到高
	 *
	 */
	class  ComparatorValues implements Comparator<ElnCourseBean>{
		@Override
		public int compare(ElnCourseBean course1, ElnCourseBean course2) {
			// Compares with explicit branches instead of subtracting, since casting a long
			// difference to int can overflow and flip the sign.
			int result=0;
			long m1 =course1.getRemindTime();
			long m2=course2.getRemindTime();
			if(m1>m2){
				result=1;
			}
			if(m1<m2){
				result=-1;
			}
			return result;
		}
		
	}
	
}
