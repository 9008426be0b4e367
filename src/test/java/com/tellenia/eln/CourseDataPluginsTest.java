/*
 * Drives course features through the bridge the way the web page would. It covers the course list
 * from the server by classify, category and page, then from the local table offline. It also
 * covers favourites, H5 course download, unzip and removal, the mobile-data download prompt and
 * the download queue, search with its key history, and ApiPlugin's cached GET. Before each test
 * the stub server is reset, Wi-Fi is selected and user 10001 logs in; calls then go to the login
 * host's web view kept in web. Course answers are compared as sorted id lists built by ids, and
 * some tests switch to mobile data or no network midway.
 */
package com.tellenia.eln;

import static com.tellenia.eln.AppTestSupport.latestPopup;
import static com.tellenia.eln.AppTestSupport.network;
import static com.tellenia.eln.AppTestSupport.status;
import static com.tellenia.eln.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.jalvidor.wxj.R;
import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.ElnServerStub;

/** Course data through ApiPlugin, CoursePlugin and SearchPlugin, called over the bridge. */
@RunWith(RobolectricTestRunner.class)
public class CourseDataPluginsTest {

	/**
	 * The login host's Cordova web view, the target of the call helper; set anew before each test.
	 */
	private CordovaWebView web;
	private ElnMainHomeActivity home;

	@Before
	public void logIn() {
		ElnServerStub.reset();
		// Wi-Fi is set first, so server calls and downloads go ahead without the mobile-data
		// prompt.
		network(ConnectivityManager.TYPE_WIFI);
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		home = Robolectric.buildActivity(ElnMainHomeActivity.class, AppTestSupport.login(jump, "10001", "123456")).setup().get();
		web = jump.appView;
	}

