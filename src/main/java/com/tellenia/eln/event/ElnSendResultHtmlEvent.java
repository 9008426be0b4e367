/*
 * Holds one result for the H5 pages: constructors set the action type and, optionally, the target
 * id and favorite flag, and setters add state, size, score, the zip flag and file details
 * afterwards.
 */
package com.tellenia.eln.event;

/**
 * Result pushed to the H5 pages (updatePage): type is the action, index the course or category id.
 */
public class ElnSendResultHtmlEvent {
	private String index;
	private String type;
	private int favorite;
	private int state;
	private long fileSize;
	private long process;
	private String score;
	/**
	 * courseZip, fileName and fileSavePath are set only through their setters and default to false
	 * and null.
	 */
	private boolean courseZip;
	private String fileName;
	private String fileSavePath;

	/**
	 * Leaves every field at null, 0 or false; type is then given through setType.
	 */
	public ElnSendResultHtmlEvent() {
	}

	public ElnSendResultHtmlEvent(String type) {
		this.type = type;
	}

	public ElnSendResultHtmlEvent(String index, String type) {
		this.index = index;
		this.type = type;
	}

	/**
	 * favorite is assigned only here; there is no setter for it.
	 */
	public ElnSendResultHtmlEvent(String index, String type, int favorite) {
		this.index = index;
		this.type = type;
		this.favorite = favorite;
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

	public void setType(String type) {
		this.type = type;
	}

	public int getFavorite() {
		return favorite;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public boolean isCourseZip() {
		return courseZip;
	}

	public void setCourseZip(boolean courseZip) {
		this.courseZip = courseZip;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}
}
