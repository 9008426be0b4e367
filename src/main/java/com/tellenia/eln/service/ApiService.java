/*
 * Caches request JSON by key in a DbUtils table of ApiBean rows. save inserts a new row or updates
 * the existing row for the key. getByKey returns null when nothing is stored or when no DbUtils
 * was given through init.
 */
package com.tellenia.eln.service;

import android.content.Context;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ApiBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class ApiService {
	private DbUtils dao;
	private static ApiService instance;

	public static synchronized ApiService get() {
		if (instance == null) {
			instance = new ApiService();
		}
		return instance;
	}

	public void init(DbUtils dao) {
		this.dao = dao;
	}

	/**
	 * 根据key查询
	 *
	 * @param key
	 * @return 获取每次请求的json
	 */
	public ApiBean getByKey(String key) {
		ApiBean bean = null;
		try {
			if (dao == null) {
				return bean;
			} else {
				bean = dao.findFirst(Selector.from(ApiBean.class).where("key",
						"=", key));
				return bean;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return bean;
	}

	public void save(Context mContext, String key, String json) {
		ApiBean bean = new ApiBean();
		bean.setKey(key);
		bean.setJson(json);

		try {
			// An initialised service switches dao to the per-user database named tellenia_
			// followed by the current user id, so later reads and writes go there; this needs
			// ElnApplication.userBean to be set.
			if (dao != null) {
				String dbName = "tellenia" + "_" + ElnApplication.userBean.getUserId();
				dao = DbUtils.create(mContext, dbName);
			}
			ApiBean local = getByKey(key);
			if (local == null) {
				if (dao != null) {
					dao.save(bean);
				} else {
					LogUtil.e("ApiService", "数据库保存数据失败");
				}
			} else {
				dao.update(bean, WhereBuilder.b("key", "=", key));
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

}
