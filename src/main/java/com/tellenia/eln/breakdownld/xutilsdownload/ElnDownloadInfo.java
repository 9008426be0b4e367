/*
 * The row type DbUtils persists for ElnDownloadManager: url, target path, flags and byte counts
 * are columns. courseId is the key the manager uses to find, replace, update and delete rows. The
 * manager rebuilds the two Transient fields when it loads rows at start.
 */
package com.tellenia.eln.breakdownld.xutilsdownload;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;
import com.tellenia.eln.bean.ElnEntityBase;

import java.io.File;

/**
 * One course download kept by ElnDownloadManager and stored in its table so that it can be resumed
 * after a restart. The state and the running handler live only in memory.
 */
@Table(name = "ElnDownloadInfo")
public class ElnDownloadInfo extends ElnEntityBase {
	private String courseId;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	/**
	 * Bytes received so far. The manager treats progress at or above a positive fileLength as
	 * finished, so 500 of 500 loads as SUCCESS but 0 of 0 loads as CANCELLED.
	 */
	private long progress;
	/**
	 * Holds the expected size given when the course is queued, then the total reported during
	 * loading.
	 */
	private long fileLength;
	/**
	 * Passed to HttpUtils.download together with autoRename on every start or resume.
	 */
	private boolean autoResume;
	private boolean autoRename;
	/**
	 * The manager sets this on load, on start and on each callback, so it is never persisted.
	 */
	@Transient
	private HttpHandler.State state;
	/**
	 * Non-null only while a request runs. The manager clears it before cancelling, so late
	 * callbacks from the old handler can be told apart.
	 */
	@Transient
	private HttpHandler<File> handler;

	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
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
	public long getProgress() {
		return progress;
	}
	public void setProgress(long progress) {
		this.progress = progress;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public boolean isAutoResume() {
		return autoResume;
	}
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}
	public boolean isAutoRename() {
		return autoRename;
	}
	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}
	public HttpHandler.State getState() {
		return state;
	}
	public void setState(HttpHandler.State state) {
		this.state = state;
	}
	public HttpHandler<File> getHandler() {
		return handler;
	}
	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
