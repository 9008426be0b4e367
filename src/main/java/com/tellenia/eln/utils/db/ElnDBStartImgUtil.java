/*
 * Keeps the list of ElnShowAdBean ads in an xUtils database behind a lazily created singleton, and
 * init must set its DbUtils handle before any query. saveADVList drops the table and then stores
 * the new list, so only the latest list remains. queryAllShowad returns an empty list rather than
 * null when the read fails.
 */
package com.tellenia.eln.utils.db;

import android.util.Log;

import com.tellenia.eln.bean.ElnShowAdBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin of StartImageAlbum.
 * 
 */

public class ElnDBStartImgUtil {
	private DbUtils dao;
	private static ElnDBStartImgUtil instance;

	public static synchronized ElnDBStartImgUtil get() {
		if (instance == null) {
			instance = new ElnDBStartImgUtil();
		}
		return instance;
	}

	public void init(DbUtils dao) {
		this.dao = dao;
	}

	public ElnShowAdBean queryAdById(String id) {
		ElnShowAdBean course = null;
		try {
			// Only DbException is caught here, so calling this before init lets the resulting
			// exception reach the caller.
			course = dao.findFirst(Selector.from(ElnShowAdBean.class).where(
					"id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return course;
	}

	public List<ElnShowAdBean> queryAllShowad() {
		List<ElnShowAdBean> result = new ArrayList<ElnShowAdBean>();
		try {
			result.addAll(dao.findAll(ElnShowAdBean.class));
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	public void saveADVList(List<ElnShowAdBean> adList) {
		try {
			// Dropping first discards the previous list, so later calls to queryAllShowad return
			// only ads from this call.
			dao.dropTable(ElnShowAdBean.class);
			for (ElnShowAdBean showBean : adList) {
				// An id already saved earlier in this same list is skipped, so with duplicates
				// only the first bean per id is kept. Any exception ends the loop and leaves the
				// rest unsaved.
				ElnShowAdBean local = queryAdById(showBean.getId());
				if(local==null){
					Log.e("courseviceSavead>>>>>>>>>", "" + showBean);
					dao.save(showBean);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
