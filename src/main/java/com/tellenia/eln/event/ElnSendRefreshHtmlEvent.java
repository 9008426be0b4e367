package com.tellenia.eln.event;

/**
 * Tells the course list that a course's cover image file is ready.
 */
public class ElnSendRefreshHtmlEvent {
	private String courseId;
	private String imageFileName;

	/**
	 * Both values are fixed at construction; there are no setters.
	 */
	public ElnSendRefreshHtmlEvent(String courseId, String imageFileName) {
		this.courseId = courseId;
		this.imageFileName = imageFileName;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getImageFileName() {
		return imageFileName;
	}
}
