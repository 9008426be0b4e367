/*
 * Stores per-course playback state in the CoursePlayBean table: whether learning finished, the
 * progress at last exit, whether it was rated, and a do-not-remind flag.
 */
package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "CoursePlayBean")
public class ElnCoursePlayBean extends ElnEntityBase implements Serializable {
	/**
	 * A fixed version id, kept unchanged so that stored serialized copies stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private String courseId;//课件id
	private boolean learnFinish;//是否学习完毕
	private int lastPlayProgress;//记录上次退出时学习的进度
	private boolean hasEvaluate;//是否评价
	private boolean noTip;//不再提示
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public boolean isLearnFinish() {
		return learnFinish;
	}
	public void setLearnFinish(boolean learnFinish) {
		this.learnFinish = learnFinish;
	}
	public int getLastPlayProgress() {
		return lastPlayProgress;
	}
	public void setLastPlayProgress(int lastPlayProgress) {
		this.lastPlayProgress = lastPlayProgress;
	}
	public boolean isHasEvaluate() {
		return hasEvaluate;
	}
	public void setHasEvaluate(boolean hasEvaluate) {
		this.hasEvaluate = hasEvaluate;
	}
	public boolean isNoTip() {
		return noTip;
	}
	public void setNoTip(boolean noTip) {
		this.noTip = noTip;
	}
	
	
}
