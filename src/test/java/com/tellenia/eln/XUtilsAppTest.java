/*
 * Exercises the app's database and download helpers under Robolectric against the stub server.
 * Course rows are saved, updated by courseId, favourited and deleted through ElnDBCourseUtil. A
 * version-1 user database is upgraded at login, and the API cache is written after the user id
 * changes. A course file stopped part way is resumed to its full length. Each test resets the stub
 * server, and the tests log in because the helpers work on the logged-in user's database.
 */
package com.tellenia.eln;

import static com.tellenia.eln.AppTestSupport.jumpActivity;
import static com.tellenia.eln.AppTestSupport.login;
import static com.tellenia.eln.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBApiUtil;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import server.ElnServerStub;

/** The xUtils stand-in as the app uses it: tables, requests wrapped by ElnConnectRequsetCallBack, downloads. */
@RunWith(RobolectricTestRunner.class)
public class XUtilsAppTest {

	@Before
	public void seed() {
		AppTestSupport.server();
		ElnServerStub.reset();
	}

	/**
	 * Every course is in category c09 with ACTIVE status, so the category queries below can find
	 * each one.
	 */
	private static ElnCourseBean course(String id, String title) {
		ElnCourseBean bean = new ElnCourseBean();
		bean.setCourseId(id);
		bean.setTitle(title);
		bean.setCategoryId("c09");
		bean.setCourseStatus("ACTIVE");
		return bean;
	}

	@Test
	public void courseBeanIsSavedFoundAndUpdatedThroughElnDBCourseUtil() {
		login(jumpActivity(), "10001", "123456");
		ElnDBCourseUtil db = ElnDBCourseUtil.get();
		db.save(course("x2", "其他"));
		ElnCourseBean bean = course("x1", "旧标题");
		db.save(bean);
		db.save(course("x1", "新标题")); // found by courseId, so updated WHERE courseId = x1 only
		List<String> titles = new ArrayList<>();
		for (ElnCourseBean c : db.queryAll("c09", 0, 20)) {
			titles.add(c.getTitle());
		}
		// Compared as sets because the order of queryAll isn't asserted; x1 appears once with the
		// new title, so the third save updated rather than inserted.
		assertEquals(new HashSet<>(Arrays.asList("新标题", "其他")), new HashSet<>(titles));
		bean.setIsFavorite(1);
		db.updateFavorityStatus(bean); // writes isFavorite only, the new title stays
		List<ElnCourseBean> favourites = db.queryCollectList("c09", 0, 20);
		assertEquals(1, favourites.size());
		assertEquals("新标题", favourites.get(0).getTitle());
		// Only x1 is removed; x2 stays readable.
		db.delectCourseForId("x1");
		assertNull(db.queryById("x1"));
		assertEquals("其他", db.queryById("x2").getTitle());
	}

	@Test
	public void loginUpgradesAVersion1DatabaseByDroppingCourseAndDownloadTables() {
		Context context = RuntimeEnvironment.getApplication();
		// Prepares the database that logging in as 10003 opens, at version 1, with one row in each
		// of three tables.
		SQLiteDatabase old = context.openOrCreateDatabase("tellenia_u1003", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE CourseBean (id INTEGER PRIMARY KEY AUTOINCREMENT, courseId TEXT, title TEXT)");
		old.execSQL("INSERT INTO CourseBean (courseId, title) VALUES ('v1', 'old')");
		old.execSQL("CREATE TABLE DownLoadBean (id INTEGER PRIMARY KEY AUTOINCREMENT, courseId TEXT, status INTEGER)");
		old.execSQL("INSERT INTO DownLoadBean (courseId, status) VALUES ('v1', 5)");
		old.execSQL("CREATE TABLE ApiBean (id INTEGER PRIMARY KEY AUTOINCREMENT, \"key\" TEXT, json TEXT)");
		old.execSQL("INSERT INTO ApiBean (\"key\", json) VALUES ('k1', '{}')");
		old.setVersion(1);
		old.close();
		// Login opens this database and upgrades it, which drops the course and download rows but
		// keeps ApiBean.
		login(jumpActivity(), "10003", "qwe789");
		assertNull(ElnDBCourseUtil.get().queryById("v1"));
		assertNull(ElnDBCourseUtil.get().queryDownLoadBeanById("v1"));
		assertEquals("{}", ElnDBApiUtil.get().getByKey("k1").getJson()); // other tables are kept
	}

	@Test
	public void apiCacheIsSavedToTheCurrentUsersDatabase() {
		login(jumpActivity(), "10001", "123456");
		Context context = RuntimeEnvironment.getApplication();
		ElnDBApiUtil.get().save(context, "k2", "{\"a\":1}");
		ElnApplication.userBean.setUserId("u1003"); // the held handle is still u1001's
		ElnDBApiUtil.get().save(context, "k2", "{\"b\":2}");
		// The read after the user id change must return the second value, so save and getByKey
		// have to agree on which database the new id maps to.
		assertEquals("{\"b\":2}", ElnDBApiUtil.get().getByKey("k2").getJson());
	}

	@Test
	public void courseDownloadResumesIntoItsFileAndIsRecordedAsDone() throws Exception {
		login(jumpActivity(), "10001", "123456");
		// The same bytes the stub server serves at files/course.pdf.
		byte[] served = Files.readAllBytes(new File("stubs/server/files/course.pdf").toPath());
		File target = new File(ElnUrl.CACHE_FILE_PATH + "u1001/cache/course.pdf");
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), Arrays.copyOf(served, 100)); // a download stopped after 100 bytes
		ElnDownLoadBean bean = new ElnDownLoadBean();
		bean.setCourseId("2003");
		ElnDownLoadCourse.getInstance().downLoadStart(ElnUrl.ELN_URL + "files/course.pdf", "course.pdf", target.getPath(), true,
				false, served.length, bean);
		// A Success status row for course 2003 appears only once the download completes, so the
		// test waits for it.
		assertTrue(waitFor(() -> ElnDBCourseUtil.get().queryDownLoadStatusBeanById("2003", ElnCourseBean.Status.Success.status) != null));
		// The file must equal the served bytes exactly: the first 100 bytes are kept and only the
		// rest is appended.
		assertArrayEquals(served, Files.readAllBytes(target.toPath()));
		// The recorded progress equals the total length passed to downLoadStart.
		assertEquals(served.length, ElnDBCourseUtil.get().queryDownLoadBeanById("2003").getProcess());
	}
}
