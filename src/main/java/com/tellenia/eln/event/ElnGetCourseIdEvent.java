/*
 * Holds one course id string, set by the constructor or the setter and read back unchanged.
 */
package com.tellenia.eln.event;

/*
 * h5发送Courseid事件
 */
public class ElnGetCourseIdEvent {
	private String courseId;
	public ElnGetCourseIdEvent() {}
	public ElnGetCourseIdEvent(String cid) {
		this.courseId = cid;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String cid) {
		this.courseId = cid;
	}
}
