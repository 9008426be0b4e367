package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Download record of one course, stored in the DownLoadBean table. status uses the numbers of
 * ElnCourseBean.Status (0 Normal, 1 Pause, 2 Failed, 3 Downloading, 4 Zip, 5 Success). The
 * declared fields must match the columns ElnDBCourseUtil selects, because it maps them back by
 * name.
 */
@Table(name = "DownLoadBean")
public class ElnDownLoadBean extends ElnEntityBase {
	/**
	 * ElnDownloadManager matches this bean to its download by this id.
	 */
	private String courseId;
	private String title;
	/**
	 * An int, so sizes above Integer.MAX_VALUE (about 2 GB) do not fit, unlike the long process.
	 */
	private int fileSize;
	private String imageURL;
	private String imageFileName;
	/**
	 * ElnDownloadManager.setDataToDB resets it to 0 when the course is queued.
	 */
	private long process;
	/**
	 * One of the ElnCourseBean.Status numbers listed above; a queued course gets 0 (Normal).
	 */
	private int status;
	private long downLoadCreateTime;
	private long downLoadStopTime;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public long getProcess() {
		return process;
	}

	public void setProcess(long process) {
		this.process = process;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDownLoadCreateTime() {
		return downLoadCreateTime;
	}

	public void setDownLoadCreateTime(long downLoadCreateTime) {
		this.downLoadCreateTime = downLoadCreateTime;
	}

	public void setDownLoadStopTime(long downLoadStopTime) {
		this.downLoadStopTime = downLoadStopTime;
	}
}
