/*
 * Defines what a course player page asks of its helper: file presence and download, learning-state
 * changes kept locally and reported, and a hook run before the page closes. ElnCoursePlayerImpl in
 * this document implements each of them.
 */
package com.tellenia.eln.event;

import android.content.Intent;

import com.tellenia.eln.bean.ElnCourseBean;

public interface ElnICoursePlayerEvent {
	//校验文件是否存在
	public boolean checkExsit(String fileName);
	//下载文件
	public void downLoad(String fileUrl,String filename);
	//更新学习状态
	public void updateLearnStatus();
	//判断学习是否已完成，并提示用户学习完成/未完成
	public void checkLearnFinish();
	//解析并初始化页面参数
	public void receiveParams(Intent params);
	//更改数据库中的学习状态
	public void learning();
	//校验课程是否处于下载状态
	public boolean checkDownloading();
	//获取课程学习状态
	public ElnCourseBean.LearningStatus checkLearnStatus();
	//finish当前activity之前要执行的动作
	public void onDestoryActivity();
}
