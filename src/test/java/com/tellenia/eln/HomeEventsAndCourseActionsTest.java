/*
 * Exercises course actions a page sends through the bridge and what the home shell does in reply.
 * It covers sharing with its server log and toast, free and used disk space, and score and
 * sold-out updates reaching the course list tab. It also covers the delete button and stopping a
 * download, connectivity broadcasts that resume or pause queued downloads and tell the information
 * page, the finished-download notice and detail cache, and the version check. Before each test it
 * resets the stub server, selects Wi-Fi, logs in and idles the main looper so the tabs can be
 * clicked. Pages open as separate web-view activities through page and tabs through tab; results
 * come from a web view's last loaded URL, dialogs, popups, toasts and fields read by reflection.
 */
package com.tellenia.eln;

import static com.tellenia.eln.AppTestSupport.call;
import static com.tellenia.eln.AppTestSupport.latestPopup;
import static com.tellenia.eln.AppTestSupport.network;
import static com.tellenia.eln.AppTestSupport.status;
import static com.tellenia.eln.AppTestSupport.stepUntil;
import static com.tellenia.eln.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvidor.wxj.R;
import com.lidroid.xutils.http.HttpHandler;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.bean.ElnApiBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownloadInfo;
import com.tellenia.eln.fragment.ElnDownloadFragment;
import com.tellenia.eln.fragment.ElnInformationFragment;
import com.tellenia.eln.fragment.ElnLearnFragment;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBApiUtil;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import common.extras.plugins.eln.CoursePlugin;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.ElnServerStub;

