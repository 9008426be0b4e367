package com.tellenia.eln;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.utils.ElnUrl;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import server.ElnServerStub;

/** Test helpers: the server stand-in on the port that ElnUrl's setting names (pom), and waiting on the main looper. */
public final class AppTestSupport {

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
		jump.appView.exec("LoginPlugin", "login", "LoginPlugin1", "[\"" + userNo + "\",\"" + password + "\"]");
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(jump).getNextStartedActivity()) != null);
		waitFor(() -> ElnApplication.getIsLogined());
		return started[0];
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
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
		return condition.getAsBoolean();
	}
}
