/*
 * Covers the splash screen's start-up chain against the stub server. It checks unzipping the
 * bundled H5 app on first run or a higher versionCode, replacing it when the server has a higher
 * module build, and the forced and optional update dialogs. It also checks ads from the server and
 * offline from the table, the stopped and notice app statuses, opening the login host from
 * start_in, the push deep link, and resuming into the stop page from the background. Before each
 * test it resets the server, clears ServiceStopTool's singleton by reflection and deletes the
 * unpacked app folder. Most tests build the splash from the real launcher intent and poll until
 * start_in shows, a dialog appears or an activity is started.
 */
package com.tellenia.eln;

import static com.tellenia.eln.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.Preferences;
import com.tellenia.ServiceStopTool;
import com.tellenia.ServiceStopedActivity;
import com.tellenia.eln.activity.ElnDetailerrorActivity;
import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.activity.ElnStartActivity;
import com.tellenia.eln.adapter.ElnImageAdapter;
import com.tellenia.eln.bean.ElnShowAdBean;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.widget.ElnViewFlow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ElnServerStub;

/** The splash, its status gate, the H5 bundle, the version check, the ads and the push deep link. */
@RunWith(RobolectricTestRunner.class)
public class SplashChainTest {

	/**
	 * JUnit builds a new test instance for each test, so this field reads the application of the
	 * current test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		ElnServerStub.reset();
		// The singleton keeps the previous test's application and its "stop dialog shown" flag.
		java.lang.reflect.Field instance = ServiceStopTool.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Removing the unpacked app means each test starts with nothing unzipped.
		delete(new File(ElnUrl.SDCARD_APP_PATH));
	}

	/**
	 * Deletes children before their folder, since a folder must be empty to be deleted; listFiles
	 * returns null for a plain file or a missing path.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (File c : children == null ? new File[0] : children) {
			delete(c);
		}
		f.delete();
	}

	private ElnStartActivity start() {
		// Uses the real launcher intent, so the splash runs the same path as a tap on the icon.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(ElnStartActivity.class, launcher).setup().get();
	}

	/** The screen the flow is flipping to; -1: none. */
	private static int nextScreen(ElnViewFlow flow) throws ReflectiveOperationException {
		// mNextScreen is private in ElnViewFlow, so it is read by reflection.
		Field next = ElnViewFlow.class.getDeclaredField("mNextScreen");
		next.setAccessible(true);
		return next.getInt(flow);
	}

	private static TextView startIn(ElnStartActivity a) {
		return (TextView) a.findViewById(R.id.start_in);
	}

	private static boolean startInShown(ElnStartActivity a) {
		return startIn(a).getVisibility() == View.VISIBLE;
	}

	private static int localBuild() throws Exception {
		File cube = new File(ElnUrl.SDCARD_APP_PATH + "CubeModule.json");
		// Answers -1 when no CubeModule.json is unpacked; otherwise its build field, or 0 through
		// optInt when the field is absent.
		return cube.isFile() ? new JSONObject(new String(Files.readAllBytes(cube.toPath()), "UTF-8")).optInt("build") : -1;
	}

