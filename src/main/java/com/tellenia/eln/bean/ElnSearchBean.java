/*
 * Stores one search keyword and its creation time in the SearchBean table; the public constants
 * give those field names as strings.
 */
package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "SearchBean")
public class ElnSearchBean extends ElnEntityBase implements Serializable {

	private static final long serialVersionUID = -3334513587651291222L;

	/** 查询关键字 **/
	public final static String SEARCHKEY = "searchKey";
	private String searchKey;

	/** 创建时间 **/
	public final static String CRATETIME = "crateTime";
	private long crateTime;

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public long getCrateTime() {
		return crateTime;
	}

	public void setCrateTime(long crateTime) {
		this.crateTime = crateTime;
	}

}
