package com.selnotro.chameleon;

import com.tellenia.eln.ElnApplication;

/**
 * Session helper of the app shell.
 */
public class Application {

	/**
	 * Forgets the remembered login, so the next ElnJumpActivity shows the login page instead of
	 * logging in again.
	 */
	public static void setLogout() {
		// A null value removes the key, so getIsLogined becomes false.
		ElnApplication.setLogined(null);
	}
}
