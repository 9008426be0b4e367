package com.tellenia.eln.event;

/**
 * Learning result text of a course, shown by CoursePlayerPlugin.
 */
public class ElnSendLearningStateEvent {
	private String returnText;

	/**
	 * The text is fixed here; there is no setter.
	 */
	public ElnSendLearningStateEvent(String returnText) {
		this.returnText = returnText;
	}

	public String getReturnText() {
		return returnText;
	}
}