	@Test
	public void courseListComesFromServerByClassifyCategoryPageThenFromTableOffline() throws Exception {
		// The arguments are classify and category: classify 1 with category c02 yields exactly
		// 2002, 2005 and 2006.
		assertEquals(List.of("2002", "2005", "2006"), ids(call("CoursePlugin", "updateServerCourseModel", "[\"1\",\"c02\"]")));
		// loadMoreServiceCourseModel takes classify, category and page. Page 1 of classify 0 holds
		// six courses and page 2 holds none.
		assertEquals(6, ids(call("CoursePlugin", "loadMoreServiceCourseModel", "[\"0\",\"null\",\"1\"]")).size());
		assertEquals(List.of(), ids(call("CoursePlugin", "loadMoreServiceCourseModel", "[\"0\",\"null\",\"2\"]")));
		assertEquals(6, ids(call("CoursePlugin", "loadMoreServiceCourseModel", "[\"0\",\"null\",null]")).size()); // no page: the first
		assertEquals(List.of("2003"), ids(call("CoursePlugin", "updateServerCourseModel", "[\"2\",\"null\"]")));
		// With network -1 server calls must now fail, while the local table must still answer.
		network(-1);
		// Offline, the answer is a JSON object whose message is the app's no-network string, not a
		// course list.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_no),
				new JSONObject((String) call("CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]")).getString("message"));
		// The table gives back what the online calls stored: the same three ids for classify 1 and
		// c02, 2001 for classify 3 and 2003 for classify 2.
		assertEquals(List.of("2002", "2005", "2006"), ids(call("CoursePlugin", "loadLocalCoursesModel", "[\"1\",\"c02\"]")));
		assertEquals(List.of("2001"), ids(call("CoursePlugin", "loadLocalCoursesModel", "[\"3\",\"null\"]")));
		assertEquals(List.of("2003"), ids(call("CoursePlugin", "loadLocalCoursesModel", "[\"2\",\"null\"]")));
	}

	@Test
	public void favouriteTurnsOnAndOffOnServerAndInTable() throws Exception {
		// Fills the local table first, so the course row exists when its favourite flag changes.
		call("CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		// A second argument of 1 turns the favourite on and 0 turns it off. Success answers the
		// string 1, and both the table row and the server's own list must follow.
		assertEquals("1", call("CoursePlugin", "courseCollectOperate", "[\"2002\",\"1\"]"));
		assertEquals(1, ElnDBCourseUtil.get().queryById("2002").getIsFavorite());
		assertTrue(serverFavourites().contains("2002"));
		assertEquals("1", call("CoursePlugin", "courseCollectOperate", "[\"2002\",\"0\"]"));
		assertEquals(0, ElnDBCourseUtil.get().queryById("2002").getIsFavorite());
		assertFalse(serverFavourites().contains("2002"));
		// Offline the call answers the number 0, not the string 1, and the server's list stays
		// without the course.
		network(-1);
		assertEquals(0, call("CoursePlugin", "courseCollectOperate", "[\"2002\",\"1\"]"));
		assertFalse(serverFavourites().contains("2002"));
	}

	@Test
	public void h5CourseDownloadsUnzipsIsListedAndIsRemoved() throws Exception {
		call("CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		// On Wi-Fi installModel starts the download at once; progress is followed through the
		// course status in the table.
		call("CoursePlugin", "installModel", "[\"2005\"]");
		// Courses unzip into one folder per course id under the user's folder in the cache path.
		File dir = new File(ElnUrl.CACHE_FILE_PATH + "u1001/course/2005");
		// Both must hold: status 5 in the table and the unzipped index.html on disk.
		assertTrue(waitFor(() -> status("2005") == 5 && new File(dir, "index.html").isFile()));
		assertEquals(List.of("2005"), ids(call("CoursePlugin", "loadedModulList", "[]")));
		call("CoursePlugin", "removeInstallModel", "[\"2005\"]");
		// Removal must drop the download row and the unzipped folder, and the course must leave
		// the loaded list.
		assertNull(ElnDBCourseUtil.get().queryDownLoadBeanById("2005"));
		assertFalse(dir.exists());
		assertEquals(List.of(), ids(call("CoursePlugin", "loadedModulList", "[]")));
	}

	@Test
	public void onMobileDataThePopupAsksBeforeTheDownload() throws Exception {
		call("CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		// On mobile data installModel asks through a popup before it downloads.
		network(ConnectivityManager.TYPE_MOBILE);
		// exec sends the call with callback id install and returns, so the test can act on the
		// popup while the call is pending.
		web.exec("CoursePlugin", "installModel", "install", "[\"2004\"]");
		assertTrue(waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
		// Until the popup is answered, no download row exists for the course.
		assertNull(ElnDBCourseUtil.get().queryDownLoadBeanById("2004"));
		// Choosing download now starts the download despite mobile data.
		latestPopup().getContentView().findViewById(R.id.download_now).performClick();
		assertTrue(waitFor(() -> status("2004") == 5));
		// The course image is saved beside the course folders, in the user's course directory.
		assertTrue(new File(ElnUrl.CACHE_FILE_PATH + "u1001/course/course-image.png").isFile());
	}

	@Test
	public void queuedDownloadIsListedAsLoadingAndRestartFinishesIt() throws Exception {
		call("CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		network(ConnectivityManager.TYPE_MOBILE);
		web.exec("CoursePlugin", "installModel", "install", "[\"2003\"]");
		assertTrue(waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
		// Adding to the queue instead of downloading leaves status 0 and lists the course as
		// loading.
		latestPopup().getContentView().findViewById(R.id.download_add_queue).performClick();
		assertEquals(0, new JSONObject((String) call("CoursePlugin", "courseLoadState", "[\"2003\"]")).getInt("status"));
		assertEquals(List.of("2003"), ids(call("CoursePlugin", "loadingModulList", "[]")));
		network(ConnectivityManager.TYPE_WIFI);
		// Back on Wi-Fi, restartModel runs the queued download to status 5, after which the
		// loading list is empty.
		call("CoursePlugin", "restartModel", "[\"2003\"]");
		assertTrue(waitFor(() -> status("2003") == 5));
		assertEquals(List.of(), ids(call("CoursePlugin", "loadingModulList", "[]")));
	}

	@Test
	public void searchReturnsServerMatchesAndKeyJoinsHistoryUntilCleared() throws Exception {
		// Clears the history first, so the later history check starts from empty.
		call("SearchPlugin", "clearSearchKeyHistory", "[]");
		// The arguments are page 1, page size 20 and the search key; each key gives its own
		// matching ids.
		assertEquals(List.of("2005", "2006"), ids(call("SearchPlugin", "loadSearchCourseList", "[\"1\",\"20\",\"流程\"]")));
		assertEquals(List.of("2003"), ids(call("SearchPlugin", "loadSearchCourseList", "[\"1\",\"20\",\"手册\"]")));
		// Both keys were searched, but history holds only this one, so searching alone doesn't add
		// a key; addSearchKey does.
		call("SearchPlugin", "addSearchKey", "[\"流程\"]");
		assertEquals("[\"流程\"]", call("SearchPlugin", "querySearchKeyHistory", "[]"));
		call("SearchPlugin", "clearSearchKeyHistory", "[]");
		assertEquals("[]", call("SearchPlugin", "querySearchKeyHistory", "[]"));
	}

	@Test
	public void getAnswerIsCachedAndAnsweredOfflineFromTheCache() throws Exception {
		// The full GET URL with its query string. The second argument names the cache key the
		// answer is stored under.
		String url = ElnUrl.URL_COURSE_REFRESH_USER_VAL + "?userId=u1001";
		String online = (String) call("ApiPlugin", "get", "[\"" + url + "\",\"user_values\"]");
		assertTrue(new JSONObject(online).getBoolean("success"));
		// Offline the same GET answers the no-network message, yet loadCacheModel still returns
		// the earlier online answer exactly.
		network(-1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_no),
				new JSONObject((String) call("ApiPlugin", "get", "[\"" + url + "\",\"user_values\"]")).getString("message"));
		assertEquals(online, call("ApiPlugin", "loadCacheModel", "[\"user_values\"]"));
	}

	@Test
	public void getOnUnknownPathAnswersServerUpgrade() throws Exception {
		// A path the stub doesn't serve gets success false and the network_upgrade text, not the
		// no-network text.
		JSONObject answer = new JSONObject((String) call("ApiPlugin", "get", "[\"" + ElnUrl.ELN_URL + "no/such/api\",\"null\"]"));
		assertFalse(answer.getBoolean("success"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_upgrade), answer.getString("message"));
	}

	// ---------------------------------------------------------------- helpers

	/** Calls a plugin as the login page does and returns the message of its answer. */
	private Object call(String service, String action, String args) {
		return AppTestSupport.call(web, service, action, args);
	}

	private static List<String> ids(Object result) throws Exception {
		// Reads courseId from each entry of returnObject's courses array.
		JSONArray list = new JSONObject((String) result).getJSONObject("returnObject").optJSONArray("courses");
		if (list == null) {
			list = new JSONObject((String) result).getJSONArray("returnObject");
		}
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getString("courseId"));
		}
		// Natural string order, so comparisons don't depend on the order in which the server or
		// the table returns courses.
		ids.sort(null);
		return ids;
	}

	/** The server's own favourites list of u1001 (classify 3), asked directly. */
	private static List<String> serverFavourites() throws Exception {
		// Posts straight to the course list URL, outside the app, so the check sees the server's
		// state and not the app's table.
		HttpURLConnection c = (HttpURLConnection) new URL(ElnUrl.URL_COURSE_LIST).openConnection();
		// setDoOutput makes the connection send the form body as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The imei field carries the app's device id, URL-encoded for the form body.
			out.write(("userId=u1001&classify=3&imei=" + URLEncoder.encode(ElnApplication.ANDROID_IMIE, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// The server's answer has the same shape as plugin answers, so ids can parse it.
			return ids(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