	private static ElnBaseDialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing ElnBaseDialog counts; any other latest dialog gives null.
		return d instanceof ElnBaseDialog && d.isShowing() ? (ElnBaseDialog) d : null;
	}

	private static void click(Dialog d, String text) {
		// Looks only at the two generic buttons and clicks the visible one with this label; a
		// hidden button with the same text is skipped.
		for (int id : new int[] { R.id.dialog_generic_btn_button1, R.id.dialog_generic_btn_button2 }) {
			Button b = (Button) d.findViewById(id);
			if (b.getVisibility() == View.VISIBLE && text.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void bundleUnzipsOnFirstRunAndWhenVersionCodeRisesOnly() throws Exception {
		ElnStartActivity a = start();
		assertTrue(waitFor(() -> startInShown(a)));
		File index = new File(ElnUrl.SDCARD_APP_PATH + "index.html");
		// First run: the bundle is unzipped, its CubeModule.json says build 1, and the first-time
		// flag is cleared.
		assertTrue(index.isFile());
		assertEquals(1, localBuild());
		assertFalse(Preferences.getFirsttime(ElnApplication.sharePref));

		index.delete(); // not the first run, same versionCode: no unzip
		ElnStartActivity b = start();
		assertTrue(waitFor(() -> startInShown(b)));
		assertFalse(index.exists());

		Preferences.saveVersionCode(ElnApplication.sharePref, 0); // the installed app is newer than the bundle
		ElnStartActivity c = start();
		assertTrue(waitFor(() -> startInShown(c)));
		assertTrue(index.isFile());
	}

	@Test
	public void higherServerModuleBuildReplacesTheBundle() throws Exception {
		// The server offers module build 2, above the bundled 1, so the splash fetches it and
		// unpacks it over the bundle.
		ElnServerStub.setModuleBuild(2);
		ElnStartActivity a = start();
		assertTrue(waitFor(() -> startInShown(a)));
		assertEquals(2, localBuild());
		assertTrue(new File(ElnUrl.SDCARD_APP_PATH + "index.html").isFile());
	}

	@Test
	public void forcedUpdateKeepsStartInDisabledOptionalLetsGoOn() {
		// Flag 2 forces the update: there is no second button, and start_in stays hidden and
		// disabled.
		ElnServerStub.setUpdateFlag(2);
		ElnStartActivity a = start();
		assertTrue(waitFor(() -> shownDialog() != null));
		assertFalse(startIn(a).isEnabled());
		assertFalse(startInShown(a));
		assertEquals(View.GONE, shownDialog().findViewById(R.id.dialog_generic_btn_button2).getVisibility());

		// Flag 1 makes the update optional; declining with the second button lets start_in show
		// and become enabled.
		ElnServerStub.setUpdateFlag(1);
		ElnStartActivity b = start();
		assertTrue(waitFor(() -> shownDialog() != null
				&& shownDialog().findViewById(R.id.dialog_generic_btn_button2).getVisibility() == View.VISIBLE));
		click(shownDialog(), "下次再说");
		assertTrue(startInShown(b));
		assertTrue(startIn(b).isEnabled());
	}

	@Test
	public void adsShowFromServerAndOfflineFromTable() throws Exception {
		ElnStartActivity a = start();
		ElnViewFlow flow = (ElnViewFlow) a.findViewById(R.id.viewflow);
		assertTrue(waitFor(() -> flow.getAdapter() != null));
		// The adapter keeps the server's order, so item 1 is ad2.
		assertEquals("ad2", ((ElnShowAdBean) flow.getAdapter().getItem(1)).getId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // each ad rests its duration (ms) before the flip
		// No flip is pending after 2 s, but one to screen 1 is by 3 s, so the first ad rests more
		// than 2 and at most 3 seconds.
		assertEquals(-1, nextScreen(flow));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, nextScreen(flow));

		// Offline, the ads come from the table, in the same order as the online start earlier in
		// this test.
		AppTestSupport.network(-1);
		ElnStartActivity b = start();
		ElnViewFlow offline = (ElnViewFlow) b.findViewById(R.id.viewflow);
		assertTrue(waitFor(() -> offline.getAdapter() != null));
		ElnImageAdapter ads = (ElnImageAdapter) offline.getAdapter();
		assertEquals("ad1", ((ElnShowAdBean) ads.getItem(0)).getId());
		assertEquals("ad2", ((ElnShowAdBean) ads.getItem(1)).getId());
	}

	@Test
	public void statusStoppedHoldsTheAppAtTheStopDialog() {
		// Status 0 stops the app and shows this message.
		ElnServerStub.setAppStatus("0", "服务已停用");
		ElnStartActivity a = start();
		assertTrue(waitFor(() -> shownDialog() != null));
		ElnBaseDialog stop = shownDialog();
		assertEquals("服务已停用", ((TextView) stop.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		// The stop dialog is not cancelable, so back can't dismiss it.
		assertFalse(shadowOf(stop).isCancelable());
		click(stop, "马上下载"); // opens the download page, the dialog stays
		assertTrue(stop.isShowing());
		// Idling lets the click's ACTION_VIEW intent be started.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// The download page URL must end with the apk path under eln/files.
		assertTrue(next.getDataString().endsWith("/eln/files/eln.apk"));
		assertNull(shadowOf(a).getNextStartedActivity()); // init() never ran: no bundle, no start_in
		assertFalse(startInShown(a));
		assertFalse(new File(ElnUrl.SDCARD_APP_PATH + "index.html").exists());
	}

	@Test
	public void statusNoticeShowsOncePerDayThenGoesOn() {
		// Status 1 shows this notice once a day, after which start-up goes on.
		ElnServerStub.setAppStatus("1", "今晚维护");
		ElnStartActivity a = start();
		assertTrue(waitFor(() -> shownDialog() != null));
		assertEquals("今晚维护", ((TextView) shownDialog().findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		click(shownDialog(), "下次再说");
		assertTrue(waitFor(() -> startInShown(a)));

		ElnStartActivity b = start(); // same day: no notice again
		assertTrue(waitFor(() -> startInShown(b)));
		assertNull(shownDialog());
	}

	@Test
	public void startInOpensLoginHostWithTheBundlesIndexHtml() {
		ElnStartActivity a = start();
		assertTrue(waitFor(() -> startInShown(a)));
		// Clicking start_in must open the login host with a file URL to the unpacked index.html
		// and finish the splash.
		startIn(a).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ElnJumpActivity.class.getName(), next.getComponent().getClassName());
		String url = next.getStringExtra("url");
		assertTrue(url.startsWith("file:") && url.endsWith("/index.html"));
		assertTrue(new File(Uri.parse(url).getPath()).isFile());
		assertTrue(a.isFinishing());
	}

	@Test
	public void pushDeepLinkOpensTheUrl() {
		// A push arrives as this action with the target URL in an extra; the splash must forward
		// it as ACTION_VIEW.
		Intent push = new Intent(app, ElnStartActivity.class).setAction(ElnStartActivity.START_NEW_ACTION_VIEW_ACTION)
				.putExtra(ElnStartActivity.START_NEW_ACTION_VIEW, "http://127.0.0.1/eln/visit");
		ElnStartActivity a = Robolectric.buildActivity(ElnStartActivity.class, push).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://127.0.0.1/eln/visit", next.getDataString());
	}

	@Test
	public void resumeFromBackgroundWithStatusStoppedStartsTheStopPage() {
		// A screen built and resumed once, then paused as if the user left the app.
		ActivityController<ElnDetailerrorActivity> screen = Robolectric
				.buildActivity(ElnDetailerrorActivity.class, new Intent().putExtra("pathURL", "0")).setup();
		// The status becomes stopped while the screen is paused.
		ElnServerStub.setAppStatus("0");
		screen.pause();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// Marks the app's process as background, so the next resume counts as a return from the
		// background.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		list.add(p);
		shadowOf(am).setProcesses(list);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		screen.resume();
		Intent[] started = new Intent[1];
		// The stop page is looked up on the application's shadow, and it must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue(waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(ServiceStopedActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
