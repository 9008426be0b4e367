/*
 * Checks how the web hosts route links, answer plugin calls and recover from load errors, with
 * each test logged in as user 10001 after a server reset. Most tests build an ElnWebViewActivity
 * on a hash route of the local index.html. They then call its WebViewClient directly or call
 * plugins through appView.exec, and inspect the next started intent, the broadcasts, the latest
 * toast or the last URL loaded into the web view. next() takes intents off the shadow's
 * started-activity queue, so each call sees only what the step before it started.
 */
package com.tellenia.eln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvidor.wxj.R;
import com.tellenia.eln.activity.ElnCourseAudioPlayerActivity;
import com.tellenia.eln.activity.ElnCoursePdfPlayerActivity;
import com.tellenia.eln.activity.ElnCourseVideoPlayerActivity;
import com.tellenia.eln.activity.ElnCourseWebViewActivity;
import com.tellenia.eln.activity.ElnDetailerrorActivity;
import com.tellenia.eln.activity.ElnLRRemindListActivity;
import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.fragment.ElnTelleniaWebViewClient;
import com.tellenia.eln.utils.ElnUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

import server.ElnServerStub;

/** Link routing and getUserInfo, the web hosts, WebViewPlugin. */
@RunWith(RobolectricTestRunner.class)
public class WebHostsAndLinksTest {
	/**
	 * Local root of the app pages; page URLs are built as APP + "index.html#" + route.
	 */
	private static final String APP = ElnUrl.SDCARD_APP_PATH;

	/**
	 * The application, whose shadow records the broadcasts the tab links send.
	 */
	private Application app;

	@Before
	public void logIn() {
		AppTestSupport.server();
		ElnServerStub.reset();
		app = RuntimeEnvironment.getApplication();
		// A null intent from login would mean no session, and every host below depends on one.
		assertNotNull(AppTestSupport.login(AppTestSupport.jumpActivity(), "10001", "123456"));
	}

	private static ActivityController<ElnWebViewActivity> host(Intent intent) {
		// setup runs create, start and resume, so the page is loaded before the test starts.
		return Robolectric.buildActivity(ElnWebViewActivity.class, intent).setup();
	}

	private static ElnWebViewActivity page(String hash) {
		return host(new Intent().putExtra("subStringUrl", APP + "index.html#" + hash)).get();
	}

	/** The page follows a link: the web view asks its client. */
	private static boolean follow(ElnWebViewActivity host, String link) {
		WebViewClient client = shadowOf(host.appView).getWebViewClient();
		return client.shouldOverrideUrlLoading(host.appView, "file://" + APP + link);
	}

