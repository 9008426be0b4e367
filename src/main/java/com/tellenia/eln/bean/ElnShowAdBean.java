package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * One splash advertisement; id is the server's ad id. duration is the display time in ms.
 */
@Table(name = "ShowAdBean")
public class ElnShowAdBean {
	/**
	 * This class does not extend ElnEntityBase; id is the server's string id, not an autoincrement
	 * key.
	 */
	private String id;
	private String imageUrl;
	/**
	 * Held as a string, so it has to be parsed before use as milliseconds.
	 */
	private String duration;
	private String linkSwitch;
	private String linkUrl;

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDuration() {
		return duration;
	}

	public String getLinkSwitch() {
		return linkSwitch;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
