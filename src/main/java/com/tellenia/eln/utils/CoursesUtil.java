/*
 * Updates fields of CourseBean entries in a list the caller owns, matching by course id, and can
 * mirror the change into a cache file. The single-course methods change only the first entry whose
 * getCourseId equals courseId. They do nothing for a null id or when no entry matches. The
 * update-and-file methods first call the matching list method. Then, if dir+fileName exists, they
 * read that file, pass its text and the already-updated list to FileUtil.cryString, and write the
 * result back to the same file. The list is changed in place, so callers see the change without
 * any return value.
 */
package com.tellenia.eln.utils;

import com.tellenia.eln.bean.CourseBean;

import java.util.List;

public class CoursesUtil {

	private static final String TAG = CoursesUtil.class.getSimpleName();
	
	/**
	 * Sets status, update time and progress together on the first matching course; because of the
	 * break, later entries with the same id stay unchanged.
	 */
	public static void updateSingleList(List<CourseBean> courseList, int status, String courseId,long updateTime, int progress) {
		if(courseId != null && courseId !="")
		{
			for(int i=0;i<courseList.size();i++)
			{
				if(courseId.equals(courseList.get(i).getCourseId()))
				{
					courseList.get(i).setStatus(status);
					courseList.get(i).setUpdateAt(updateTime);
					courseList.get(i).setProcess(progress);
					break;
				}
			}
		}
		
	}
	
	public static void updateSingleListState(List<CourseBean> courseList, int status, String courseId) {
		if(courseId != null && courseId !="")
		{
			for(int i=0;i<courseList.size();i++)
			{
				if(courseId.equals(courseList.get(i).getCourseId()))
				{
					courseList.get(i).setStatus(status);
					break;
				}
			}
		}
		
	}
	
	/**
	 * Applies status to every entry with no id check; an empty list is left as it is.
	 */
	public static void updateAllListState(List<CourseBean> courseList, int status) {
		for(int i=0;i<courseList.size();i++)
		{
			courseList.get(i).setStatus(status);
		}
		
	}
	
	public static void updateSingleListFavorite(List<CourseBean> courseList, String courseId, int favorite) {
		if(courseId != null && courseId !="")
		{
			for(int i=0;i<courseList.size();i++)
			{
				if(courseId.equals(courseList.get(i).getCourseId()))
				{
					courseList.get(i).setIsFavorite(favorite);
					break;
				}
			}
		}
		
	}
	
	/**
	 * The path is plain string concatenation, so dir must end with a separator: dir /sdcard/app/
	 * and fileName list.json read /sdcard/app/list.json. A missing file skips the write, but the
	 * list is still updated.
	 */
	public static void updateCoursesState(List<CourseBean> list, int state, String courseId, String fileName, String dir) {
		updateSingleListState(list, state, courseId);
		// Logs through the chameleon LogUtil, not the LogUtil in this package.
		com.selnotro.chameleon.util.LogUtil.d(TAG, "updateCoursesState dir+fileName = "+dir+fileName);
		if(FileUtil.isFileExists(dir+fileName)){
			String cache = FileUtil.readFileSdcard(dir+fileName);
			FileUtil.writeSdcard(FileUtil.cryString(cache, list), dir, fileName);
		}
	}
	
	/**
	 * Same flow as updateCoursesState, but the change to the list is the favorite flag.
	 */
	public static void updateCoursesFavorite(List<CourseBean> list, int favorite, String courseId, String fileName, String dir) {
		updateSingleListFavorite(list, courseId, favorite);
		if(FileUtil.isFileExists(dir+fileName)){
			String cache = FileUtil.readFileSdcard(dir+fileName);
			FileUtil.writeSdcard(FileUtil.cryString(cache, list), dir, fileName);
		}
	}
	
	public static void updateSingleListLearn(List<CourseBean> courseList, int learn, String courseId) {
		if(courseId != null && courseId !="")
		{
			for(int i=0;i<courseList.size();i++)
			{
				if(courseId.equals(courseList.get(i).getCourseId()))
				{
					courseList.get(i).setLeanringScore(learn);
					break;
				}
			}
		}
		
	}
	
	/**
	 * Same flow again, this time for the learning score set through setLeanringScore.
	 */
	public static void updateCoursesLearn(List<CourseBean> list, int learn, String courseId, String fileName, String dir) {
		updateSingleListLearn(list, learn, courseId);
		if(FileUtil.isFileExists(dir+fileName)){
			String cache = FileUtil.readFileSdcard(dir+fileName);
			FileUtil.writeSdcard(FileUtil.cryString(cache, list), dir, fileName);
		}
	}
	
	
}