	private static Intent next(Activity activity) {
		// Returns null when nothing new was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertOpens(ElnWebViewActivity host, String link, String subStringUrl) {
		follow(host, link);
		Intent started = next(host);
		// The link is passed as the assertion message, so a failure names the link that broke.
		assertEquals(link, ElnWebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(link, subStringUrl, started.getStringExtra("subStringUrl"));
	}

	@Test
	public void linksOpenTheirScreensWithTheUrlTheyBuild() {
		ElnWebViewActivity host = page("/information");
		assertEquals("file:///" + APP + "index.html#/information", shadowOf(host.appView).getLastLoadedUrl());

		follow(host, "course_details/#/course/details?courseId=2001");
		Intent detail = next(host);
		// A link's own path prefix is dropped and its hash is moved onto index.html.
		assertEquals(APP + "index.html#/course/details?courseId=2001", detail.getStringExtra("subStringUrl"));
		// isLearnDetail is set only on course detail links.
		assertTrue(detail.getBooleanExtra("isLearnDetail", false));
		assertOpens(host, "message_notice/#", APP + "index.html#/information/main");
		assertOpens(host, "cube-page/#/course/search", APP + "index.html#/course/search");
		assertOpens(host, "ranking/#", APP + "index.html#/user/ranking");
		assertOpens(host, "investigation/#", APP + "index.html#/information/investigation");

		follow(host, "study_remind/#");
		assertEquals(ElnLRRemindListActivity.class.getName(), next(host).getComponent().getClassName());

		follow(host, "visit/#");
		Intent[] visit = new Intent[1];
		// The visit screen starts later, so the lambda saves the intent in a one-element array,
		// since a lambda cannot assign a local variable.
		assertTrue(AppTestSupport.waitFor(() -> (visit[0] = next(host)) != null));
		assertEquals(ElnUrl.subUrl, visit[0].getStringExtra("pathURL"));

		// Offline, only a downloaded course opens.
		AppTestSupport.network(-1);
		follow(host, "course_details/#/course/details?courseId=2003");
		// Idling lets the toast that was posted appear.
		shadowOf(Looper.getMainLooper()).idle();
		// Course 2003 is not downloaded, so nothing starts while offline.
		assertNull(next(host));
		assertEquals(app.getString(R.string.network_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webHostForwardsUpdatePageAndOpensBulletinPlayers() {
		ElnWebViewActivity host = page("/course/details?courseId=2001");
		host.appView.exec("WebViewPlugin", "updatePage", "U1", "[\"course_details\",\"true\"]");
		// The javascript call is delayed, and 500 ms of idling lets it run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("javascript:updatePage('course_details', 'true')", shadowOf(host.appView).getLastLoadedUrl());

		String[][] players = { { "webDocPlayer", ElnCoursePdfPlayerActivity.class.getName() },
				{ "webAudioPlayer", ElnCourseAudioPlayerActivity.class.getName() },
				{ "webVideoPlayer", ElnCourseVideoPlayerActivity.class.getName() } };
		for (String[] player : players) {
			host.appView.exec("WebViewPlugin", player[0], "U2", "[\"http://127.0.0.1/eln/files/course.pdf\"]");
			Intent started = next(host);
			assertEquals(player[1], started.getComponent().getClassName());
			// news_bulletin is set, and the URL passes on unchanged as downLoadUrl, for each of
			// the three players.
			assertTrue(started.getBooleanExtra("news_bulletin", false));
			assertEquals("http://127.0.0.1/eln/files/course.pdf", started.getStringExtra("downLoadUrl"));
		}

		// Back closes the host only 800 ms after it came to the front.
		host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press comes inside the 800 ms window and is ignored.
		assertFalse(host.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.isFinishing());
	}

	@Test
	public void tabLinksBroadcastAndPopClosesTheHost() {
		ElnWebViewActivity host = page("/information");
		for (String name : new String[] { "course_main", "download", "qa" }) {
			// Tab links return false and broadcast an action instead of opening a screen.
			assertFalse(follow(host, name + "/#"));
		}
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		String[] actions = { "com.tellenia.eln.course", "com.tellenia.eln.download", "com.tellenia.eln.qa" };
		for (int i = 0; i < actions.length; i++) {
			// The last three broadcasts come in the same order as the links.
			assertEquals(actions[i], sent.get(sent.size() - 3 + i).getAction());
		}
		assertNull(next(host));

		// pop returns false and finishes the host.
		assertFalse(follow(host, "pop/#"));
		assertTrue(host.isFinishing());

		String qa = APP + "index.html#/qa/details?courseId=2001";
		ElnCourseWebViewActivity discussion = Robolectric.buildActivity(ElnCourseWebViewActivity.class,
				new Intent().putExtra("subStringUrl", qa)).setup().get();
		assertEquals("file:///" + qa, shadowOf(discussion.appView).getLastLoadedUrl());
		WebViewClient client = shadowOf(discussion.appView).getWebViewClient();
		assertTrue(client instanceof ElnTelleniaWebViewClient);
		assertFalse(client.shouldOverrideUrlLoading(discussion.appView, "close://action"));
		assertTrue(discussion.isFinishing());
	}

	@Test
	public void getUserInfoIsAnsweredFromTheUserBean() throws Exception {
		ElnWebViewActivity host = page("/information");
		// getUserInfo is answered from the user bean in memory, with no request to the server.
		WebResourceResponse r = shadowOf(host.appView).getWebViewClient()
				.shouldInterceptRequest(host.appView, "http://127.0.0.1/api/getUserInfo");
		JSONObject user = new JSONObject(read(r.getData()));
		assertEquals(ElnApplication.userBean.getUserNo(), user.getString("account_code"));
		assertEquals("张三", user.getString("person_name"));
		// Any other URL gives null, so the web view loads it as usual.
		assertNull(shadowOf(host.appView).getWebViewClient().shouldInterceptRequest(host.appView, "file:///x.js"));
	}

	@Test
	public void openWebViewControllerGoesToTheBrowserOrTheWebHosts() {
		ElnWebViewActivity host = page("/information");
		// Flag 0 hands the URL to an outside ACTION_VIEW intent and still answers W1 with success.
		host.appView.exec("WebViewPlugin", "openWebViewController", "W1", "[\"http://example.org/a\",0]");
		Intent browser = next(host);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/a", browser.getDataString());
		assertTrue(shadowOf(host.appView).getLastLoadedUrl().contains("callbackFromNative(\"W1\",true"));

		String detail = "file://" + APP + "course_details/#/course/details?courseId=2002";
		// Flag 1 with a local page opens another ElnWebViewActivity, with the URL passed in
		// pathURL.
		host.appView.exec("WebViewPlugin", "openWebViewController", "W2", "[\"" + detail + "\",1]");
		Intent web = next(host);
		assertEquals(ElnWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(detail, web.getStringExtra("pathURL"));

		// With no flag, subUrl opens ElnDetailerrorActivity.
		host.appView.exec("WebViewPlugin", "openWebViewController", "W3", "[\"" + ElnUrl.subUrl + "\"]");
		Intent other = next(host);
		assertEquals(ElnDetailerrorActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(ElnUrl.subUrl, other.getStringExtra("pathURL"));
	}

	@Test
	public void webHostShowsItsTitleBarAndLoadsARemotePage() {
		Intent intent = new Intent().putExtra("pathURL", ElnUrl.subUrl).putExtra("title", "参观").putExtra("showtitle", true);
		ElnWebViewActivity host = host(intent).get();
		assertEquals(ElnUrl.subUrl, shadowOf(host.appView).getLastLoadedUrl());
		assertNotNull(host.findViewById(R.id.web_title));
	}

	@Test
	public void detailErrorHostRetriesOnTap() {
		Intent intent = new Intent().putExtra("pathURL", ElnUrl.subUrl);
		ElnDetailerrorActivity activity = Robolectric.buildActivity(ElnDetailerrorActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.detail_webviewId);
		View tip = activity.findViewById(R.id.detail_tip);
		assertEquals(ElnUrl.subUrl, shadowOf(web).getLastLoadedUrl());
		// A connection error hides the web view and shows the retry tip.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", ElnUrl.subUrl);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		// Loading about:blank first means that seeing subUrl again proves the tap reloaded it.
		web.loadUrl("about:blank");
		tip.performClick();
		assertEquals(ElnUrl.subUrl, shadowOf(web).getLastLoadedUrl());
		// A finished load swaps the views back.
		shadowOf(web).getWebViewClient().onPageFinished(web, ElnUrl.subUrl);
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the whole stream and decodes it as UTF-8.
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
