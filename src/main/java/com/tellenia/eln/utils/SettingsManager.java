/*
 * Stores the user's course reminder list as one JSON string. The string goes through
 * FileUtil.writeSerializable into a cache file under the external storage directory, and it is
 * read back by a deserializing stream that accepts only String. getCourseList parses that JSON
 * with Gson; the save and remove methods reload the list, edit it and write the whole list back.
 * When an old course is replaced, its alarm is cancelled through ScheduleAlarmManager.
 */
package com.tellenia.eln.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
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
import java.util.List;

/**
 * 本地设置
 * 
 */
public final class SettingsManager {
	private static SettingsManager instance;
	private static SharedPreferences sharedPreferences;

	private ElnApplication mApplication; 
	
	private boolean showLogoutDailog;
	
	private SettingsManager(ElnApplication application) {
		mApplication = application;
		sharedPreferences = mApplication.getSharedPreferences("Settings.sp", Context.MODE_PRIVATE);
	}

	public static void init(ElnApplication application) {
		// A new instance is built when none exists or the current one has lost its application,
		// after destroy() resets the old state; otherwise the existing instance is kept.
		if (instance == null || instance.mApplication == null)
		{
			destroy();
			instance = new SettingsManager(application);
		}
	}

	public static void destroy() {
		if (instance != null) {
			instance.mApplication = null;
			sharedPreferences = null;
			instance = null;
		}
	}

	public static SettingsManager getInstance() {
		return instance;
	}
	
	public  List<CourseBean> getCourseList(){
		 List<CourseBean> courseList = new ArrayList<CourseBean>();
		 Type type = new TypeToken<List<CourseBean>>() {}.getType();
		 String json = SettingsManager.getCourseJson(mApplication);
		 Gson gson = new Gson();
		 // Gson returns null for a null or empty string, so callers get null, not an empty list,
		 // when the cache file is absent, unreadable or was saved as an empty string.
		 courseList = gson.fromJson(json, type);
		return courseList;
	}
	
	
	
	
	/**
	 * 保存课程
	 * 
	 * @param course
	 *            课程信息
	 * @param oldCourse
	 *            旧课程信息
	 */
	public void saveCourseContent(CourseBean course,CourseBean oldCourse) {
		List<CourseBean> courseList = getCourseList();
		// A null course clears the store by saving an empty string; otherwise the old entry is
		// swapped for the new one and the sorted list is saved.
		if (course != null && !course.equals("")) {
			Gson gson = new Gson();
			List<CourseBean> newCourseList = checkSearchContent(courseList,course,oldCourse);
			String newtoJson = gson.toJson(newCourseList);
			SettingsManager.saveCourse(mApplication, newtoJson);
		} else {
			SettingsManager.saveCourse(mApplication, "");
		}
	}
	
	 /**
     * 删除课程
     * 
     * @param course
     *            课程信息
     */
    public void removeCourse(CourseBean course) {
    	List<CourseBean> courseList = getCourseList();
        if (courseList != null) {
            for (int i = 0; i < courseList.size(); i++) {
                CourseBean currentCourse = courseList.get(i);
                // A course is removed only when both its id and its remind time match, so the same
                // course at another time stays. The remaining order is saved as it is, without
                // sorting.
                if (currentCourse.getCourseId().equals(course.getCourseId()) && currentCourse.getRemindTime() == course.getRemindTime()) {
                    // The index steps back after the removal, so the element that slides into
                    // slot i is checked too.
                    courseList.remove(i--);
                }
            }
            saveCourseContent(courseList);
        }
    }

	
	/**
	 * 保存课程
	 * 
	 * @param courseList
	 *            课程列表
	 */
	public void saveCourseContent(List<CourseBean> courseList) { 
		Gson gson = new Gson();
		String newtoJson = gson.toJson(courseList);
		SettingsManager.saveCourse(mApplication, newtoJson);
	}

	/**
	 * 按提醒时间升序排序
	 *
	 */
	class ComparatorValues implements Comparator<CourseBean> {

	    @Override
	    public int compare(CourseBean course1, CourseBean course2) {
	        // Compares the values instead of subtracting them, because the difference of two long
	        // millisecond times cast to int could overflow and flip the sign.
	        long m1 = course1.getRemindTime();
	        long m2 = course2.getRemindTime();
	        int flag = 0;
	        if (m1 > m2) {
	            flag = 1;
	        }
	        if (m1 < m2) {
	            flag = -1;
	        }
	        return flag;
	    }

	}
	
	/**
     * 检查课程列表中是否存在旧課程并删除
     * 
     * @param list
     *            课程列表
     * @param course
     *            课程
     * @param oldcourse
     *            旧课程
     * @return 列表
     */
    private List<CourseBean> checkSearchContent(List<CourseBean> list, CourseBean course,CourseBean oldcourse) {
        if (list == null) {
            list = new ArrayList<CourseBean>();
        }

        if (list != null && list.size() > 0) {
        	for (int i = 0; i < list.size(); i++) {
    			// 如节是新课，跳过
                if (oldcourse == null){
            		break;
            	}
    			if (list.get(i).getRemindTime() == oldcourse.getRemindTime()) {
    				list.remove(i--); // 删除旧课
    				ScheduleAlarmManager.cancelAlarm(mApplication, oldcourse); //删除课程闹钟
    			} 
    		} 
           
        		list.add(0, course);
            
        } else {

            list.add(course);
        }
        // The sort is stable, so a new course put at the front stays ahead of others with the same
        // remind time. For example, replacing 200 with 250 in [100,200,300] gives [250,100,300]
        // after insertion and [100,250,300] after sorting.
        Collections.sort(list, new ComparatorValues());
        return list;
    }
 
	public static void saveCourse(Context context, String json) {
		// Writes only when external storage is mounted; otherwise the change is dropped without
		// notice.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 课程缓存文件路径
			String file = Environment.getExternalStorageDirectory()
					+ "/android/data/" + context.getPackageName()
					+ File.separator + "CourseJson.cash";

			new File(file);
			// 序列化课程json
			FileUtil.writeSerializable(file, json);
		}
	}

	public static String getCourseJson(Context context) {
		// 从缓存文件中读取课程json
		String file = Environment.getExternalStorageDirectory()
				+ "/android/data/" + context.getPackageName() + File.separator
				+ "CourseJson.cash";
		String json = (String) readCourseObject(file);
		return json;
	}

	private static Object readCourseObject(String file) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Any class descriptor other than String, and any proxy class below, raises
					// InvalidClassException. The catch turns that into null, like any other read
					// failure.
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy");
				}
			};
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
