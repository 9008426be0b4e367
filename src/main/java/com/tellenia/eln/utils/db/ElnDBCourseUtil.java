/*
 * Keeps a local SQLite store of courses, search results, download records, play state and search
 * history through one shared xUtils DbUtils handle, and removes a course's downloaded files from
 * disk. Callers get the single instance with get() and must pass the handle to init() before
 * querying, because almost every database method uses that field directly. Course list queries
 * take one of two paths. When the DownLoadBean table exists they build raw SQL that left-joins
 * download progress and map each row onto a bean by field name through fillFieldsFromRow;
 * otherwise they use a plain Selector on the course table. Save methods merge incoming lists with
 * stored rows so locally recorded learning state and times survive a refresh, and getCourseDetails
 * fetches one course over HTTP and hands the parsed bean to a listener.
 */
package com.tellenia.eln.utils.db;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCallBackResult;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnCourseBeanSearch;
import com.tellenia.eln.bean.ElnCoursePlayBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.bean.ElnSearchBean;
import com.tellenia.eln.bean.ElnShowAdBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.interfaces.ElnGetCourseListener;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @describe 数据库操作
 * 
 */
public class ElnDBCourseUtil {

	private static final String TAG = ElnDBCourseUtil.class.getSimpleName();
	/**
	 * Created lazily by get() and never replaced, so the dao handle and the page size fields below
	 * are shared by every caller.
	 */
	private static ElnDBCourseUtil instance;

	/**
	 * Synchronized so that two threads calling it for the first time at once cannot create two
	 * instances.
	 */
	public static synchronized ElnDBCourseUtil get() {
		if (instance == null) {
			instance = new ElnDBCourseUtil();
		}
		return instance;
	}

	/**
	 * Set only through init(). Every query below reads it without a null check except
	 * getDownStatusBean, so init must run before any other database call.
	 */
	private DbUtils dao;

	public void init(DbUtils dao) {
		this.dao = dao;
	}

	// 删除
	public void deleteCourse(String[] ids, Callback callback, Context mContext) {

		// Each id is handled on its own: stop its download, find its bean, drop its download row,
		// then remove its zip from the cache and course folders and its extracted folder. The
		// CourseBean row itself is not deleted here.
		for (String id : ids) {
			// 删除所有 认证的 模块 ：下载，缓存，课件包，db
			// 停止服务
			ElnDownLoadCourse.getInstance().removeDownLoad(id);

			// querySingleBeanById returns an empty bean rather than null when no course row
			// matches. So it is the fileName test, not the null test, that sends the lookup on to
			// the search table and then to the application's in-memory copy.
			ElnCourseBean bean =  querySingleBeanById(id);
			
			if (bean == null || TextUtils.isEmpty(bean.getFileName())) {
				bean = get().queryByIdSearch(id);
			}
			
			if (bean == null || TextUtils.isEmpty(bean.getFileName())) {
				bean = ElnApplication.getCourseBean(id);
			}

			// When none of the three sources knows the id, nothing is removed from disk or from
			// DownLoadBean; only the removeDownLoad call above has taken effect.
			if (bean != null) {
				// 删除db数据 和下载
				deleteDownBean(id);
				// The stored fileName holds the download URL. When it is empty, a URL saved in
				// shared preferences under the course id is tried instead.
				String downLoadURL = bean.getFileName();
				if (TextUtils.isEmpty(downLoadURL)) {
					downLoadURL = ElnSharePreferenceUtils.getPrefString(mContext, id, null);
				}
 
				// With no URL anywhere, no files are deleted for this id and the loop moves on to
				// the next id. The callback fires once after all ids.
				if (TextUtils.isEmpty(downLoadURL)) {
					continue;
				}
				// 缓存目录中的课件包
				String zipName = downLoadURL.substring(downLoadURL.lastIndexOf("/") + 1);
				// Only the last path segment names the zip. For a URL ending in /pkg/abc.zip,
				// zipName is abc.zip and this path is CACHE_FILE_PATH + userId + /cache/abc.zip. A
				// URL with no slash gives lastIndexOf -1, so the whole string is used.
				String delPath = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/cache/" + zipName;
				File delFile = new File(delPath);
				if (delFile.exists()) {
					delFile.delete();
				}
				// 课件目录中的课件包
				delPath = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/course/" + zipName;
				delFile = new File(delPath);
				if (delFile.exists()) {
					delFile.delete();
				}
				// 各课件目录
				delPath = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/course/" + id ;
				// The extracted course folder is named by the course id, not by the zip name, so
				// it is removed separately and recursively.
				File cacheFile = new File(delPath);
				delectDirectory(cacheFile);
				System.out.println("path = " + delPath);

			}
		}
		// Runs once after all ids, including ids skipped by the continue above.
		if(callback != null){
			callback.onResult();
		}
	}

	/**
	 * Deletes depth-first: files and subfolders go before their parent, since File.delete cannot
	 * remove a folder that still has entries. A null, missing or non-folder path is ignored.
	 */
	private void delectDirectory(File savePath) {
		if (savePath == null || !savePath.exists() || !savePath.isDirectory()) {
			return;
		}

		File[] deleItems = savePath.listFiles();
		for (File childFile : deleItems) {

			if (childFile.isDirectory()) {
				delectDirectory(childFile);
			} else {
				childFile.delete();
			}
		}
		savePath.delete();
	}

	/**
	 * 获取图片缓存目录 有userid 区分目录
	 * 
	 * @param context
	 * @return
	 */
	public String getImageCacheRoot(Context context) {
		// Each user gets a separate subtree, e.g. CACHE_FILE_PATH + userId + /imageCache/, so
		// ElnApplication.userBean must be set before this is called.
		return ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/imageCache/";
	}

