package com.tellenia.eln.event;

import android.content.Intent;

import com.tellenia.eln.bean.CourseBean;

/**
 * 视频，音频播放父接口
 */
public interface ICoursePlayerEvent {
	/**
	 * 文件是否已经存在
	 *
	 * @param filename 文件名
	 */
	boolean checkExsit(String filename);

	/**
	 * 下载
	 *
	 * @param fileUrl
	 * @param fileName
	 */
	void downLoad(String fileUrl, String fileName);

	/**
	 * Marks the course as learned locally and on the server.
	 */
	void updateLearnStatus();

	/**
	 * 检查是否完成学习功能
	 */
	void checkLearnFinish();

	/**
	 * Reads the course id, action type and file URL from the launching intent; call it before
	 * anything that reads course.
	 */
	void receiveParams(Intent data);

	/**
	 * 开始学习--》通知服务器学习中
	 */
	void learning();

	/**
	 * 如果该课程正在下载中则不播放
	 *
	 * @return
	 */
	boolean checkDownloading();

	/**
	 * 检测该课程是否已经学习完成
	 *
	 * @return
	 */
	CourseBean.LearningStatus checkLearnStatus();

	/**
	 * 销毁接口
	 */
	void onDestoryActivity();

}
