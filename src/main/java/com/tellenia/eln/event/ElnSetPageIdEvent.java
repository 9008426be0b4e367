/*
 * Wraps one int page id fixed at construction, with no setter.
 */
package com.tellenia.eln.event;

public class ElnSetPageIdEvent {
	
	int pageId;
	public ElnSetPageIdEvent(int id) {
		pageId = id;
	}
	public int getPageId() {
		return pageId;
	}
}