	/**
	 * 获取课件目录 有userid 区分目录
	 * 
	 * @param context
	 * @return
	 */
	public String getCourseFileRoot(Context context) {
		// Same per-user layout as the image root. deleteCourse builds paths under this folder for
		// zips and for per-course folders named by id.
		return ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/course/";
	}

	/**
	 * 获取缓存目录 有userid 区分目录
	 * 
	 * @param context
	 * @return
	 */
	public String getCacheRoot(Context context) {
		// Per-user cache folder; deleteCourse removes a course's zip from here as well as from the
		// course folder.
		return ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/cache/";
	}

	/**
	 * Builds the SELECT column list for a course table joined with DownLoadBean. Each name must
	 * match a field of ElnCourseBean, because fillFieldsFromRow maps columns back by name. Adding a
	 * course field that should survive the join means adding it here too.
	 */
	private String selectColumns(String tableName) {
		StringBuilder stringBuffer = new StringBuilder();
		stringBuffer.append(tableName + ".valid,");
		stringBuffer.append(tableName + ".updateAt,");
		stringBuffer.append(tableName + ".favoriteTime,");
		stringBuffer.append(tableName + ".studyNum,");
		stringBuffer.append(tableName + ".currPageNum,");
		stringBuffer.append(tableName + ".categoryId,");
		stringBuffer.append(tableName + ".score,");
		stringBuffer.append(tableName + ".courseId,");
		stringBuffer.append(tableName + ".type,");
		stringBuffer.append(tableName + ".learningState,");
		stringBuffer.append(tableName + ".createtime,");
		stringBuffer.append(tableName + ".fileSize,");
		stringBuffer.append(tableName + ".content,");
		stringBuffer.append(tableName + ".imageFileName,");
		stringBuffer.append(tableName + ".sections,");
		stringBuffer.append(tableName + ".title,");
		stringBuffer.append(tableName + ".isFavorite,");
		stringBuffer.append(tableName + ".leanringScore,");
		stringBuffer.append(tableName + ".fileName,");
		stringBuffer.append(tableName + ".durationOrPage,");
		stringBuffer.append(tableName + ".courseType,");
		stringBuffer.append(tableName + ".leanringScoreTime,");
		stringBuffer.append(tableName + ".imageURL,");
		stringBuffer.append(tableName + ".courseTypeName,");
		// The download columns come last. With the LEFT JOIN they are NULL for a course that has
		// no download row.
		stringBuffer.append("DownLoadBean.process,");
		stringBuffer.append("DownLoadBean.status,");
		stringBuffer.append("DownLoadBean.downLoadStopTime,");
		stringBuffer.append("DownLoadBean.downLoadCreateTime");

		return stringBuffer.toString();
	}

	/**
	 * The two wrappers differ only in table name, so the course table and the search table must
	 * share every column listed above.
	 */
	private String selectColumns() {

		return selectColumns("CourseBean");
	}

	private String selectSearchColumns() {

		return selectColumns("CourseBeanSearch");
	}

