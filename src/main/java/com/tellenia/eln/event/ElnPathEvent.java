package com.tellenia.eln.event;

import java.util.List;

/**
 * Paths of the pictures picked in the album, sent to CameraPlugin.sendPath.
 */
public class ElnPathEvent {
	private List<String> pathList;

	/**
	 * The list is kept as given, not copied.
	 */
	public ElnPathEvent(List<String> pathList) {
		this.pathList = pathList;
	}

	public List<String> getPathList() {
		return pathList;
	}
}
