/*
 * Stores one search text and its time as a row of the "SearchBean" table and as a Serializable
 * object.
 */
package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 搜索条件记录
 */
@Table(name = "SearchBean")
public class SearchBean extends EntityBase implements Serializable {

    /**
     * The same value as CourseBean's serialVersionUID; only serialised SearchBean objects are
     * checked against it.
     */
    private static final long serialVersionUID = -3334513587651291222L;
    private String searchKey;
    private long crateTime;

    /**
     * Key strings that spell the two field names exactly, including "crateTime" as written.
     */
    public static final String SEARCHKEY = "searchKey";
    public static final String CRATETIME = "crateTime";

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
