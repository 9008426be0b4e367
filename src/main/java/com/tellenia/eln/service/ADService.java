/*
 * Stores and reads ShowAdBean ad records through an xUtils DbUtils handle. get returns the shared
 * instance, and init must supply the DbUtils before any query, because each method uses dao
 * directly.
 */
package com.tellenia.eln.service;

import android.util.Log;

import com.tellenia.eln.bean.ShowAdBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ADService {

	private DbUtils dao;
	private static ADService instance;

	public static synchronized ADService get() {
		if (instance == null) {
			instance = new ADService();
		}
		return instance;
	}

	public void init(DbUtils dao) {
		this.dao = dao;
	}

	/**
	 * 根据id查询广告
	 *
	 * @param courseId
	 * @return
	 */
	public ShowAdBean queryAdById(String courseId) {
		ShowAdBean course = null;
		try {
			course = dao.findFirst(Selector.from(ShowAdBean.class).where("id",
					"=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return course;
	}

	/**
	 * 查询所有广告
	 *
	 * @return
	 */
	public List<ShowAdBean> queryAllShowad() {
		List<ShowAdBean> result = new ArrayList<ShowAdBean>();
		try {
			// If findAll fails, the caller still gets an empty, non-null list.
			result.addAll(dao.findAll(ShowAdBean.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 保存广告列表（先删表，再插入表中不存在的广告） */
	public void saveADVList(List<ShowAdBean> list) {

		try {
			// 清空表 本次操作是删表，并重新创建表
			dao.dropTable(ShowAdBean.class);

			// After the drop, an ad is saved only if no row with its id exists yet, so a repeated
			// id later in the list is skipped; an exception stops the loop and leaves the
			// remaining ads unsaved.
			for (ShowAdBean showBean : list) {
				ShowAdBean local = queryAdById(showBean.getId());
				if (local == null) {
					Log.e("courseviceSavead>>>>>>>>>", "" + showBean);
					dao.save(showBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
