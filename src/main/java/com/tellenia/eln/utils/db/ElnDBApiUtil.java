/*
 * Caches API response JSON in an xUtils database, one row per string key, behind a lazily created
 * singleton. init supplies the DbUtils handle that getByKey and save share. getByKey returns the
 * first row whose key matches. save first replaces that shared handle with the current user's
 * database, if a handle already exists. It then inserts or updates the row by key.
 */
package com.tellenia.eln.utils.db;

import android.content.Context;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnApiBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class ElnDBApiUtil {
	private DbUtils dao;
	private static ElnDBApiUtil instance;

	public static synchronized ElnDBApiUtil get() {
		if (instance == null) {
			instance = new ElnDBApiUtil();
		}
		return instance;
	}

	public void init(DbUtils dao) {
		this.dao = dao;
	}

	/**
	 * Returns null when no handle has been set, when no row matches, or when the query throws a
	 * DbException, which is only printed.
	 */
	public ElnApiBean getByKey(String key) {
		ElnApiBean bean = null;
		try {
			if (dao == null) {
				bean = null;
			} else {
				bean = dao.findFirst(Selector.from(ElnApiBean.class).where(
						"key", "=", key));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public void save(Context mContext, String key, String json) {
		ElnApiBean bean = new ElnApiBean();
		bean.setKey(key);
		bean.setJson(json);
		try {
			if (dao != null) {
				// reopen the database belonging to the current user
				String dbName = "tellenia_" + ElnApplication.userBean.getUserId();
				// This overwrites the shared dao field, so the getByKey call below and every later
				// call use this per-user database, opened at version 2 with an upgrade listener
				// that does nothing.
				dao = DbUtils.create(mContext,
						dbName, 2, new DbUtils.DbUpgradeListener() {
							@Override
							public void onUpgrade(DbUtils db, int oldVersion,
									int newVersion) {
							}
						});
			}
			// The insert-or-update choice is made on the current user's database.
			ElnApiBean local = getByKey(key);
			// When dao was null, getByKey also returned null, so this branch logs an error instead
			// of saving, and the update below only runs with a live handle.
			if (local == null) {
				if (dao != null) {
					dao.save(bean);
				} else {
					LogUtil.e("ApiService", "数据库保存数据失败");
				}
			} else {
				// Overwrites every row whose key column equals key with the new bean's values.
				dao.update(bean, WhereBuilder.b("key", "=", key));
			}
		} catch (DbException e) {

			e.printStackTrace();
		}
	}
}
