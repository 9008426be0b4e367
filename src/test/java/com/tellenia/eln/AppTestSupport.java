package com.tellenia.eln;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.ElnServerStub;

/** Test helpers: the server stand-in on the port that ElnUrl's setting names (pom), and waiting on the main looper. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the server stand-in (once per JVM) on the port of the eln.port setting. */
	public static int server() {
		return ElnServerStub.start(Integer.getInteger("eln.port", 8080));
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