	/**
	 * 查询
	 */
	public ElnCourseBean queryById(String courseId) {
		// Returns null when no row matches or when the query fails; the failure is only printed.
		// The save methods use this result to choose between insert and update.
		ElnCourseBean eln = null;
		try {
			eln = dao.findFirst(Selector.from(ElnCourseBean.class).where("courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return eln;
	}

	/**
	 * ElnCourseBeanSearch is a subtype of ElnCourseBean, as this assignment shows, so callers get
	 * the same type from either table.
	 */
	public ElnCourseBean queryByIdSearch(String courseId) {
		ElnCourseBean eln = null;
		try {
			eln = dao.findFirst(Selector.from(ElnCourseBeanSearch.class).where("courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return eln;
	}

	/**
	 * 随机查询5条标题
	 */
	public List<String> queryTitleRandom() {
		List<String> beannlist = new ArrayList<String>();
		 
		try {
			long count = dao.count(ElnCourseBean.class);
			// Picks a random start in [0, count) and, if fewer than five rows would follow it,
			// moves it back five so the page of five can fill. Example: with count 20 a random
			// start of 17 becomes 12, and offsets 12 to 16 are read.
			int keyPosition = (int) (Math.random() * count);
			if(keyPosition >= count - 5){
				keyPosition = keyPosition - 5;
			}
			List<DbModel> dbModelList = dao.findDbModelAll(Selector.from(ElnCourseBean.class).select("title").limit(5).offset(keyPosition));
			for(DbModel eln : dbModelList){
				beannlist.add(eln.getString("title"));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return beannlist;
	}

	/**
	 * 查询
	 */
	public ElnCourseBean querySingleBeanById(String courseId) {
		ElnCourseBean eln = null;
		try {
			// Left-joins download state so courses with no download row still appear. Columns come
			// from selectColumns, so field names must match.
			StringBuilder sb = new StringBuilder().append("SELECT " + selectColumns());
			sb.append(" FROM CourseBean");
			sb.append(" LEFT JOIN DownLoadBean ON CourseBean.courseId=DownLoadBean.courseId");
			sb.append(" WHERE CourseBean.courseId=?");

			// Created before the query, so an empty bean, not null, comes back when no row
			// matches; fields are filled only when a row is returned.
			eln = new ElnCourseBean();
			DbModel bean = dao.findDbModelFirst(new SqlInfo(sb.toString(), courseId));
			if (bean != null) {
				fillFieldsFromRow(eln, bean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return eln;
	}
	
	/**
	 * 查询所有包含DownLoadBean 
	 * @param where
	 * @return
	 */
	public List<ElnCourseBean> queryAllBeanById(String where) {
		List<ElnCourseBean> beannlist = new ArrayList<ElnCourseBean>();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT " + selectColumns() + " FROM CourseBean ");
			sb.append("left JOIN DownLoadBean ON CourseBean.courseId=DownLoadBean.courseId ");
			// The where text is appended verbatim after the JOIN. It must start with a clause
			// keyword such as WHERE or ORDER BY and carry its own quoting. Null or empty returns
			// every course row.
			if (!TextUtils.isEmpty(where)) {
				sb.append(where);
			}
			// No bind arguments are passed, so every value must already be inside the SQL text.
			List<DbModel> dbModelList = dao.findDbModelAll(new SqlInfo(sb.toString(), null));
			for (DbModel bean : dbModelList) {
				// A fresh bean per row. A null row still adds an empty bean, so the list size
				// matches the row count.
				ElnCourseBean eln = new ElnCourseBean();
				if (bean != null) {
					fillFieldsFromRow(eln, bean);
				}
				beannlist.add(eln);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return beannlist;
	}
	/**
	 * Same as queryAllBeanById but reads the search table, using the shared column list with the
	 * search table's name.
	 */
	public List<ElnCourseBean> queryAllBeanByIdSearch(String where) {
		List<ElnCourseBean> beannlist = new ArrayList<ElnCourseBean>();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT " + selectSearchColumns() + " FROM CourseBeanSearch ");
			sb.append("left JOIN DownLoadBean ON CourseBeanSearch.courseId=DownLoadBean.courseId ");
			if (!TextUtils.isEmpty(where)) {
				sb.append(where);
			}
			List<DbModel> dbModelList = dao.findDbModelAll(new SqlInfo(sb.toString(), null));
			for (DbModel bean : dbModelList) {
				ElnCourseBean eln = new ElnCourseBean();
				if (bean != null) {
					fillFieldsFromRow(eln, bean);
				}
				beannlist.add(eln);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return beannlist;
	}
	
	/**
	 * 查询下载详情BEAN
	 * 
	 * @param courseId
	 * @return
	 */
	public ElnDownLoadBean queryDownLoadBeanById(String courseId) {
		ElnDownLoadBean eln = null;
		try {
			// Null when no download row exists for the course; saveDownBean uses this to choose
			// insert or update.
			eln = dao.findFirst(Selector.from(ElnDownLoadBean.class).where("courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return eln;
	}

	/**
	 * 查询下载详情BEAN
	 * 
	 * @param courseId
	 * @return
	 */
	public ElnDownLoadBean queryDownLoadStatusBeanById(String courseId, int status) {
		ElnDownLoadBean eln = null;
		try {
			// Matches only when both the course id and the given status agree; a row with any
			// other status yields null.
			eln = dao.findFirst(Selector.from(ElnDownLoadBean.class).where("courseId", "=", courseId).and("status", "=", status));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return eln;
	}

	/**
	 * 查询
	 */
	public List<ElnCourseBean> queryAllSearch() {
		List<ElnCourseBean> beannlist = new ArrayList<ElnCourseBean>();
		try {
			// The table check picks the path. The joined SQL needs DownLoadBean to exist, while
			// the Selector path reads only the search table and leaves download fields at their
			// defaults.
			if (dao.tableIsExist(ElnDownLoadBean.class)) {
				List<ElnCourseBean> list = queryAllBeanByIdSearch(null);
				beannlist.addAll(list);
			} else {
				List<ElnCourseBeanSearch> list = dao.findAll(Selector.from(ElnCourseBeanSearch.class));
				beannlist.addAll(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beannlist;
	}

	/**
	 * 查询
	 */
	public List<ElnCourseBean> queryAll(String categoryId, int Top, int limit) {
		List<ElnCourseBean> beannlist = new ArrayList<ElnCourseBean>();
		try {
			List<ElnCourseBean> list;
			if (dao.tableIsExist(ElnDownLoadBean.class)) {
				StringBuilder stringBuffer = new StringBuilder();
				// An empty id or the literal text null means no category filter. Single quotes are
				// doubled so the id stays inside the SQL literal: a'b becomes 'a''b'.
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					stringBuffer.append("WHERE CourseBean.categoryId = '");
					stringBuffer.append(categoryId.replace("'", "''"));
					stringBuffer.append("'");
				}
				// Newest first by pinned status, pin time, display order, plan time, then creation
				// time. The Selector branch below uses the same order, since orderBy with true
				// means descending.
				stringBuffer.append("ORDER BY CourseBean.topStatus DESC,CourseBean.topTime DESC,CourseBean.showOrder DESC,CourseBean.studyPlanCreateTime DESC,CourseBean.createtime DESC ");
				// Top is the offset and limit the page size: Top 20 with limit 10 returns the 21st
				// to 30th rows.
				stringBuffer.append("LIMIT " + limit);
				stringBuffer.append(" OFFSET " + Top);

				list = queryAllBeanById(stringBuffer.toString());
			} else {
				Selector selector = Selector.from(ElnCourseBean.class);
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					selector = selector.where("categoryId", "=", categoryId);
				}
				selector = selector.orderBy("topStatus", true).orderBy("topTime", true).orderBy("showOrder", true)
						.orderBy("studyPlanCreateTime", true).orderBy("createtime", true).limit(limit).offset(Top);

				list = dao.findAll(selector);
			}

			beannlist.addAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beannlist;
	}

	/**
	 * 查询
	 */
	public List<ElnCourseBean> queryNoLearnedList(String categoryId, int Top, int limit) {
		List<ElnCourseBean> beannlist = new ArrayList<ElnCourseBean>();
		try {
			List<ElnCourseBean> list;
			if (dao.tableIsExist(ElnDownLoadBean.class)) {
				StringBuilder stringBuffer = new StringBuilder();
				// Lists only ACTIVE courses that are not learned. The raw SQL compares with the
				// literal 2 while the Selector path uses LearningStatus.Learned.key, so the two
				// paths return the same rows only while that key is 2.
				stringBuffer.append("WHERE CourseBean.learningState <>2 AND CourseBean.courseStatus = 'ACTIVE'");
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					stringBuffer.append("AND CourseBean.categoryId = '");
					stringBuffer.append(categoryId.replace("'", "''"));
					stringBuffer.append("'");
				}
				stringBuffer.append("ORDER BY CourseBean.topStatus DESC,CourseBean.topTime DESC,CourseBean.showOrder DESC,CourseBean.studyPlanCreateTime DESC,CourseBean.createtime DESC ");
				stringBuffer.append("LIMIT " + limit);
				stringBuffer.append(" OFFSET " + Top);
				list = queryAllBeanById(stringBuffer.toString());
			} else {
				Selector selector = Selector.from(ElnCourseBean.class).where("learningState", "!=", ElnCourseBean.LearningStatus.Learned.key).and("courseStatus", "==", "ACTIVE");
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					selector = selector.and("categoryId", "=", categoryId);
				}
				selector = selector.orderBy("topStatus", true).orderBy("topTime", true).orderBy("showOrder", true)
				.orderBy("studyPlanCreateTime", true).orderBy("createtime", true).limit(limit).offset(Top);
				list = dao.findAll(selector);
			}

			// A null or empty result leaves the returned list empty; like the other list queries,
			// this method returns an empty list rather than null.
			if (list != null && list.size() > 0) {
				beannlist.addAll(list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return beannlist;

	}

	/**
	 * 查询
	 */
	public List<ElnCourseBean> queryLearnedList(String categoryId, int Top, int limit) {
		List<ElnCourseBean> beannlist = new ArrayList<ElnCourseBean>();
		try {
			List<ElnCourseBean> list;
			if (dao.tableIsExist(ElnDownLoadBean.class)) {
				StringBuilder stringBuffer = new StringBuilder();
				// Learned courses, ordered by the time their learning score was recorded, newest
				// first.
				stringBuffer.append("WHERE CourseBean.learningState =2 ");
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					stringBuffer.append("AND CourseBean.categoryId = '");
					stringBuffer.append(categoryId.replace("'", "''"));
					stringBuffer.append("'");
				}
				stringBuffer.append("ORDER BY CourseBean.leanringScoreTime DESC ");
				stringBuffer.append("LIMIT " + limit);
				stringBuffer.append(" OFFSET " + Top);

				list = queryAllBeanById(stringBuffer.toString());
			} else {
				Selector selector = Selector.from(ElnCourseBean.class).where("learningState", "=", ElnCourseBean.LearningStatus.Learned.key);
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					selector = selector.and("categoryId", "=", categoryId);
				}
				selector = selector.orderBy("leanringScoreTime", true).limit(limit).offset(Top);
				list = dao.findAll(selector);
			}
			beannlist.addAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beannlist;
	}

	/**
	 * 查询
	 */
	public List<ElnCourseBean> queryCollectList(String categoryId, int Top, int limit) {
		List<ElnCourseBean> beannlist = new ArrayList<ElnCourseBean>();
		try {
			List<ElnCourseBean> list;
			if (dao.tableIsExist(ElnDownLoadBean.class)) {
				StringBuilder stringBuffer = new StringBuilder();
				// Favorites only, with the most recent favoriteTime first.
				stringBuffer.append("WHERE CourseBean.isFavorite =1 ");
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					stringBuffer.append("AND CourseBean.categoryId = '");
					stringBuffer.append(categoryId.replace("'", "''"));
					stringBuffer.append("'");
				}
				stringBuffer.append("ORDER BY CourseBean.favoriteTime DESC ");
				stringBuffer.append("LIMIT " + limit);
				stringBuffer.append(" OFFSET " + Top);

				list = queryAllBeanById(stringBuffer.toString());
			} else {
				Selector selector = Selector.from(ElnCourseBean.class).where("isFavorite", "=", 1);
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					selector = selector.and("categoryId", "=", categoryId);
				}
				selector = selector.orderBy("favoriteTime", true).limit(limit).offset(Top);
				list = dao.findAll(selector);
			}
			beannlist.addAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beannlist;
	}

	/**
	 * Passed to deleteCourse, which calls onResult once after every id has been processed.
	 */
	public interface Callback {
		public void onResult();
	}

	/**
	 * Removes only the CourseBean row; its download row and files are handled by deleteDownBean
	 * and deleteCourse.
	 */
	public void delectCourseForId(String courseId) {
		try {
			dao.delete(ElnCourseBean.class, WhereBuilder.b("courseId", "=", courseId));
		} catch (Exception e) {
			e.printStackTrace();
		}

	};

	/**
	 * 插入
	 */
	public void saveAll(List<ElnCourseBean> listCourseBean) {

		// Upserts each course by courseId. For a stored course, a Learned state is kept even if
		// the incoming bean says otherwise, and the stored score time and favorite time replace
		// the incoming ones before the merged bean is written. A failure on one course is printed
		// and the loop goes on.
		for (ElnCourseBean elnCourseBean : listCourseBean) {
			try {
				ElnCourseBean eln = queryById(elnCourseBean.getCourseId());
				if (eln == null) {
					dao.save(elnCourseBean);
				} else {
					if (eln.getLearningState() == ElnCourseBean.LearningStatus.Learned.key) {
						elnCourseBean.setLearningState(ElnCourseBean.LearningStatus.Learned.key);
					}
					elnCourseBean.setLeanringScoreTime(eln.getLeanringScoreTime());
					elnCourseBean.setFavoriteTime(eln.getFavoriteTime());
					dao.update(elnCourseBean, WhereBuilder.b("courseId", "=", elnCourseBean.getCourseId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 插入
	 */
	public void saveCourseBeanSearchSAll(List<ElnCourseBeanSearch> list) {
		// Clears the search table before saving, so afterwards it holds exactly the given list.
		try {
			if (dao.tableIsExist(ElnCourseBeanSearch.class)) {
				dao.deleteAll(ElnCourseBeanSearch.class);
				}
			for (ElnCourseBeanSearch elnCourseBean : list) {
					dao.save(elnCourseBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Also clears the table first, so after this call the search table holds only this one bean.
	 */
	public void saveCourseBeanSearch(ElnCourseBeanSearch elnCourseBean) {
		try {
			if (dao.tableIsExist(ElnCourseBeanSearch.class)) {
				dao.deleteAll(ElnCourseBeanSearch.class);
				}
			dao.save(elnCourseBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收藏列表 专用方法
	 * 
	 * @param listCourseBean
	 */
	public void saveFavoriteList(List<ElnCourseBean> listCourseBean) {
		// Same merge as saveAll, but it keeps the stored study-plan time and score time, while
		// favoriteTime comes from the incoming favorites list.
		for (ElnCourseBean elnCourseBean : listCourseBean) {
			try {
				ElnCourseBean eln = queryById(elnCourseBean.getCourseId());
				if (eln == null) {
					dao.save(elnCourseBean);
				} else {
					if (eln.getLearningState() == ElnCourseBean.LearningStatus.Learned.key) {
						elnCourseBean.setLearningState(ElnCourseBean.LearningStatus.Learned.key);
					}

					elnCourseBean.setStudyPlanCreateTime(eln.getStudyPlanCreateTime());
					elnCourseBean.setLeanringScoreTime(eln.getLeanringScoreTime());

					dao.update(elnCourseBean, WhereBuilder.b("courseId", "=", elnCourseBean.getCourseId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 学完课件 专用方法
	 * 
	 * @param listCourseBean
	 */
	public void saveLearnedList(List<ElnCourseBean> listCourseBean) {
		// Keeps the stored plan time and favorite time; the score time comes from the incoming
		// learned list.
		for (ElnCourseBean elnCourseBean : listCourseBean) {
			try {
				ElnCourseBean eln = queryById(elnCourseBean.getCourseId());
				if (eln == null) {
					dao.save(elnCourseBean);
				} else {
					if (eln.getLearningState() == ElnCourseBean.LearningStatus.Learned.key) {
						elnCourseBean.setLearningState(ElnCourseBean.LearningStatus.Learned.key);
					}

					elnCourseBean.setStudyPlanCreateTime(eln.getStudyPlanCreateTime());
					elnCourseBean.setFavoriteTime(eln.getFavoriteTime());

					dao.update(elnCourseBean, WhereBuilder.b("courseId", "=", elnCourseBean.getCourseId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 未学完 专用方法
	 * 
	 * @param listCourseBean
	 */
	public void saveNoLearnList(List<ElnCourseBean> listCourseBean) {
		// Keeps the stored score time and favorite time, like saveAll; studyPlanCreateTime comes
		// from the incoming list.
		for (ElnCourseBean elnCourseBean : listCourseBean) {
			try {
				ElnCourseBean eln = queryById(elnCourseBean.getCourseId());
				if (eln == null) {
					dao.save(elnCourseBean);
				} else {
					if (eln.getLearningState() == ElnCourseBean.LearningStatus.Learned.key) {
						elnCourseBean.setLearningState(ElnCourseBean.LearningStatus.Learned.key);
					}
					elnCourseBean.setLeanringScoreTime(eln.getLeanringScoreTime());
					elnCourseBean.setFavoriteTime(eln.getFavoriteTime());

					dao.update(elnCourseBean, WhereBuilder.b("courseId", "=", elnCourseBean.getCourseId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 插入
	 */
	public void save(ElnCourseBean listCourseBean) {
		// Plain upsert with no merge: an existing row takes the given bean's values, including
		// learning state and times.
		try {
			ElnCourseBean eln = queryById(listCourseBean.getCourseId());
			if (eln == null) {
				dao.save(listCourseBean);
			} else {
				dao.update(listCourseBean, WhereBuilder.b("courseId", "=", listCourseBean.getCourseId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新
	 */
	public void updateLearnStatus(ElnCourseBean listCourseBean) {
		// Only the learningState and leanringScoreTime columns are written, and other stored
		// fields stay as they are. No row is created when the course is not stored.
		try {
			// 更新 学习状态 ，学习时间
			dao.update(listCourseBean, WhereBuilder.b("courseId", "=", listCourseBean.getCourseId()), "learningState", "leanringScoreTime");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新收藏
	 * 
	 * @param listCourseBean
	 */
	public void updateFavorityStatus(ElnCourseBean listCourseBean) {
		// Writes only the isFavorite column of the matching course. favoriteTime, which orders the
		// favorites list, is left unchanged.
		try {
			// 更新收藏状态
			dao.update(listCourseBean, WhereBuilder.b("courseId", "=", listCourseBean.getCourseId()), "isFavorite");

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新
	 */
	public void updateImageFileName(ElnCourseBean listCourseBean) {
		// Writes only imageFileName, which queryImageFileNameById reads back.
		try {
			// 更新图片名称
			dao.update(listCourseBean, WhereBuilder.b("courseId", "=", listCourseBean.getCourseId()), "imageFileName");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取课件图片名称
	 * 
	 * @return
	 */
	public String queryImageFileNameById(String courseId) {
		String img = null;
		try {
			// Selects the single column and returns null when the course is missing or the query
			// fails.
			DbModel dbModel = dao.findDbModelFirst(Selector.from(ElnCourseBean.class).where("courseId", "=", courseId).select("imageFileName"));
			if (dbModel != null) {
				img = dbModel.getString("imageFileName");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return img;
	}
	/**
	 * 根据状态 查询下载
	 */
	public List<ElnDownLoadBean> getLoadModulList(String where) {
		LogUtil.d(TAG, "start:getLoadingModulList");
		List<ElnDownLoadBean> beannlist = new ArrayList<ElnDownLoadBean>();
		try {
			// Without a download table there is nothing to list, so an empty list is returned
			// before any SQL runs.
			if (!dao.tableIsExist(ElnDownLoadBean.class)) {
				return beannlist;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			StringBuilder columns = new StringBuilder();

			columns.append("DownLoadBean.courseId,");
			columns.append("DownLoadBean.downLoadCreateTime,");
			columns.append("DownLoadBean.downLoadStopTime,");
			columns.append("DownLoadBean.process,");
			columns.append("DownLoadBean.status,");
			columns.append("DownLoadBean.title,");
			columns.append("DownLoadBean.fileSize,");
			columns.append("DownLoadBean.imageURL,");
			columns.append("DownLoadBean.imageFileName");

			String sql;
			// Without a CourseBean table the JOIN is skipped and every DownLoadBean column is
			// returned. fillFieldsFromRow still maps them by name.
			if (dao.tableIsExist(ElnCourseBean.class)) {
				sql = "SELECT " + columns.toString()
						+ " FROM DownLoadBean LEFT JOIN CourseBean ON CourseBean.courseId=DownLoadBean.courseId";
			} else {
				sql = "SELECT * FROM DownLoadBean";
			}
			// The where text is appended with no separator, so it must begin with a space, as both
			// callers below do.
			sql = sql + where;

			List<DbModel> dbModelList = dao.findDbModelAll(new SqlInfo(sql, null));
			for (DbModel bean : dbModelList) {
				// Each row becomes an ElnDownLoadBean whose declared fields are filled from the
				// columns of the same name.
				ElnDownLoadBean eln = new ElnDownLoadBean();
				if (bean != null) {
					fillFieldsFromRow(eln, bean);
				}
				beannlist.add(eln);
			}
		} catch (DbException e) {
			LogUtil.d(TAG, "stop:getLoadingModulList-->" + e.toString());
			e.printStackTrace();
		} catch (SecurityException e) {
			LogUtil.d(TAG, "stop:getLoadingModulList-->" + e.toString());
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			LogUtil.d(TAG, "stop:getLoadingModulList-->" + e.toString());
		} catch (IllegalArgumentException e) {
			LogUtil.d(TAG, "stop:getLoadingModulList-->" + e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			LogUtil.d(TAG, "stop:getLoadingModulList-->" + e.toString());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			LogUtil.d(TAG, "stop:getLoadingModulList-->" + e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			LogUtil.d(TAG, "stop:getLoadingModulList-->" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d(TAG, "stop:getLoadingModulList");
		return beannlist;
	}

	/**
	 * 查询 正在 下载列表
	 */
	public List<ElnDownLoadBean> getLoadingModulList() {
		LogUtil.d(TAG, "start:getLoadingModulList");
		// Lists every download that has not finished (downloading, paused, failed or normal),
		// oldest queued first.
		StringBuilder where = new StringBuilder();
		where.append(" WHERE DownLoadBean.status=");
		where.append(ElnCourseBean.Status.Downloading.status);
		where.append(" OR DownLoadBean.status=");
		where.append(ElnCourseBean.Status.Pause.status);
		where.append(" OR DownLoadBean.status=");
		where.append(ElnCourseBean.Status.Failed.status);
		where.append(" OR DownLoadBean.status=");
		where.append(ElnCourseBean.Status.Normal.status);
		
		where.append(" ORDER BY DownLoadBean.downLoadCreateTime ASC");

		LogUtil.d(TAG, "stop:getLoadingModulList");
		return getLoadModulList(where.toString());
	}

	/**
	 * 查询 已下载完成的 下载列表
	 */
	public List<ElnDownLoadBean> getLoadedModulList() {
		// Finished downloads only, ordered by the time they stopped, earliest first.
		StringBuilder where = new StringBuilder();
		where.append(" WHERE DownLoadBean.status=");
		where.append(ElnCourseBean.Status.Success.status);
		where.append(" ORDER BY DownLoadBean.downLoadStopTime ASC");
		LogUtil.d(TAG, "stop:getLoadedModulList");
		return getLoadModulList(where.toString());
	}
	
	
	/**
	 * 插入
	 */
	public void saveDownBean(final ElnDownLoadBean	 bean) {
		LogUtil.d(TAG, "start:saveDownBean-->" + bean.getStatus());
		try {
			
			// An existing row keeps its first creation time, so the in-progress list, which is
			// ordered by downLoadCreateTime, does not reorder on each save. A new row is stamped
			// with the current time.
			ElnDownLoadBean eln = queryDownLoadBeanById(bean.getCourseId());
			if (eln == null) {
				bean.setDownLoadCreateTime(System.currentTimeMillis());
				dao.save(bean);
			} else {
				bean.setDownLoadCreateTime(eln.getDownLoadCreateTime());
				dao.update(bean, WhereBuilder.b("courseId", "=", bean.getCourseId()));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "stop:saveDownBean-->error:" + e.toString());
		}
		LogUtil.d(TAG, "stop:saveDownBean");

	}

	/**
	 * Moves every Downloading or Failed row to Pause, so getLoadingModulList then shows those
	 * downloads as paused.
	 */
	public  void chageDwonStatus(){
		try {
			List<ElnDownLoadBean> downLoadBeans = dao.findAll(Selector.from(ElnDownLoadBean.class).where("status", "=", ElnCourseBean.Status.Downloading.status).or("status", "=", ElnCourseBean.Status.Failed.status));
			if (downLoadBeans == null) {
				return;
			}
			for (ElnDownLoadBean downLoadBean : downLoadBeans) {
				 downLoadBean.setStatus(ElnCourseBean.Status.Pause.status);
				dao.update(downLoadBean, WhereBuilder.b("courseId", "=", downLoadBean.getCourseId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<ElnDownLoadBean> getDownStatusBean(int ...push){
		Selector selector = Selector.from(ElnDownLoadBean.class);
		// The first status becomes the WHERE test and each later one an OR, so push {a, b} gives
		// status = a OR status = b. With no arguments the selector has no condition and every
		// download row is returned.
		for (int i = 0 ;i < push.length; i++) {
			if(i==0){
				selector = selector.where("status", "=", push[0]);
			}else{
				selector = selector.or("status", "=", push[i]);
			}
		}
		List<ElnDownLoadBean> beanList = new ArrayList<ElnDownLoadBean>();
		
		try {
			// If init has not run, this returns an empty list instead of querying.
			if (dao != null) {
				List<ElnDownLoadBean> eln = dao.findAll(selector);
				if(eln!=null){
					beanList.addAll(eln);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return beanList;
	}
	
	/**
	 * 删除
	 */
	public void deleteDownBean(String courseId) {
		try {
			// Deletes by courseId; a course with no download row leaves the table unchanged.
			dao.delete(ElnDownLoadBean.class, WhereBuilder.b("courseId", "=", courseId));
		} catch (DbException e) { 
			e.printStackTrace();
		}
	}
	
	
	public void deleteShowAdBean() {
		try {
			// Removes every ElnShowAdBean row.
			dao.delete(ElnShowAdBean.class);
		} catch (DbException e) { 
			e.printStackTrace();
		}
	}
	/**
	 * Wraps a local list in the same result shape as a server reply: success true, message set,
	 * page number 1.
	 */
	public ElnCallBackResult getCallBackResult(List<?> courses) {
		ElnCallBackResult elnCallBackResult = new ElnCallBackResult();
		elnCallBackResult.message = "成功";
		elnCallBackResult.success = true;
		elnCallBackResult.returnObject.courses = courses;
		elnCallBackResult.returnObject.currPageNum = 1;
		return elnCallBackResult;
	}

	/**
	 * 反射转化
	 */
	public static void fillFieldsFromRow(Object obj, DbModel cursor) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
	InvocationTargetException, InstantiationException {
		// getDeclaredFields returns only this class's own fields, so inherited fields are never
		// filled. Each field is matched to the column of the same name, and its declared type
		// picks the DbModel getter.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			if (TextUtils.isEmpty(fieldName) || "serialVersionUID".equals(fieldName)) {
				continue;
			}
			String type = fields[i].getGenericType().toString();
			fields[i].setAccessible(true);
			
			// Matching is by substring of the type's name: String, int, long, float, boolean or
			// Date. A field whose type contains none of these words keeps the value it was
			// constructed with.
			if(type.contains("String")){
				fields[i].set(obj, cursor.getString(fieldName));
			}
			if(type.contains("int")){
				fields[i].set(obj, cursor.getInt(fieldName));
			}
			if(type.contains("long")){
				LogUtil.e(TAG, fieldName);
				fields[i].set(obj, cursor.getLong(fieldName));
			}
			if(type.contains("float")){
				fields[i].set(obj, cursor.getFloat(fieldName));
			}
			if(type.contains("boolean")){
				fields[i].set(obj, cursor.getBoolean(fieldName));
			}
			if(type.contains("Date")){
				fields[i].set(obj, cursor.getDate(fieldName));
			}
		}
	}
	public ElnCoursePlayBean queryCoursePlayBean(String courseId) {
		ElnCoursePlayBean eln = null;
		try {
			// Null when no play row exists; the four save methods below use that to choose insert
			// or update.
			eln = dao.findFirst(Selector.from(ElnCoursePlayBean.class).where("courseId", "=", courseId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eln;
	}
	
	/**
	 * 保存课件是否播放完
	 * @param bean
	 */
	public void savePlayStatus(ElnCoursePlayBean bean) {
		// The first save inserts the whole bean. After that only learnFinish is written, so
		// progress, evaluation and tip values stored earlier are kept.
		ElnCoursePlayBean eln = queryCoursePlayBean(bean.getCourseId());
		try {
			if (eln == null) {
				dao.save(bean);
			} else {
				dao.update(bean, WhereBuilder.b("courseId", "=", bean.getCourseId()), "learnFinish");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存课件是否评价
	 * @param bean
	 */
	public void saveEvaluateStatus(ElnCoursePlayBean bean) {
		// Same pattern, but an existing row has only hasEvaluate updated.
		ElnCoursePlayBean eln = queryCoursePlayBean(bean.getCourseId());
		try {
			if (eln == null) {
				dao.save(bean);
			} else {
				dao.update(bean, WhereBuilder.b("courseId", "=", bean.getCourseId()), "hasEvaluate");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存课件播放进度
	 * @param bean
	 */
	public void savePlayProgress(ElnCoursePlayBean bean) {
		// Same pattern, but an existing row has only lastPlayProgress updated.
		ElnCoursePlayBean eln = queryCoursePlayBean(bean.getCourseId());
		try {
			if (eln == null) {
				dao.save(bean);
			} else {
				dao.update(bean, WhereBuilder.b("courseId", "=", bean.getCourseId()), "lastPlayProgress");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *如果已学到底，保存是否显示提示
	 * @param bean
	 */
	public void savePlayNoTip(ElnCoursePlayBean bean) {
		// Same pattern, but an existing row has only noTip updated.
		ElnCoursePlayBean eln = queryCoursePlayBean(bean.getCourseId());
		try {
			if (eln == null) {
				dao.save(bean);
			} else {
				dao.update(bean, WhereBuilder.b("courseId", "=", bean.getCourseId()), "noTip");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 课件 网页View大小
	int coursePageWidth; 
	int coursePageHeight;
	/**
	 * Stores the course web view size on the singleton so any caller can read it later; both
	 * values stay 0 until this runs.
	 */
	public void setCoursePageWidthHeight(int coursePageWidth, int coursePageHeight) {
		this.coursePageWidth = coursePageWidth;
		this.coursePageHeight = coursePageHeight;
	}
	
	public int getCoursePageWidth() {
		return coursePageWidth;
	}
	
	public int getCoursePageHeight(){
		return coursePageHeight;
	}
	
	/**
	 * 获取所有的 搜索记录
	 * @return
	 */
	public List<ElnSearchBean> getSearchAll(){
		List<ElnSearchBean> list = new ArrayList<ElnSearchBean>();
		try {
			if (dao.tableIsExist(ElnSearchBean.class)) {
				// orderBy with true is descending, so the newest search comes first.
				Selector selectOperator = Selector.from(ElnSearchBean.class).orderBy("crateTime", true);
				List<ElnSearchBean> selectList = dao.findAll(selectOperator);
				list.addAll(selectList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * 根据关键字查询
	 * @param searchKey
	 * @return
	 */
	public ElnSearchBean querySearchByKey (String searchKey){
		ElnSearchBean elnSearchBean = null;
		try {
			// Exact match on the key; returns null when it is absent or the query fails.
			elnSearchBean = dao.findFirst(Selector.from(ElnSearchBean.class).where("searchKey", "=", searchKey));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return elnSearchBean;
	}
	
	/**
	 * 保存
	 * @param beanSearch
	 */
	public void addSearch (ElnSearchBean beanSearch){
		try {
			// Re-adding a key removes its old row first, so each key appears once and takes the
			// newest position.
			ElnSearchBean elnSearch = querySearchByKey(beanSearch.getSearchKey());
			if (elnSearch != null) {
				dao.delete(ElnSearchBean.class,WhereBuilder.b("searchKey", "=", beanSearch.getSearchKey()));
			}
			dao.save(beanSearch);
			// Keeps at most 30 entries. The 31st save leaves 31 rows, and the oldest one, found
			// first by ascending crateTime, is deleted to bring the count back to 30.
			long count = dao.count(ElnSearchBean.class);
			if(count > 30 ){
				ElnSearchBean oldest = dao.findFirst(Selector.from(ElnSearchBean.class).orderBy("crateTime", false));
				dao.delete(oldest);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	
	
	public void dropSearchBean() {
		try {
			// Drops the whole table rather than its rows; getSearchAll checks tableIsExist and
			// then returns an empty list.
			dao.dropTable(ElnSearchBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取课件详情
	 * @param courseId
	 * @param mContext
	 * @param listner
	 */
	public void getCourseDetails(String courseId,final Activity mContext,final ElnGetCourseListener listner){
		// Builds a GET URL with userId, courseId and imei as query parameters, appending each
		// value as given.
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(ElnUrl.URL_COURSE_DETAIL);
		requestUrl.append("?");
		requestUrl.append("userId");
		requestUrl.append("=");
		requestUrl.append(ElnApplication.userBean.getUserId());
		
		requestUrl.append("&");
		requestUrl.append("courseId");
		requestUrl.append("=");
		requestUrl.append(courseId);

		requestUrl.append("&");
		requestUrl.append("imei");
		requestUrl.append("=");
		requestUrl.append(ElnApplication.ANDROID_IMIE);

		HttpUtils http = new HttpUtils();
		// ElnConnectRequsetCallBack wraps the inner callback together with the activity; the inner
		// methods below handle the reply.
		http.send(HttpRequest.HttpMethod.GET, requestUrl.toString(), new ElnConnectRequsetCallBack(mContext, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtil.d(TAG, "getCourseDetails()-->result: " + result);
				if(!TextUtils.isEmpty(result)){
					ElnCourseBean bean = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only a reply whose success field reads true, in any letter case, is
						// parsed. Otherwise bean stays null and the listener is not called.
						if(jsonObject !=null && "true".equalsIgnoreCase(jsonObject.optString("success"))){
							JSONObject returnObject = jsonObject.optJSONObject("returnObject");
							bean = new ElnCourseBean();
							bean.setType(returnObject.optString("type"));
							bean.setFileName(returnObject.optString("fileName"));
							bean.setContent(returnObject.optString("content"));
							// org.json's optDouble yields NaN and optInt yields 0 for a missing
							// key, so absent numbers arrive as a NaN score or as zero.
							bean.setScore((float)returnObject.optDouble("score"));
							bean.setFileSize(returnObject.optInt("fileSize"));
							bean.setCourseId(returnObject.optString("courseId"));
							bean.setImageURL(returnObject.optString("imageURL"));
							bean.setTitle(returnObject.optString("title"));
							bean.setValid(returnObject.optInt("valid"));
							bean.setCreatetime(returnObject.optInt("createtime"));
							bean.setLearningState(returnObject.optInt("learningState"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(bean != null){
						listner.getCourse(bean);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A request failure shows a toast on the activity, and the listener is not called.
				Toast.makeText(mContext, "数据解析错误", 800).show();
			}

		}));
	}
	

}
