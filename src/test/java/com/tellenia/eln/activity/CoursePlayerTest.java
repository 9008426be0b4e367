/*
 * Robolectric tests that drive each course player the way a course details page would, then check
 * the learned state by reading the stub server's course list directly. Each test logs in, opens an
 * ElnWebViewActivity details host, calls a CoursePlayerPlugin action through play(), and builds
 * the activity named by the intent that call starts. Progress moves forward in one of three ways:
 * by idling the main looper's clock for the audio player, by waiting in real time for the PDF and
 * image players' timers, or by seeking a shadow VideoView. Going offline means clearing the active
 * NetworkInfo and installing a ProxySelector that sends HTTP to a closed port. The server checks
 * use Proxy.NO_PROXY so they still work while the app is cut off.
 */
package com.tellenia.eln.activity;

import static com.tellenia.eln.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.SharedPreferencesUtil;
import com.tellenia.eln.AppTestSupport;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.tellenia.eln.widget.ElnFullScreenVideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.ElnServerStub;

/** The course players, the learned state and its report to the server. */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayerTest {

	/**
	 * The JVM default selector, captured before any test replaces it; tearDown and network(true)
	 * put it back.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();
	/**
	 * The network that network(false) removed, kept so network(true) can restore it; it stays null
	 * until a test goes offline.
	 */
	private NetworkInfo active;

	@Before
	public void setUp() {
		AppTestSupport.server();
		// Several tests reuse user u1001 and course 2002, so the stub is reset before each test;
		// the assertFalse(learnedOnServer(...)) checks rely on the stub starting fresh.
		ElnServerStub.reset();
	}

	@After
	public void tearDown() {
		// The proxy selector is JVM-wide, so a test that fails while UNREACHABLE is installed
		// would otherwise break every later test's app requests.
		ProxySelector.setDefault(proxies);
	}

	@Test
	public void audioPlayerMarksLearnedAt80Percent() {
		ElnWebViewActivity details = loginAndOpenDetails("10001", "123456", "2002");
		Intent intent = play(details, "audioPlayer", "2002", "");
		// ShadowMediaPlayer only prepares a data source that has MediaInfo registered, so this
		// must happen before the player opens; 180000 ms gives a 3-minute track.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("fileUrl")), new MediaInfo(180000, 0));
		ElnCourseAudioPlayerActivity player = open(ElnCourseAudioPlayerActivity.class, intent);
		assertTrue(waitFor(() -> player.player.isPlaying()));
		// 143 s of the 180 s track is 79.4 %, which the seek bar shows as 79, one step below the
		// 80 % threshold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(143));
		assertEquals(79, ((SeekBar) player.findViewById(R.id.audio_seekBar)).getProgress());
		assertFalse(learnedOnServer("u1001", "2002"));
		// One more second makes 144/180 = 80 % exactly, which triggers the learned report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(waitFor(() -> learnedOnServer("u1001", "2002")));
	}

	/** Also the player's answer to the page: the completion text in a dialog whose "我要评价" calls AssessView(). */
	@Test
	public void pdfPlayerMarksLearnedAfter10Seconds() {
		ElnWebViewActivity details = loginAndOpenDetails("10002", "abc123", "2003");
		Intent intent = play(details, "pdfPlayer", "2003", "");
		ElnCoursePdfPlayerActivity player = open(ElnCoursePdfPlayerActivity.class, intent);
		assertTrue(waitFor(() -> player.timer != null)); // downloaded and shown
		assertFalse(learnedOnServer("u1002", "2003"));
		// The PDF player counts its 10 s with a real-time timer, so idling the looper clock would
		// not advance it; waitLong waits in wall time instead.
		assertTrue(waitLong(() -> learnedOnServer("u1002", "2003")));
		assertTrue(waitFor(() -> player.event.learnFinishScrollStr != null));
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		// Returns the finished player's result code and intent to the details host as an activity
		// result, which is what makes the host show the completion dialog.
		shadowOf(details).receiveResult(intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(text(dialog).contains("恭喜您完成课程《企业文化手册》"));
		click(dialog, "我要评价");
		assertTrue(waitFor(() -> shadowOf(details.appView).getLastLoadedUrl().equals("javascript:AssessView()")));
	}

	@Test
	public void imagePlayerMarksLearned10SecondsAfterLoad() {
		ElnWebViewActivity details = loginAndOpenDetails("10001", "123456", "2004");
		ElnCourseImageViewPagerActivity player = open(ElnCourseImageViewPagerActivity.class, play(details, "photoPlayer", "2004", ""));
		assertTrue(waitFor(() -> player.timer != null)); // downloaded and shown
		assertFalse(learnedOnServer("u1001", "2004"));
		assertTrue(waitLong(() -> learnedOnServer("u1001", "2004")));
	}

	@Test
	public void h5PlayerAndCommitOfState2MarksLearned() {
		ElnWebViewActivity details = loginAndOpenDetails("10001", "123456", "2005");
		// the course list has stored the course, as the app's list page does, so each commit finds it at once, in order
		AppTestSupport.call(details.appView, "CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		// Waits until the course row exists in the local table, so the commits below find it.
		assertTrue(waitFor(() -> ElnDBCourseUtil.get().queryById("2005") != null));
		String remote = ElnUrl.ELN_URL + "files/course-h5/index.html";
		Intent intent = play(details, "h5Player", "2005", remote);
		// The H5 player gets the remote address unchanged as pathURL.
		assertEquals(remote, intent.getStringExtra("pathURL"));
		ElnCourseH5PlayerActivity player = open(ElnCourseH5PlayerActivity.class, intent);
		// what the injected eln_h5Course_API.js sends: initAPI('2005'), then the course's h5PlayCommit(2)
		player.appView.exec("H5CoursePlayPlugin", "h5PlayCommit", "H5CoursePlayPlugin1", "[\"2005\",1]");
		// State 1 (learning) reaches the server before state 2 is sent, so the two commits are
		// checked in order.
		assertTrue(waitFor(() -> learningStateOnServer("u1001", "2005") == 1));
		player.appView.exec("H5CoursePlayPlugin", "h5PlayCommit", "H5CoursePlayPlugin2", "[\"2005\",2]");
		assertTrue(waitFor(() -> learnedOnServer("u1001", "2005")));
	}

	/** A commit of state 2 from a page that sent no commit of state 1 before, as when a course is opened again. */
	@Test
	public void h5CommitOfState2AloneMarksLearned() {
		ElnWebViewActivity details = loginAndOpenDetails("10001", "123456", "2005");
		AppTestSupport.call(details.appView, "CoursePlugin", "updateServerCourseModel", "[\"0\",\"null\"]");
		// The commit is sent from the details host's own web view, with no player open.
		details.appView.exec("H5CoursePlayPlugin", "h5PlayCommit", "H5CoursePlayPlugin3", "[\"2005\",2]");
		assertTrue(waitFor(() -> learnedOnServer("u1001", "2005")));
	}

	/**
	 * The position saved on leaving is resumed while unlearned; the course is learned at 80 % (not at 79 %); seeking is
	 * allowed, and playing from the start, once learned.
	 */
	@Test
	public void videoResumesAtSavedPositionAndSeeksOnlyOnceLearned() {
		ElnWebViewActivity details = loginAndOpenDetails("10001", "123456", "2001");
		Intent intent = play(details, "videoPlayer", "2001", "");
		// Built through a controller rather than open() so the test can later pause, stop and
		// destroy it, which is when the position is saved.
		ActivityController<ElnCourseVideoPlayerActivity> first = Robolectric.buildActivity(ElnCourseVideoPlayerActivity.class, intent).setup();
		// 150000 of the 300000 ms set by prepared() is 50 %, which the wait below checks on the
		// seek bar.
		prepared(first.get()).seekTo(150000);
		assertTrue(waitFor(() -> ((SeekBar) first.get().findViewById(R.id.video_seekbar)).getProgress() == 50));
		first.pause().stop().destroy();
		ElnCourseVideoPlayerActivity second = open(ElnCourseVideoPlayerActivity.class, intent);
		// While the course is unlearned, the player does not allow seeking.
		assertFalse(second.seekable);
		ElnFullScreenVideoView video = prepared(second);
		assertEquals(150000, video.getCurrentPosition());
		SeekBar bar = second.findViewById(R.id.video_seekbar);
		// 237000/300000 = 79 %, just under the threshold, so nothing is reported yet.
		video.seekTo(237000);
		assertTrue(waitFor(() -> bar.getProgress() == 79));
		assertFalse(learnedOnServer("u1001", "2001"));
		video.seekTo(240000); // 80 %
		assertTrue(waitFor(() -> learnedOnServer("u1001", "2001")));
		// A fresh play call after the course is learned; this player allows seeking and starts at
		// 0 instead of the saved 150000.
		ElnCourseVideoPlayerActivity third = open(ElnCourseVideoPlayerActivity.class, play(details, "videoPlayer", "2001", ""));
		assertTrue(third.seekable);
		assertEquals(0, prepared(third).getCurrentPosition());
	}

	/** "继续" stays, "不再提醒" leaves and is remembered for the course. */
	@Test
	public void leavingAnUnfinishedCourseAsks() {
		ElnWebViewActivity details = loginAndOpenDetails("10001", "123456", "2006");
		Intent intent = play(details, "videoPlayer", "2006", "");
		ElnCourseVideoPlayerActivity player = open(ElnCourseVideoPlayerActivity.class, intent);
		// Course 2006 has played for only a moment, so Back asks instead of leaving.
		back(player);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(text(dialog).contains("您尚未学完课程超过80%"));
		click(dialog, "继续");
		assertFalse(dialog.isShowing());
		assertFalse(player.isFinishing());
		back(player);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		click(second, "不再提醒");
		assertTrue(player.isFinishing());
		// Opened again with the same intent, the player now leaves on Back without a new dialog,
		// so the latest dialog is still the second one.
		ElnCourseVideoPlayerActivity again = open(ElnCourseVideoPlayerActivity.class, intent);
		back(again);
		assertTrue(again.isFinishing());
		assertEquals(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineLearnedStateIsKeptAndSentWhenBack() throws IOException {
		ElnWebViewActivity details = loginAndOpenDetails("10001", "123456", "2002");
		// a downloaded course: in the course table (the list page's update) and its file under course/
		details.appView.exec("CoursePlugin", "updateServerCourseModel", "CoursePlugin1", "[\"0\",\"null\"]");
		assertTrue(waitFor(() -> ElnDBCourseUtil.get().queryById("2002") != null));
		// The local copy goes under the course file root, which is where the player looks for a
		// downloaded course.
		File local = new File(ElnDBCourseUtil.get().getCourseFileRoot(details), "course-audio.mp3");
		local.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/files/course-audio.mp3").toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The player plays the local path while offline, so the MediaInfo is keyed by that path
		// rather than by the remote fileUrl.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new MediaInfo(180000, 0));
		network(false);
		ElnCourseAudioPlayerActivity player = open(ElnCourseAudioPlayerActivity.class, play(details, "audioPlayer", "2002", ""));
		assertTrue(waitFor(() -> player.player.isPlaying()));
		// 150 s is past the 144 s (80 % of 180 s) the audio player needs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
		SharedPreferencesUtil flags = SharedPreferencesUtil.getInstance(player);
		// With no network the learned state is kept as a per-course flag instead of being sent.
		assertTrue(waitFor(() -> flags.getCourseNoWorkLearn("2002")));
		assertTrue(flags.getFistPlay("isFirst") && flags.getsaveIsNewwork("isNewrok"));
		assertFalse(learnedOnServer("u1001", "2002"));
		network(true);
		// Opening the details again while online sends the stored state; the flag is then cleared.
		ElnWebViewActivity again = openDetails("2002");
		assertTrue(waitFor(() -> learnedOnServer("u1001", "2002")));
		assertTrue(waitFor(() -> !flags.getCourseNoWorkLearn("2002")));
		// the page hears the learned state, and the completion dialog's "我要评价" opens the evaluation
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		assertEquals("javascript:updatePage('course_details','refreshStudied','2002')", shadowOf(again.appView).getLastLoadedUrl());
		// The label is padded with spaces because click() compares the button text exactly.
		click(ShadowAlertDialog.getLatestAlertDialog(), "   我要评价   ");
		assertEquals("javascript:AssessView()", shadowOf(again.appView).getLastLoadedUrl());
	}

	/** A learned report that fails while the network is up is sent again when the course's details open. */
	@Test
	public void failedLearnedReportIsSentWhenTheDetailsOpenAgain() {
		ElnWebViewActivity details = loginAndOpenDetails("10001", "123456", "2002");
		Intent intent = play(details, "audioPlayer", "2002", "");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("fileUrl")), new MediaInfo(180000, 0));
		ElnCourseAudioPlayerActivity player = open(ElnCourseAudioPlayerActivity.class, intent);
		assertTrue(waitFor(() -> player.player.isPlaying()));
		// The active NetworkInfo is left in place, so the app believes it is online and the report
		// fails on connection; it is kept under the same flag as offline learning.
		ProxySelector.setDefault(UNREACHABLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
		SharedPreferencesUtil flags = SharedPreferencesUtil.getInstance(player);
		assertTrue(waitFor(() -> flags.getCourseNoWorkLearn("2002")));
		back(player);
		assertTrue(player.isFinishing());
		// Restored before the details reopen so the app's resend can reach the server.
		ProxySelector.setDefault(proxies);
		assertFalse(learnedOnServer("u1001", "2002"));
		openDetails("2002");
		assertTrue(waitFor(() -> learnedOnServer("u1001", "2002")));
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in and opens a course's details page as the app does (the host of the page's plugin calls). */
	private ElnWebViewActivity loginAndOpenDetails(String userNo, String password, String courseId) {
		// login() must return the intent it started; a null result means the login failed.
		assertNotNull(AppTestSupport.login(AppTestSupport.jumpActivity(), userNo, password));
		return openDetails(courseId);
	}

	private static ElnWebViewActivity openDetails(String courseId) {
		// The details route and isLearnDetail extra that the host reads to know which course page
		// it hosts.
		Intent intent = new Intent().putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH + "index.html#/course/details?courseId=" + courseId)
				.putExtra("isLearnDetail", true);
		return Robolectric.buildActivity(ElnWebViewActivity.class, intent).setup().get();
	}

	/** Calls a CoursePlayerPlugin action as the page does; returns the player it starts. */
	private static Intent play(ElnWebViewActivity host, String action, String courseId, String remoteUrl) {
		// The page's arguments are the course id, "0" and the remote URL, which is empty for every
		// player here except H5.
		host.appView.exec("CoursePlayerPlugin", action, "CoursePlayerPlugin1", "[\"" + courseId + "\",\"0\",\"" + remoteUrl + "\"]");
		// getNextStartedActivity consumes the intent, so the lambda keeps the first non-null one
		// in a one-element array for the return.
		Intent[] started = new Intent[1];
		assertTrue(waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null));
		return started[0];
	}

	private static <T extends Activity> T open(Class<T> player, Intent intent) {
		// Confirms the plugin action started the player class the test expects before building it.
		assertEquals(player.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(player, intent).setup().get();
	}

	/** The video view of a player, prepared as the media framework would (5 min). */
	private static ElnFullScreenVideoView prepared(ElnCourseVideoPlayerActivity player) {
		ElnFullScreenVideoView view = player.findViewById(R.id.video_videoview);
		ShadowVideoView video = shadowOf(view);
		// The path is set asynchronously once the player has resolved its file, so duration and
		// prepare must wait for it.
		assertTrue(waitFor(() -> video.getVideoPath() != null));
		video.setDuration(300000);
		// The shadow view never prepares by itself, so the listener is fired by hand after the
		// 300000 ms duration is set.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		return view;
	}

	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idles the looper so anything posted by the key handler, such as the leave dialog, is
		// shown before the test inspects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Offline: no active network for the app, and no connection from HTTP to anywhere. */
	private void network(boolean up) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		if (up) {
			shadowOf(cm).setActiveNetworkInfo(active);
			ProxySelector.setDefault(proxies);
		} else {
			// Saved before clearing, so the same NetworkInfo object comes back when network(true)
			// runs.
			active = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			ProxySelector.setDefault(UNREACHABLE);
		}
	}

	/** Sends every HTTP connection to a closed port. */
	private static final ProxySelector UNREACHABLE = new ProxySelector() {
		@Override
		public List<Proxy> select(URI uri) {
			// Every URI gets the same proxy on port 1 of the loopback address, so every app
			// connection fails fast.
			return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		}
	};

	/** Waits on a real-time java.util.Timer of the players (10 s) while running the main looper. */
	private static boolean waitLong(BooleanSupplier condition) {
		// 20 s is twice the players' 10 s timer; each loop pass calls waitFor, which gives up on
		// its own timeout, until the condition holds or the deadline passes.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			waitFor(condition);
		}
		return condition.getAsBoolean();
	}

	/** Whether the server lists the course as learned for the user. */
	private static boolean learnedOnServer(String userId, String courseId) {
		return learningStateOnServer(userId, courseId) == 2;
	}

	/** The user's learning state of the course in the server's course list (0 not started, 1 learning, 2 learned). */
	private static int learningStateOnServer(String userId, String courseId) {
		// pageSize 100 lets a single page cover every course the stub lists.
		String url = ElnUrl.URL_COURSE_LIST + "?userId=" + userId + "&classify=0&currPageNum=1&pageSize=100";
		try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream();
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			JSONArray courses = new JSONObject(s.next()).getJSONObject("returnObject").getJSONArray("courses");
			for (int i = 0; i < courses.length(); i++) {
				if (courseId.equals(courses.getJSONObject(i).getString("courseId"))) {
					return courses.getJSONObject(i).getInt("learningState");
				}
			}
			// -1 when the course is absent, so learnedOnServer is false and no state 0–2 matches.
			return -1;
		} catch (IOException | JSONException e) {
			// Network or JSON failures end the test as assertion errors instead of being read as
			// "not learned".
			throw new AssertionError(e);
		}
	}

	private static String text(AlertDialog dialog) {
		StringBuilder all = new StringBuilder();
		// Gathers the text of every TextView in the dialog, one per line, including the message
		// and the button labels.
		collect(dialog.getWindow().getDecorView(), all, null, null);
		return all.toString();
	}

	private static void click(AlertDialog dialog, String label) {
		View[] found = new View[1];
		collect(dialog.getWindow().getDecorView(), new StringBuilder(), label, found);
		// The label is the assertion message, so a failure names the missing button.
		assertNotNull(label, found[0]);
		found[0].performClick();
		// Idles so the effects of the click, such as a dismiss or a loaded URL, happen before the
		// caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void collect(View view, StringBuilder all, String label, View[] found) {
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('\n');
			// Only Buttons with exactly this text match; a later match overwrites an earlier one,
			// and with a null label (from text()) nothing matches, so found is never touched.
			if (view instanceof Button && ((TextView) view).getText().toString().equals(label)) {
				found[0] = view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all, label, found);
			}
		}
	}
}
