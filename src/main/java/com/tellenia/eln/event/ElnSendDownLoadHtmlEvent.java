/*
 * Carries one download update from the download code to the pages, as a plain holder filled by its
 * constructors and setters.
 */
package com.tellenia.eln.event;

/**
 * Download progress pushed to the download pages: type "download" (progress), "DownloadOk" or
 * "updateDownload"; index is the course id, state a ElnCourseBean.Status number.
 */
public class ElnSendDownLoadHtmlEvent {
	private String index;
	private String type;
	private long fileSize;
	private long process;
	private int state;
	private int favorite;

	/**
	 * Leaves index null, so the update names no course.
	 */
	public ElnSendDownLoadHtmlEvent(String type) {
		this.type = type;
	}

	public ElnSendDownLoadHtmlEvent(String index, String type) {
		this.index = index;
		this.type = type;
	}

	/**
	 * Only this constructor sets process; fileSize and state can also be set later, and the
	 * shorter constructors leave all three at 0.
	 */
	public ElnSendDownLoadHtmlEvent(String index, String type, int fileSize, int process, int state) {
		this.index = index;
		this.type = type;
		this.fileSize = fileSize;
		this.process = process;
		this.state = state;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getProcess() {
		return process;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getFavorite() {
		return favorite;
	}
}
