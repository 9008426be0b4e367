/*
 * Stores and reads courses, their download records, playback state and search history through one
 * shared xUtils DbUtils handle. get() returns a single shared instance, and init must hand it the
 * DbUtils first, because the database methods other than getDownStatusBean use dao without a null
 * check. Course lists come either from raw SQL that LEFT JOINs DownLoadBean and maps each row onto
 * a bean by reflection in fillFieldsFromRow, or from plain Selector queries when the DownLoadBean
 * table does not exist yet. Writes are upserts keyed by courseId, and the list savers copy stored
 * fields that the incoming data must not overwrite. Database exceptions are caught and printed
 * inside each method, so failures show up as null, empty or partial results rather than as thrown
 * errors.
 */
package com.tellenia.eln.service;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CallBackResult;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.bean.CourseBeanSearch;
import com.tellenia.eln.bean.CoursePlayBean;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.bean.SearchBean;
import com.tellenia.eln.bean.ShowAdBean;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class CourseService {

	private static final String TAG = CourseService.class.getSimpleName();

	/**
	 * Set by init; null until then, so calling a query before init fails.
	 */
	private DbUtils dao;

	private static CourseService instance;

	/**
	 * Created lazily under the class lock, so concurrent first calls still share one instance; it
	 * does not call init, which the caller must do.
	 */
	public static synchronized CourseService get() {
		if (instance == null) {
			instance = new CourseService();
		}
		return instance;
	}

	public void init(DbUtils dao) {
		this.dao = dao;
	}

	/**
	 * 批量删除课件
	 * 
	 * @param courseIds
	 * @param callback
	 */
	public void deleteCourse(String[] courseIds, Callback callback) {
		// For each id, the download is removed from the queue, the download row is deleted and the
		// course file is removed from disk; a null array throws here.
		for (String courseId : courseIds) {
			// 移除下载队列
			DownLoadCourse.getInstance().removeDownLoad(courseId);
			// 读取数据库课件信息
			CourseBean courseBean = querySingleBeanById(courseId);
			// querySingleBeanById builds its bean before querying, so an id with no row still
			// gives a non-null bean whose fields were never filled.
			if (courseBean != null) {
				// 删除课件下载状态
				deleteDownBean(courseId);

				// 删除缓存目录和课程目录中的课件文件
				String fileName = courseBean.getFileName();
				// With no file name there is nothing on disk to remove, so the loop moves on; the
				// download row is already deleted by this point.
				if (fileName == null) {
					continue;
				}
				// Keeps only the last path segment, so "a/b/x.zip" becomes "x.zip"; a name with no
				// '/' gives lastIndexOf -1, and substring(0) keeps it whole.
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
				// The same name is removed from both the cache and course directories of the
				// signed-in user, the layout that getCacheRoot and getCourseFileRoot also build; a
				// failed delete is ignored.
				String path = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/cache/" + fileName;
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				path = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/course/" + fileName;
				file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				System.out.println("path = " + path);
			}
		}
		// Runs once after the whole array has been processed, including when the array is empty.
		if (callback != null)
			callback.onResult();
	}

	/**
	 * Returns CACHE_FILE_PATH + userId + "/course/", the directory whose files deleteCourse
	 * removes.
	 */
	public String getCourseFileRoot(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(ElnUrl.CACHE_FILE_PATH);
		sb.append(ElnApplication.userBean.getUserId());
		sb.append("/course/");
		return sb.toString();
	}

	/**
	 * Returns CACHE_FILE_PATH + userId + "/cache/", the second directory that deleteCourse clears.
	 */
	public String getCacheRoot(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(ElnUrl.CACHE_FILE_PATH);
		sb.append(ElnApplication.userBean.getUserId());
		sb.append("/cache/");
		return sb.toString();
	}

	/**
	 * Builds the SELECT column list for a join of the given course table with DownLoadBean. Every
	 * name here must be a column of that table and a field of CourseBean, because fillFieldsFromRow maps
	 * the result by field name. The DownLoadBean columns come last and are null for courses with
	 * no download row, since the join is a LEFT JOIN.
	 */
	private String selectColumns(String table) {
		StringBuilder sb = new StringBuilder();
		sb.append(table + ".valid,");
		sb.append(table + ".updateAt,");
		sb.append(table + ".favoriteTime,");
		sb.append(table + ".studyNum,");
		sb.append(table + ".currPageNum,");
		sb.append(table + ".categoryId,");
		sb.append(table + ".score,");
		sb.append(table + ".courseId,");
		sb.append(table + ".type,");
		sb.append(table + ".learningState,");
		sb.append(table + ".createtime,");
		sb.append(table + ".fileSize,");
		sb.append(table + ".content,");
		sb.append(table + ".imageFileName,");
		sb.append(table + ".sections,");
		sb.append(table + ".title,");
		sb.append(table + ".isFavorite,");
		sb.append(table + ".leanringScore,");
		sb.append(table + ".fileName,");
		sb.append(table + ".durationOrPage,");
		sb.append(table + ".courseType,");
		sb.append(table + ".leanringScoreTime,");
		sb.append(table + ".imageURL,");
		sb.append(table + ".courseTypeName,");
		sb.append("DownLoadBean.process,");
		sb.append("DownLoadBean.status,");
		sb.append("DownLoadBean.downLoadStopTime,");
		sb.append("DownLoadBean.downLoadCreateTime");

		return sb.toString();
	}

	/**
	 * Column list for the CourseBean join used by querySingleBeanById and queryAllBeanById.
	 */
	private String selectColumns() {
		return selectColumns("CourseBean");
	}

	/**
	 * The same columns qualified by CourseBeanSearch, for queryAllBeanByIdSearch.
	 */
	private String selectSearchColumns() {
		return selectColumns("CourseBeanSearch");
	}

	/**
	 * 通过课程Id获取课程信息
	 * 
	 * @param courseId
	 * @return
	 */
	public CourseBean queryById(String courseId) {
		// Returns the first CourseBean row with this courseId, or null when there is none or the
		// query fails; the savers use that null to choose insert or update.
		CourseBean bean = null;
		try {
			bean = dao.findFirst(
					Selector.from(CourseBean.class).where("courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 通过课程Id获取课程信息(查询课程)
	 * 
	 * @param courseId
	 * @return
	 */
	public CourseBean queryByIdSearch(String courseId) {
		// Same lookup against the CourseBeanSearch table; null when no row matches.
		CourseBean bean = null;
		try {
			bean = dao.findFirst(
					Selector.from(CourseBeanSearch.class).where("courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return bean;
	}

	public List<String> queryTitleRandom() {
		List<String> titles = new ArrayList<String>();
		try {
			long count = dao.count(CourseBean.class);
			// offset is uniform in [0, count).
			int offset = (int) (Math.random() * count);
			// Near the end the window is moved back 5 so that up to 5 titles come back: with 20
			// rows an offset of 17 becomes 12 and returns rows 12 to 16, while 14 is kept and
			// returns rows 14 to 18.
			if (offset >= count - 5) {
				offset -= 5;
			}
			List<DbModel> dbModel = dao.findDbModelAll(Selector
					.from(CourseBean.class).select("title").limit(5)
					.offset(offset));

			// No ORDER BY is given, so titles come in whatever order the table yields from that
			// offset.
			for (DbModel model : dbModel) {
				String title = model.getString("title");
				titles.add(title);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return titles;
	}

	/**
	 * 获取课程下载过后的全部信息
	 * 
	 * @param courseId
	 * @return
	 */
	public CourseBean querySingleBeanById(String courseId) {
		CourseBean bean = null;
		try {
			StringBuilder sb = new StringBuilder();

			String queryDate = selectColumns();

			sb.append("SELECT " + queryDate);
			sb.append(" FROM CourseBean");
			sb.append(" LEFT JOIN DownLoadBean");
			sb.append(" ON CourseBean.courseId=DownLoadBean.courseId");
			// courseId is bound as an argument here, unlike the clauses that the list queries
			// append.
			sb.append(" WHERE CourseBean.courseId=?");

			// Created before the query, so the method returns a non-null bean even when no row
			// matches or the query throws; in those cases its fields keep their constructed
			// values, and an error during filling leaves the bean partly filled.
			bean = new CourseBean();

			SqlInfo sqlInfo = new SqlInfo(sb.toString(), courseId);
			// The LEFT JOIN gives one row per matching download record, and only the first row is
			// used.
			DbModel dbModel = dao.findDbModelFirst(sqlInfo);
			if (dbModel != null) {
				fillFieldsFromRow(bean, dbModel);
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

		return bean;
	}

	/**
	 * builderSql is appended verbatim after the join text, which ends in a space, so callers pass
	 * text that starts with WHERE or ORDER BY plus any LIMIT. Nothing in it is bound, so quoted
	 * values must be escaped by the caller, as the list queries do with categoryId.
	 */
	public List<CourseBean> queryAllBeanById(String builderSql) {

		List<CourseBean> bean = new ArrayList<CourseBean>();
		try {

			StringBuilder sb = new StringBuilder();

			String queryDate = selectColumns();
			sb.append("SELECT " + queryDate);
			sb.append(" FROM CourseBean");
			sb.append(" left JOIN DownLoadBean");
			sb.append(" ON CourseBean.courseId=DownLoadBean.courseId ");
			if (!TextUtils.isEmpty(builderSql)) {
				sb.append(builderSql);
			}

			// No bind arguments are given, because every variable part is already inside
			// builderSql.
			SqlInfo sqlInfo = new SqlInfo(sb.toString(), null);
			List<DbModel> dbModelAll = dao.findDbModelAll(sqlInfo);

			// An exception stops this loop, and the beans gathered up to that point are returned.
			for (DbModel dbModel : dbModelAll) {
				CourseBean tmepBean = new CourseBean();
				if (dbModel != null) {
					fillFieldsFromRow(tmepBean, dbModel);
				}
				bean.add(tmepBean);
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

		return bean;
	}

	/**
	 * Works like queryAllBeanById against CourseBeanSearch, but each row fills a plain CourseBean,
	 * so only fields declared on CourseBean itself are set.
	 */
	public List<CourseBean> queryAllBeanByIdSearch(String builderSql) {

		List<CourseBean> bean = new ArrayList<CourseBean>();
		try {

			StringBuilder sb = new StringBuilder();

			String queryDate = selectSearchColumns();
			sb.append("SELECT " + queryDate);
			sb.append(" FROM CourseBeanSearch");
			sb.append(" left JOIN DownLoadBean");
			sb.append(" ON CourseBeanSearch.courseId=DownLoadBean.courseId ");
			if (!TextUtils.isEmpty(builderSql)) {
				sb.append(builderSql);
			}

			SqlInfo sqlInfo = new SqlInfo(sb.toString(), null);
			List<DbModel> dbModelAll = dao.findDbModelAll(sqlInfo);

			for (DbModel dbModel : dbModelAll) {
				CourseBean tmepBean = new CourseBean();
				if (dbModel != null) {
					fillFieldsFromRow(tmepBean, dbModel);
				}
				bean.add(tmepBean);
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

		return bean;
	}

	/**
	 * Description: 获取课程item 的数据
	 */
	public DownLoadBean queryDownLoadBeanById(String courseId) {
		// First download row for the course, or null; saveDownBean uses the null to decide whether
		// to stamp a creation time.
		DownLoadBean bean = null;
		try {
			bean = dao.findFirst(Selector.from(DownLoadBean.class).where(
					"courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return bean;
	}

	/**
	 * Description: 获取item的下载状态
	 */
	public DownLoadBean queryDownLoadStatusBeanById(String courseId, int status) {
		// Non-null only when a download row for the course has exactly this status, so a caller
		// can test one state with a single query.
		DownLoadBean bean = null;
		try {
			bean = dao.findFirst(Selector.from(DownLoadBean.class)
					.where("courseId", "=", courseId).and("status", "=", status));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return bean;
	}

	public List<CourseBean> queryAllSearch() {
		List<CourseBean> beans = new ArrayList<CourseBean>();

		try {
			// The join needs the DownLoadBean table; without it the search table is read alone,
			// and its rows carry no download fields.
			if (dao.tableIsExist(DownLoadBean.class)) {
				List<CourseBean> queryAllBeanById = queryAllBeanByIdSearch(null);
				beans.addAll(queryAllBeanById);
			} else {
				Selector selector = Selector.from(CourseBeanSearch.class);
				List<CourseBeanSearch> bean = dao.findAll(selector);
				// CourseBeanSearch rows are added to a CourseBean list, so CourseBeanSearch is a
				// CourseBean subtype; the joined branch yields plain CourseBean objects instead.
				beans.addAll(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/***
	 * ORDER BY studyPlanCreateTime DESC, createtime DESC
	 * 
	 * @param categoryId
	 * @param offset
	 * @param limit
	 * @return
	 */
	public List<CourseBean> queryAll(String categoryId, int offset, int limit) {
		List<CourseBean> beans = new ArrayList<CourseBean>();

		try {
			if (dao.tableIsExist(DownLoadBean.class)) {

				StringBuilder sb = new StringBuilder();

				// An empty value, null or the literal text "null" all mean no category filter.
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					sb.append("WHERE CourseBean.categoryId = '");
					// Doubling single quotes keeps the SQL literal intact: a'b is written as
					// 'a''b'.
					sb.append(categoryId.replace("'", "''"));
					sb.append("'");
				}

				// studyPlanCreateTime sorts the rows but is not in selectColumns, so beans from
				// this branch get the getter's missing-column default for that field.
				sb.append("ORDER BY CourseBean.studyPlanCreateTime DESC,CourseBean.createtime DESC ");
				// Paging example: a limit of 20 with an offset of 40 returns the third page of 20.
				sb.append("LIMIT " + limit);
				sb.append(" OFFSET " + offset);
				List<CourseBean> queryAllBeanById = queryAllBeanById(sb
						.toString());
				beans.addAll(queryAllBeanById);
			} else {
				// Without DownLoadBean the same filter and order go through Selector, where
				// orderBy(column, true) means descending.
				Selector selector = Selector.from(CourseBean.class);
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					selector = selector.where("categoryId", "=", categoryId);
				}
				selector = selector.orderBy("studyPlanCreateTime", true)
						.orderBy("createtime", true).limit(limit).offset(offset);
				List<CourseBean> bean = dao.findAll(selector);
				beans.addAll(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/***
	 * WHERE learningState <> 2 AND courseStatus = 'ACTIVE'
	 * ORDER BY studyPlanCreateTime DESC, createtime DESC
	 * 
	 * @param categoryId
	 * @param offset
	 * @param limit
	 * @return
	 */
	public List<CourseBean> queryNoLearnedList(String categoryId, int offset,
											   int limit) {
		List<CourseBean> beans = new ArrayList<CourseBean>();

		try {
			if (dao.tableIsExist(DownLoadBean.class)) {

				StringBuilder sb = new StringBuilder();
				// Keeps rows whose learningState is not 2 and whose courseStatus is ACTIVE;
				// courseStatus is also absent from the selected columns.
				sb.append("WHERE CourseBean.learningState <>2 ");
				sb.append("AND CourseBean.courseStatus = 'ACTIVE'");

				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					sb.append("AND CourseBean.categoryId = '");
					sb.append(categoryId.replace("'", "''"));
					sb.append("'");
				}

				sb.append("ORDER BY CourseBean.studyPlanCreateTime DESC,CourseBean.createtime DESC ");
				sb.append("LIMIT " + limit);
				sb.append(" OFFSET " + offset);
				List<CourseBean> queryAllBeanById = queryAllBeanById(sb
						.toString());
				beans.addAll(queryAllBeanById);
			} else {
				// Selector version of the same two conditions, used when the download table is
				// missing.
				Selector selector = Selector.from(CourseBean.class)
						.where("learningState", "!=", 2)
						.and("courseStatus", "==", "ACTIVE");

				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					selector = selector.and("categoryId", "=", categoryId);
				}

				selector = selector.orderBy("studyPlanCreateTime", true)
						.orderBy("createtime", true).limit(limit).offset(offset);
				List<CourseBean> bean = dao.findAll(selector);
				beans.addAll(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/*
	 * WHERE learningState = 2 ORDER BY leanringScoreTime DESC
	 */
	public List<CourseBean> queryLearnedList(String categoryId, int offset,
											 int limit) {
		List<CourseBean> beans = new ArrayList<CourseBean>();

		try {
			if (dao.tableIsExist(DownLoadBean.class)) {

				StringBuilder sb = new StringBuilder();
				// Only learningState 2, ordered by leanringScoreTime with the newest first.
				sb.append("WHERE CourseBean.learningState =2 ");

				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					sb.append("AND CourseBean.categoryId = '");
					sb.append(categoryId.replace("'", "''"));
					sb.append("'");
				}

				sb.append("ORDER BY CourseBean.leanringScoreTime DESC ");
				sb.append("LIMIT " + limit);
				sb.append(" OFFSET " + offset);
				List<CourseBean> queryAllBeanById = queryAllBeanById(sb
						.toString());
				beans.addAll(queryAllBeanById);
			} else {
				Selector selector = Selector.from(CourseBean.class).where(
						"learningState", "=", 2);
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					selector = selector.and("categoryId", "=", categoryId);
				}

				selector = selector.orderBy("leanringScoreTime", true)
						.limit(limit).offset(offset);
				List<CourseBean> bean = dao.findAll(selector);
				beans.addAll(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/*
	 * SELECT * FROM CourseBean WHERE isFavorite =1 ORDER BY favoriteTime DESC
	 */
	public List<CourseBean> queryCollectList(String categoryId, int offset,
											 int limit) {
		List<CourseBean> beans = new ArrayList<CourseBean>();

		try {
			if (dao.tableIsExist(DownLoadBean.class)) {

				StringBuilder sb = new StringBuilder();
				// Only rows with isFavorite 1, ordered by favoriteTime with the newest first.
				sb.append("WHERE CourseBean.isFavorite =1 ");
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					sb.append("AND CourseBean.categoryId = '");
					sb.append(categoryId.replace("'", "''"));
					sb.append("'");
				}

				sb.append("ORDER BY CourseBean.favoriteTime DESC ");
				sb.append("LIMIT " + limit);
				sb.append(" OFFSET " + offset);
				List<CourseBean> queryAllBeanById = queryAllBeanById(sb
						.toString());
				beans.addAll(queryAllBeanById);
			} else {
				Selector selector = Selector.from(CourseBean.class).where(
						"isFavorite", "=", 1);
				if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("null")) {
					selector = selector.and("categoryId", "=", categoryId);
				}

				selector = selector.orderBy("favoriteTime", true).limit(limit)
						.offset(offset);
				List<CourseBean> bean = dao.findAll(selector);
				beans.addAll(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Upserts each bean by courseId. dao.update with no column list writes every column, so stored
	 * values that the incoming bean must not change are copied onto it first; the incoming beans
	 * are modified in place.
	 */
	public void saveAll(List<CourseBean> beanList) {

		// Each bean has its own try, so one failure skips only that course.
		for (CourseBean bean : beanList) {
			try {
				CourseBean findFirst = queryById(bean.getCourseId());
				if (findFirst == null) {
					dao.save(bean);
				} else {

					// A stored Learned state is never downgraded: if the row was already Learned,
					// the incoming bean is set to Learned whatever it says.
					if (findFirst.getLearningState() == CourseBean.LearningStatus.Learned.key) {
						bean.setLearningState(CourseBean.LearningStatus.Learned.key);
					}
					// Keeps the stored learned time and favorite time; studyPlanCreateTime is
					// taken from the incoming bean.
					bean.setLeanringScoreTime(findFirst.getLeanringScoreTime());
					bean.setFavoriteTime(findFirst.getFavoriteTime());
					dao.update(
							bean,
							WhereBuilder.b("courseId", "=", bean.getCourseId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the search table's contents by deleting all rows and then saving the new list. One
	 * try covers the loop, so a failed save keeps the rows saved before it and skips the rest.
	 */
	public void saveCourseBeanSearchSAll(List<CourseBeanSearch> beanList) {

		try {
			if (dao.tableIsExist(CourseBeanSearch.class)) {
				dao.deleteAll(CourseBeanSearch.class);
			}
			for (CourseBeanSearch bean : beanList) {

				dao.save(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same upsert as saveAll, but here favoriteTime comes from the incoming list, while
	 * studyPlanCreateTime and leanringScoreTime are kept from the stored row.
	 */
	public void saveFavoriteList(List<CourseBean> beanList) {

		for (CourseBean bean : beanList) {
			try {
				CourseBean findFirst = queryById(bean.getCourseId());
				if (findFirst == null) {
					dao.save(bean);
				} else {
					if (findFirst.getLearningState() == CourseBean.LearningStatus.Learned.key) {
						bean.setLearningState(CourseBean.LearningStatus.Learned.key);
					}
					bean.setStudyPlanCreateTime(findFirst
							.getStudyPlanCreateTime());
					bean.setLeanringScoreTime(findFirst.getLeanringScoreTime());
					dao.update(
							bean,
							WhereBuilder.b("courseId", "=", bean.getCourseId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same upsert pattern; leanringScoreTime comes from the incoming list, while
	 * studyPlanCreateTime and favoriteTime are kept from the stored row.
	 */
	public void saveLearnedList(List<CourseBean> beanList) {

		for (CourseBean bean : beanList) {
			try {
				CourseBean findFirst = queryById(bean.getCourseId());
				if (findFirst == null) {
					dao.save(bean);
				} else {
					if (findFirst.getLearningState() == CourseBean.LearningStatus.Learned.key) {
						bean.setLearningState(CourseBean.LearningStatus.Learned.key);
					}
					bean.setStudyPlanCreateTime(findFirst
							.getStudyPlanCreateTime());
					bean.setFavoriteTime(findFirst.getFavoriteTime());
					dao.update(
							bean,
							WhereBuilder.b("courseId", "=", bean.getCourseId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries over the same stored fields as saveAll: learned state, leanringScoreTime and
	 * favoriteTime.
	 */
	public void saveNoLearnList(List<CourseBean> beanList) {

		for (CourseBean bean : beanList) {
			try {
				CourseBean findFirst = queryById(bean.getCourseId());
				if (findFirst == null) {
					dao.save(bean);
				} else {
					if (findFirst.getLearningState() == CourseBean.LearningStatus.Learned.key) {
						bean.setLearningState(CourseBean.LearningStatus.Learned.key);
					}
					bean.setLeanringScoreTime(findFirst.getLeanringScoreTime());
					bean.setFavoriteTime(findFirst.getFavoriteTime());
					dao.update(
							bean,
							WhereBuilder.b("courseId", "=", bean.getCourseId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plain upsert by courseId with no fields carried over, so an update overwrites every column,
	 * Learned state included.
	 */
	public void save(CourseBean bean) {
		try {
			CourseBean findFirst = queryById(bean.getCourseId());
			if (findFirst == null) {
				dao.save(bean);
			} else {
				dao.update(bean, WhereBuilder.b("courseId", "=", bean.getCourseId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called by deleteCourse once all ids have been processed.
	 */
	public interface Callback {
		public void onResult();
	}

	/**
	 * Description: 更新课件学习状态
	 */
	public void updateLearnStatus(CourseBean bean) {
		// Writes only learningState and leanringScoreTime; every other stored column is left as it
		// is.
		try {
			dao.update(bean,
					WhereBuilder.b("courseId", "=", bean.getCourseId()),
					"learningState", "leanringScoreTime");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description: 更新课件收藏状态
	 */
	public void updateFavorityStatus(CourseBean bean) {
		try {
			// Writes only isFavorite; favoriteTime is not updated here.
			dao.update(bean,
					WhereBuilder.b("courseId", "=", bean.getCourseId()),
					"isFavorite");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description: 单独更新课件的imageFileName
	 */
	public void updateImageFileName(CourseBean bean) {
		try {
			dao.update(bean,
					WhereBuilder.b("courseId", "=", bean.getCourseId()),
					"imageFileName");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads just the imageFileName column; null when the course has no row or the query fails.
	 */
	public String queryImageFileNameById(String courseId) {

		String imageFilePath = null;

		try {

			DbModel findDbModelFirst = dao.findDbModelFirst(Selector
					.from(CourseBean.class).where("courseId", "=", courseId)
					.select("imageFileName"));

			if (findDbModelFirst != null) {
				imageFilePath = findDbModelFirst.getString("imageFileName");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return imageFilePath;

	}

	/**
	 * where is appended to the SELECT verbatim and must start with a space, as in the callers
	 * below. Without a CourseBean table the query falls back to SELECT * on DownLoadBean alone,
	 * and fillFieldsFromRow still maps the columns by field name.
	 */
	public List<DownLoadBean> getLoadModulList(String where) {

		LogUtil.d(TAG, "start:getLoadingModulList");
		List<DownLoadBean> beans = new ArrayList<DownLoadBean>();
		try {
			// Returns an empty list when there is no download table; if the existence check itself
			// throws, the method still goes on to query.
			if (!dao.tableIsExist(DownLoadBean.class)) {
				return beans;
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		try {
			StringBuilder sb = new StringBuilder();
			// Every selected column is qualified by DownLoadBean, so the LEFT JOIN keeps every
			// download row and adds no CourseBean values, though it repeats a row when several
			// CourseBean rows share its courseId.
			sb.append("DownLoadBean.courseId,")
					.append("DownLoadBean.downLoadCreateTime,")
					.append("DownLoadBean.downLoadStopTime,")
					.append("DownLoadBean.process,")
					.append("DownLoadBean.status,").append("DownLoadBean.title,")
					.append("DownLoadBean.fileSize,")
					.append("DownLoadBean.imageURL,")
					.append("DownLoadBean.imageFileName");

			String sqlText = "";

			if (dao.tableIsExist(CourseBean.class)) {

				sqlText = "SELECT " + sb.toString()
						+ " FROM DownLoadBean LEFT JOIN CourseBean ON "
						+ "CourseBean.courseId=DownLoadBean.courseId";

			} else {
				sqlText = "SELECT * FROM DownLoadBean";
			}
			// The callers' clauses name only DownLoadBean columns, so they are valid in both the
			// joined and the SELECT * form.
			sqlText += where;

			SqlInfo sqlInfo = new SqlInfo(sqlText, null);

			List<DbModel> dbModelAll = dao.findDbModelAll(sqlInfo);

			// Each row fills DownLoadBean's declared fields; fields without a selected column get
			// the getter's default.
			for (DbModel dbModel : dbModelAll) {
				DownLoadBean tempBean = new DownLoadBean();

				if (dbModel != null) {
					fillFieldsFromRow(tempBean, dbModel);
				}
				beans.add(tempBean);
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
		return beans;

	}

	/**
	 * Description: 获取下载队列的课件
	 */
	public List<DownLoadBean> getLoadingModulList() {
		LogUtil.d(TAG, "start:getLoadingModulList");
		// Rows in the Downloading, Pause, Failed or Normal state, oldest queued first;
		// saveDownBean keeps downLoadCreateTime fixed, so this order stays stable.
		String where = " WHERE DownLoadBean.status=" + CourseBean.Status.Downloading.status
				+ " OR DownLoadBean.status=" + CourseBean.Status.Pause.status
				+ " OR DownLoadBean.status=" + CourseBean.Status.Failed.status
				+ " OR DownLoadBean.status=" + CourseBean.Status.Normal.status
				+ " ORDER BY DownLoadBean.downLoadCreateTime ASC";

		LogUtil.d(TAG, "stop:getLoadingModulList");
		return getLoadModulList(where);
	}

	/**
	 * Description: 获取下载过后的课件
	 */
	public List<DownLoadBean> getLoadedModulList() {
		// 已经下载完成的按下载完成时间排序显示
		String where = " WHERE DownLoadBean.status=" + CourseBean.Status.Success.status
				+ " ORDER BY DownLoadBean.downLoadStopTime ASC";
		// Finished downloads only, the earliest finished first.
		LogUtil.d(TAG, "stop:getLoadedModulList");
		return getLoadModulList(where);
	}

	/**
	 * Description: 保存下载的信息
	 */
	public void saveDownBean(DownLoadBean bean) {
		LogUtil.d(TAG, "start:saveDownBean-->" + bean.getStatus());
		try {
			DownLoadBean findFirst = queryDownLoadBeanById(bean.getCourseId());
			if (findFirst == null) {
				// A new row is stamped with the current time in milliseconds, which
				// getLoadingModulList sorts on.
				bean.setDownLoadCreateTime(System.currentTimeMillis());
				dao.save(bean);
			} else {
				// Updates keep the first creation time, so a course's place in the queue does not
				// move when its status or progress changes.
				bean.setDownLoadCreateTime(findFirst.getDownLoadCreateTime());
				dao.update(bean,
						WhereBuilder.b("courseId", "=", bean.getCourseId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "stop:saveDownBean-->error:" + e.toString());
		}
		LogUtil.d(TAG, "stop:saveDownBean");
	}

	/**
	 * Description: 将下载中或下载失败的状态改为暂停
	 */
	public void chageDwonStatus() {
		try {
			// Rows that are Downloading or Failed become Pause; each one is rewritten in full from
			// the values just read, so only status changes.
			List<DownLoadBean> findAll = dao
					.findAll(Selector
							.from(DownLoadBean.class)
							.where("status", "=", CourseBean.Status.Downloading.status)
							.or("status", "=", CourseBean.Status.Failed.status));
			if (findAll != null) {
				for (DownLoadBean downLoadBean : findAll) {
					downLoadBean.setStatus(CourseBean.Status.Pause.status);
					dao.update(downLoadBean, WhereBuilder.b("courseId", "=",
							downLoadBean.getCourseId()));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description: 按下载状态获取下载信息
	 */
	public List<DownLoadBean> getDownStatusBean(int... status) {

		// The first status opens the WHERE and the rest are ORed, so (Downloading, Failed) gives
		// status=Downloading OR status=Failed. With no arguments there is no WHERE and every
		// download row is returned.
		Selector selector = Selector.from(DownLoadBean.class);

		for (int i = 0; i < status.length; i++) {
			if (i == 0) {
				selector = selector.where("status", "=", status[0]);
			} else {
				selector = selector.or("status", "=", status[i]);
			}
		}

		List<DownLoadBean> list = new ArrayList<DownLoadBean>();
		try {
			// The only dao null check in the class: before init, this returns an empty list
			// instead of failing.
			if (dao != null) {
				List<DownLoadBean> findAll = dao.findAll(selector);
				if (findAll != null) {
					list.addAll(findAll);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Description: 删除课件下载状态
	 */
	public void deleteDownBean(String courseId) {
		try {
			// Removes every download row with this courseId.
			dao.delete(DownLoadBean.class,
					WhereBuilder.b("courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description: 删除广告中数据
	 */
	public void deleteShowAdBean() {
		try {
			dao.delete(ShowAdBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returnObject is used directly, so CallBackResult must already create it; the result reports
	 * success with the list as page 1.
	 */
	public CallBackResult getCallBackResult(List<?> list) {
		CallBackResult result = new CallBackResult();
		result.message = "成功";
		result.success = true;
		result.returnObject.courses = list;
		result.returnObject.currPageNum = 1;
		return result;
	}

	/**
	 * Description: 通过反射机制自动赋值bean属性
	 */
	public static void fillFieldsFromRow(Object obj, DbModel dbModel)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, InstantiationException {

		// Copies each declared field of obj from the column of the same name in dbModel, choosing
		// the getter from the field's generic type text. A field with no matching column in the
		// SELECT list still gets the getter's default for a missing column, so the column aliases
		// in selectColumns must match the field names.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; ++i) {
			String name = fields[i].getName();
			// Only serialVersionUID is skipped; every other declared field, static ones included,
			// is assigned.
			if (!TextUtils.isEmpty(name) && !"serialVersionUID".equals(name)) {
				// Primitive types print as their keyword, such as "int", and classes as "class
				// java.lang.String". The checks below match substrings, so boxed Integer, Long,
				// Float and Boolean match none of them and are left unset.
				String type = fields[i].getGenericType().toString();
				// Lets set reach private fields, which would otherwise throw
				// IllegalAccessException.
				fields[i].setAccessible(true);

				if (type.contains("String")) {
					fields[i].set(obj, dbModel.getString(name));
				}

				if (type.contains("int")) {
					fields[i].set(obj, dbModel.getInt(name));
				}

				if (type.contains("long")) {
					// Logs the name of each long field at error level, once per row filled.
					LogUtil.e(TAG, name);
					fields[i].set(obj, dbModel.getLong(name));
				}

				if (type.contains("float")) {
					fields[i].set(obj, dbModel.getFloat(name));
				}

				if (type.contains("boolean")) {
					fields[i].set(obj, dbModel.getBoolean(name));
				}

				if (type.contains("Date")) {
					fields[i].set(obj, dbModel.getDate(name));
				}
			}

		}
	}

	/**
	 * Description: 获取播放课程的当前数据
	 */
	public CoursePlayBean queryCoursePlayBean(String courseId) {

		// First play record for the course, or null when there is none or the query fails.
		CoursePlayBean bean = null;
		try {
			bean = dao.findFirst(Selector.from(CoursePlayBean.class).where(
					"courseId", "=", courseId));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	/**
	 * Description: 保存判断是否曾经到最后一页了
	 */
	public void savePlayStatus(CoursePlayBean bean) {
		// The lookup and getCourseId run outside the try, so a null bean throws to the caller;
		// queryCoursePlayBean handles its own errors.
		CoursePlayBean queryCoursePlayBean = queryCoursePlayBean(bean
				.getCourseId());
		try {

			if (queryCoursePlayBean == null) {

				dao.save(bean);
			} else {

				// An update writes only learnFinish and leaves hasEvaluate, lastPlayProgress and
				// noTip as stored; a first save inserts the whole bean.
				dao.update(bean,
						WhereBuilder.b("courseId", "=", bean.getCourseId()),
						"learnFinish");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Description: 保存是否评价
	 */
	public void saveEvaluateStatus(CoursePlayBean bean) {
		CoursePlayBean queryCoursePlayBean = queryCoursePlayBean(bean
				.getCourseId());
		try {

			if (queryCoursePlayBean == null) {

				dao.save(bean);
			} else {

				// An update writes only hasEvaluate; with no row yet, the whole bean is inserted.
				dao.update(bean,
						WhereBuilder.b("courseId", "=", bean.getCourseId()),
						"hasEvaluate");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Description: 保存上次播放进度
	 */
	public void savePlayProgress(CoursePlayBean bean) {
		CoursePlayBean queryCoursePlayBean = queryCoursePlayBean(bean
				.getCourseId());
		try {

			if (queryCoursePlayBean == null) {

				dao.save(bean);
			} else {

				// An update writes only lastPlayProgress; with no row yet, the whole bean is
				// inserted.
				dao.update(bean,
						WhereBuilder.b("courseId", "=", bean.getCourseId()),
						"lastPlayProgress");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void savePlayNoTip(CoursePlayBean bean) {
		CoursePlayBean queryCoursePlayBean = queryCoursePlayBean(bean
				.getCourseId());

		try {
			if (queryCoursePlayBean == null) {

				dao.save(bean);
			} else {

				// An update writes only noTip; with no row yet, the whole bean is inserted.
				dao.update(bean,
						WhereBuilder.b("courseId", "=", bean.getCourseId()),
						"noTip");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Package-private size holders that stay 0 until setCoursePageWidthHeight runs; they are
	 * shared through the singleton, not stored in the database.
	 */
	int coursePageWidth, coursePageHeight;

	/**
	 * 设置课程展示页宽度和高度
	 * 
	 * @param coursePageWidth
	 * @param coursePageHeight
	 */
	public void setCoursePageWidthHeight(int coursePageWidth, int coursePageHeight) {
		this.coursePageWidth = coursePageWidth;
		this.coursePageHeight = coursePageHeight;
	}

	public int getCoursePageWidth() {
		return coursePageWidth;
	}

	public int getCoursePageHeight() {
		return coursePageHeight;
	}

	// //////////////////////////////搜索框////////////////////////////////

	/**
	 * 获取所有搜索记录
	 * 
	 * @return
	 */
	public List<SearchBean> getSearchAll() {
		List<SearchBean> beans = new ArrayList<SearchBean>();

		try {
			// A missing table gives an empty list; otherwise rows come newest crateTime first.
			if (dao.tableIsExist(SearchBean.class)) {
				Selector selector = Selector.from(SearchBean.class).orderBy(
						"crateTime", true);
				List<SearchBean> bean = dao.findAll(selector);
				beans.addAll(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	public SearchBean querySearchByKey(String key) {
		SearchBean bean = null;
		try {
			// First record with this exact key, or null.
			bean = dao.findFirst(Selector.from(SearchBean.class).where(
					"searchKey", "=", key));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return bean;
	}

	public void addSearch(SearchBean bean) {

		try {

			// Deleting any row with the same key before saving moves that search to the newest
			// position instead of storing a duplicate.
			SearchBean querySearchByKey = querySearchByKey(bean.getSearchKey());

			if (querySearchByKey != null) {
				dao.delete(SearchBean.class,
						WhereBuilder.b("searchKey", "=", bean.getSearchKey()));
			}

			dao.save(bean);

			long count = dao.count(SearchBean.class);

			// History is capped at 30: with 30 entries, a new key makes 31, and the first row by
			// ascending crateTime, the oldest, is removed to get back to 30. Only one row is
			// removed per call.
			if (count > 30) {
				SearchBean findFirst = dao
						.findFirst(Selector.from(SearchBean.class).orderBy(
								"crateTime", false));

				dao.delete(findFirst);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public void dropSearchBean() {
		try {
			// Drops the whole table; getSearchAll then returns an empty list because its existence
			// check fails.
			dao.dropTable(SearchBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
