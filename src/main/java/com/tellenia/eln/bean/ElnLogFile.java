package com.tellenia.eln.bean;

/**
 * One usage-log record, written as JSON by ElnUpLoadLogUtil. Type "1" is a session, "2" a study
 * segment of the course objId.
 */
public class ElnLogFile {
	/**
	 * There are no getters, so the JSON comes from the fields themselves; renaming a field changes
	 * its output key.
	 */
	private String userId;
	private String sessionId;
	/**
	 * A string such as "1" or "2", not a number.
	 */
	private String type;
	private String objId;
	private long startTime;
	private long endTime;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
