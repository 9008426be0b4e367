package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Cached raw JSON reply of an API call, stored under a key.
 */
@Table(name = "ApiBean")
public class ElnApiBean extends ElnEntityBase {
	/**
	 * Set by the caller before saving; this class has no getter for it.
	 */
	private String key;
	private String json;

	public void setKey(String key) {
		this.key = key;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
