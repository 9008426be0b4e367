/*
 * Holds one course id string. It is set by the constructor or the setter, and the no-argument
 * constructor leaves it null.
 */
package com.tellenia.eln.event;

public class GetCourseIdEvent {

	private String courseId;
	
	public GetCourseIdEvent() {
		super();
	}
	
	public GetCourseIdEvent(String cid) {
		super();
		this.courseId = cid;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String cid) {
		this.courseId = cid;
	}
	
}
