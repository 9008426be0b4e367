package com.tellenia.eln;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import server.ElnServerStub;

/**
 * Test helpers: the server stand-in on the port that ElnUrl's setting names (pom), waiting on the main looper, plugin
 * calls over the bridge, the network, download states and popups.
 */
public final class AppTestSupport {

	/**
	 * Counter for unique callback ids across the JVM.
	 */
	private static int calls;

	private AppTestSupport() {
	}

	/**
	 * Starts the server stand-in (once per JVM) on the port of the eln.port setting, and gives the test a fresh default
	 * EventBus: the screens of earlier tests are never destroyed and would answer its events with their own contexts.
	 */
	public static int server() {
		try {
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The port comes from the eln.port system property, 8080 when unset.
		return ElnServerStub.start(Integer.getInteger("eln.port", 8080));
	}

	/** The login host as the splash starts it, showing the bundle's login page. */
	public static ElnJumpActivity jumpActivity() {
		server();
		Intent intent = new Intent().putExtra("url", "file://" + ElnUrl.SDCARD_APP_PATH + "index.html");
		return Robolectric.buildActivity(ElnJumpActivity.class, intent).setup().get();
	}

	/** Logs in through the bridge as the login page does; returns the intent of the screen it started (null: none). */
	public static Intent login(ElnJumpActivity jump, String userNo, String password) {
		// The arguments are built by concatenation, so userNo and password must not contain quotes
		// or backslashes.
		jump.appView.exec("LoginPlugin", "login", "LoginPlugin1", "[\"" + userNo + "\",\"" + password + "\"]");
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so the first one found is kept in the array.
		waitFor(() -> (started[0] = shadowOf(jump).getNextStartedActivity()) != null);
		waitFor(() -> ElnApplication.getIsLogined());
		// Null when no screen was started within the wait. The waits' results are not checked.
		return started[0];
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		// Wall-clock deadline. The 20 ms sleep gives background threads time to post to the main
		// looper.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// One last check at the deadline.
		return condition.getAsBoolean();
	}

	/** Runs the main looper one task at a time, checking the condition after each (10 s at most). */
	public static boolean stepUntil(BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			if (condition.getAsBoolean()) {
				return true;
			}
			if (!looper.isIdle()) {
				// One task at a time, so a state that a later task would replace, such as the last
				// loaded script, is still seen.
				looper.runOneTask();
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		return condition.getAsBoolean();
	}

	/**
	 * Calls a plugin as the page does (callback id: the service and a count) and runs the main looper until the page has
	 * the answer; returns the answer's message as its JSON value (null for JSON null).
	 */
	public static Object call(CordovaWebView web, String service, String action, String args) {
		String id = service + (++calls);
		web.exec(service, action, id, args);
		// Stops right after the answer, before another script replaces it as the last loaded URL.
		assertTrue("no answer to " + service + "." + action, stepUntil(() -> answered(web, id)));
		// Index 3 is the message in callbackFromNative's argument order.
		Object message = lastAnswer(web).opt(3);
		return message == JSONObject.NULL ? null : message;
	}

	/** Whether the last script the page got is the answer to callbackId. */
	public static boolean answered(WebView web, String callbackId) {
		// A null URL becomes "null" and never matches. The id is JSON-quoted as it appears in the
		// script.
		return String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ",");
	}

	/** The arguments of the last answer the page got: cordova.callbackFromNative(id, isSuccess, status, message, keep). */
	public static JSONArray lastAnswer(WebView web) {
		String script = shadowOf(web).getLastLoadedUrl();
		try {
			// The text between the first '(' and the last ')' is parsed as a JSON array of the
			// call's arguments.
			return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
		} catch (JSONException e) {
			throw new AssertionError(script, e);
		}
	}

	/** Makes a ConnectivityManager.TYPE_* the app's connected network; -1: offline. */
	public static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// No active network means offline; otherwise a connected network of that type with subtype
		// 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The download status of the course in the app's table; -1: no row. */
	public static int status(String courseId) {
		ElnDownLoadBean bean = ElnDBCourseUtil.get().queryDownLoadBeanById(courseId);
		return bean == null ? -1 : bean.getStatus();
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