/** The page's course actions over the bridge and the home shell's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class HomeEventsAndCourseActionsTest {

	/**
	 * The application context, used to send connectivity broadcasts.
	 */
	private Context app;
	/**
	 * The logged-in home shell whose tab buttons, fragments and top bar the helpers reach.
	 */
	private ElnMainHomeActivity home;

	@Before
	public void logIn() {
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.server();
		ElnServerStub.reset();
		network(ConnectivityManager.TYPE_WIFI);
		home = Robolectric.buildActivity(ElnMainHomeActivity.class, AppTestSupport.login(AppTestSupport.jumpActivity(), "10001", "123456"))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the information tab opens, the tabs become clickable
	}

	@Test
	public void courseShareLogsTheShareWithItsSourceAndToastsThePoints() throws Exception {
		// A separate detail activity for course 2003, so the share runs from a page other than the
		// tabs.
		CordovaWebView detail = page("/course/details?courseId=2003");
		// The last argument, 3, is what the server log must record as shareSourceType.
		detail.exec("CoursePlugin", "courseShare", "share", "[\"2003\",\"企业文化手册\",\"发展历程\",\"img/cover.png\","
				+ "\"index.html#/course/details?courseId=2003\",\"3\"]");
		// courseShare first shows a chooser. Item 1 is the target the server must log as
		// shareTargetType 1.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.isShowing());
		shadowOf(chooser).clickOnItem(1); // 微信朋友圈
		// actions is a static map in CoursePlugin, hence the null owner. The courseShare entry's
		// shareContent becomes non-null once the share is under way.
		Object action = ((Map<?, ?>) field(null, CoursePlugin.class, "actions")).get("courseShare");
		assertTrue(waitFor(() -> field(action, action.getClass(), "shareContent") != null));
		@SuppressWarnings("unchecked")
		List<JsonObject> shares = (List<JsonObject>) field(null, ElnServerStub.class, "shares");
		JsonObject logged = shares.get(shares.size() - 1);
		assertEquals("3", logged.get("shareSourceType").getAsString());
		assertEquals("2003", logged.get("shareSourceId").getAsString());
		assertEquals("1", logged.get("shareTargetType").getAsString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // the platform answers after its share
		assertEquals("分享成功，奖励3个积分", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void diskSpaceAnswersFreeBytesAndTheSizeOfTheCourseFolder() throws Exception {
		// The download tab's web view answers the disk questions; the stats registered next decide
		// its free space.
		CordovaWebView downloads = tab(R.id.radioButton_download, ElnDownloadFragment.class);
		// registerStats takes total, free and available blocks: 10 available on external storage
		// and 20 on the data directory, so the two answers differ.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 10);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 20);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With external storage mounted, the answer is 10 available blocks times the shadow block
		// size.
		assertEquals(String.valueOf(10L * ShadowStatFs.BLOCK_SIZE), call(downloads, "ApiPlugin", "freeDiskSpace", "[]"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With external storage removed, the data directory's 20 available blocks count instead.
		assertEquals(String.valueOf(20L * ShadowStatFs.BLOCK_SIZE), call(downloads, "ApiPlugin", "freeDiskSpace", "[]"));

		// Used space is checked as a difference, so files already in the course folder don't
		// affect the result.
		long before = Long.parseLong((String) call(downloads, "ApiPlugin", "downLoadedDiskSpace", "[]"));
		File unzipped = new File(ElnUrl.CACHE_FILE_PATH + "u1001/course/2099");
		unzipped.mkdirs();
		Files.write(new File(unzipped, "index.html").toPath(), new byte[100]);
		// 100 bytes inside a course folder plus 50 bytes in a file beside it both count, so the
		// total grows by 150.
		Files.write(new File(unzipped.getParentFile(), "2099.pdf").toPath(), new byte[50]);
		assertEquals(String.valueOf(before + 150), call(downloads, "ApiPlugin", "downLoadedDiskSpace", "[]"));
	}

	@Test
	public void scoreAndSoldOutFromTheDetailPageReachTheCourseList() throws Exception {
		// The learn tab holds the course list that the detail page's changes must reach.
		CordovaWebView list = tab(R.id.radioButton_learn, ElnLearnFragment.class);
		call(list, "CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		CordovaWebView detail = page("/course/details?courseId=2006");
		// Sends course id 2006 and score 4.5; the list tab must then load a javascript URL
		// carrying both.
		call(detail, "CoursePlugin", "refreshCourseListScore", "[\"2006\",\"4.5\"]");
		assertEquals("javascript:updatePage('', 'updateScore ', {'courseId':\"2006\",'status':\"4.5\"})", lastUrl(list));
		// Sold out removes the course row from the table and asks the list page to refresh.
		detail.exec("CoursePlugin", "refreshSoldOut", "soldOut", "[\"2006\"]");
		assertNull(ElnDBCourseUtil.get().queryById("2006"));
		assertEquals("javascript:updatePage('course_list', 'refreshPage')", lastUrl(list));
	}

	@Test
	public void deleteButtonFollowsTheDownloadPageAndStopPausesAStartedDownload() throws Exception {
		CordovaWebView list = tab(R.id.radioButton_learn, ElnLearnFragment.class);
		call(list, "CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		CordovaWebView downloads = tab(R.id.radioButton_download, ElnDownloadFragment.class);
		// The top bar's right text serves as the delete button: the download page's 0 hides it and
		// 1 shows it.
		View delete = home.findViewById(R.id.topbar_text_right);
		downloads.exec("CoursePlugin", "changeDeleteButton", "hide", "[\"0\"]");
		assertTrue(waitFor(() -> delete.getVisibility() == View.GONE));
		downloads.exec("CoursePlugin", "changeDeleteButton", "show", "[\"1\"]");
		assertTrue(waitFor(() -> delete.getVisibility() == View.VISIBLE));

		// On Wi-Fi installModel starts the download at once; its callbacks wait on the main looper, which has not run yet.
		list.exec("CoursePlugin", "installModel", "install", "[\"2006\"]");
		// Read before the main looper runs, so the download is still WAITING.
		ElnDownloadInfo info = ElnDownLoadCourse.getInstance().getDownloadManager().getDownloadInfo("2006");
		assertEquals(HttpHandler.State.WAITING, info.getState());
		downloads.exec("CoursePlugin", "stopInstallModel", "stop", "[\"2006\"]");
		// Idling lets the cancel take effect; status 1 in the table and in courseLoadState marks
		// the stopped course.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(waitFor(() -> info.getState() == HttpHandler.State.CANCELLED && status("2006") == 1));
		assertEquals(1, new JSONObject((String) call(list, "CoursePlugin", "courseLoadState", "[\"2006\"]")).getInt("status"));
	}

	@Test
	public void connectivityChangeTellsTheInformationPageResumesOnWifiAndPausesOnMobileData() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick(); // first run: 立即开启 (Wi-Fi downloads)
		CordovaWebView list = tab(R.id.radioButton_learn, ElnLearnFragment.class);
		call(list, "CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		network(ConnectivityManager.TYPE_MOBILE);
		list.exec("CoursePlugin", "installModel", "install", "[\"2001\"]");
		PopupWindow ask = latestPopup();
		// On mobile data the course is queued rather than downloaded, which leaves status 0.
		ask.getContentView().findViewById(R.id.download_add_queue).performClick();
		assertEquals(0, status("2001"));
		// The information tab's web view, which receives the network tip.
		CordovaWebView info = web(ElnInformationFragment.class);
		waitFor(() -> true);

		// Two changes are sent before either is delivered: the first is received on Wi-Fi, the second on mobile data.
		network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After the first delivery the queued course runs with status 3, and the information page
		// is told true.
		assertTrue(stepUntil(() -> status("2001") == 3));
		assertEquals("javascript:updatePage('information_index', 'bandleNetworkTip', true)", lastUrl(info));
		network(ConnectivityManager.TYPE_MOBILE);
		// After the second delivery, now on mobile data, the course goes back to status 1.
		assertTrue(stepUntil(() -> status("2001") == 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// A new popup, not the earlier queue prompt, must show with its continue row visible.
		PopupWindow prompt = latestPopup();
		assertNotSame(ask, prompt);
		assertTrue(prompt.isShowing());
		assertEquals(View.VISIBLE, prompt.getContentView().findViewById(R.id.download_linear_continue).getVisibility());

		// With no network, the information page's tip must become false.
		network(-1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitFor(() -> "javascript:updatePage('information_index', 'bandleNetworkTip', false)".equals(lastUrl(info))));
	}

	@Test
	public void finishedDownloadTellsTheDownloadPageAndCachesTheCourseDetail() throws Exception {
		CordovaWebView list = tab(R.id.radioButton_learn, ElnLearnFragment.class);
		call(list, "CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		CordovaWebView downloads = tab(R.id.radioButton_download, ElnDownloadFragment.class);
		// On Wi-Fi the download starts at once.
		list.exec("CoursePlugin", "installModel", "install", "[\"2003\"]");
		assertTrue(waitFor(() -> status("2003") == 5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // DownloadOk follows 500 ms after the success
		assertEquals("javascript:updatePage('download','ok')", lastUrl(downloads));
		// The finished course's detail answer is cached under course_details_ followed by its id.
		assertTrue(waitFor(() -> ElnDBApiUtil.get().getByKey("course_details_2003") != null));
		ElnApiBean cached = ElnDBApiUtil.get().getByKey("course_details_2003");
		assertEquals("2003", new JSONObject(cached.getJson()).getJSONObject("returnObject").getString("courseId"));
	}

	@Test
	public void checkAppVersionAnswersAtOnceThenSaysLatestOrOffersTheUpdate() {
		CordovaWebView general = page("/user/general");
		// The exec answer arrives at once as callback v1 with an empty message; the version result
		// then shows as a dialog.
		general.exec("ProfilePlugin", "checkAppVersion", "v1", "[]");
		assertEquals("javascript:cordova.callbackFromNative(\"v1\",true,0,\"\",false)", lastUrl(general));
		assertTrue(waitFor(() -> "当前已是最新版本".equals(dialogMessage())));
		// With update flag 1 the dialog offers the update, and its second button carries the later
		// option.
		ElnServerStub.setUpdateFlag(1);
		general.exec("ProfilePlugin", "checkAppVersion", "v2", "[]");
		assertTrue(waitFor(() -> String.valueOf(dialogMessage()).startsWith("有新版本是否更新？")));
		assertEquals("下次再说", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2)).getText().toString());
	}

	// ---------------------------------------------------------------- helpers

	private static CordovaWebView page(String hash) {
		// Pages load the bundled index.html with the route in the hash.
		Intent intent = new Intent().putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH + "index.html#" + hash);
		return Robolectric.buildActivity(ElnWebViewActivity.class, intent).setup().get().appView;
	}

	private CordovaWebView tab(int button, Class<? extends Fragment> type) {
		// Clicking the radio button switches tabs; the fragment's web view is then looked up by
		// type.
		home.findViewById(button).performClick();
		waitFor(() -> true);
		return web(type);
	}

	private CordovaWebView web(Class<? extends Fragment> type) {
		// Returns the web view of the first fragment of the type. If no such fragment is attached,
		// the AssertionError names the type.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (CordovaWebView) f.getView().findViewById(R.id.cordovaWebView);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String lastUrl(CordovaWebView web) {
		// Robolectric records the last URL loaded into a web view; this is how javascript
		// updatePage calls sent to a page are seen.
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog exists or it has no generic message view, so callers can poll until
		// text appears.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_generic_htv_message);
		return message == null ? null : message.getText().toString();
	}

	/**
	 * Reads a possibly private field; a null owner reads a static field, and any reflection
	 * failure becomes a test failure.
	 */
	private static Object field(Object owner, Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
