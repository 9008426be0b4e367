/*
 * Checks the Cordova bridge from the page side. A call to ApiPlugin on the login host's web view
 * answers the server root, while a call to a service with no plugin answers a failed result. A
 * second test logs in, opens the first home tab and waits until a tab fragment has its view. It
 * then calls allApi on that tab's own web view and checks the domain, the logged-in user and every
 * entry of the API directory. Each test first brings up the stub server and resets it, so answers
 * don't depend on an earlier test.
 */
package com.tellenia.eln;

import static com.tellenia.eln.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvidor.wxj.R;
import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.fragment.ElnBaseFragment;
import com.tellenia.eln.utils.ElnUrl;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

import server.ElnServerStub;

/** The Cordova 3 bridge, and ApiPlugin getUrlHost / allApi. */
@RunWith(RobolectricTestRunner.class)
public class CordovaBridgeTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		ElnServerStub.reset();
	}

	@Test
	public void pageCallReachesTheRealPluginAndUnknownServiceAnswersAnError() throws Exception {
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		// getUrlHost takes no arguments, so the args are an empty JSON array. Its message must
		// equal the configured server root.
		assertEquals(ElnUrl.ELN_URL, call(jump.appView, "ApiPlugin", "getUrlHost", "[]"));
		// Element 1 of the last answer is the success flag: it must be true here and false below
		// for the unknown service.
		assertTrue(AppTestSupport.lastAnswer(jump.appView).getBoolean(1));

		// No plugin is registered under this name, so the bridge itself must answer with a failure
		// instead of throwing.
		call(jump.appView, "NoSuchPlugin", "getUrlHost", "[]");
		assertFalse(AppTestSupport.lastAnswer(jump.appView).getBoolean(1));
	}

	/** Through a tab fragment's host (ElnBaseFragment): allApi runs on the pool and answers the API directory. */
	@Test
	public void tabFragmentRunsAllApiThroughTheBridge() throws Exception {
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		Intent homeIntent = AppTestSupport.login(jump, "10001", "123456");
		ElnMainHomeActivity home = Robolectric.buildActivity(ElnMainHomeActivity.class, homeIntent).setup().get();
		home.setTabSelection(0);
		// A one-element array lets the lambda store the fragment it finds, since locals captured
		// by a lambda must be effectively final.
		Fragment[] tab = new Fragment[1];
		// Polls until a tab fragment is attached and has inflated its view. If several match, the
		// last one in the manager's list is kept.
		assertTrue(AppTestSupport.waitFor(() -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				if (f instanceof ElnBaseFragment && f.getView() != null) {
					tab[0] = f;
				}
			}
			return tab[0] != null;
		}));
		// The tab has its own web view inside the fragment layout, separate from the login host's
		// appView used in the other test.
		CordovaWebView tabView = (CordovaWebView) tab[0].getView().findViewById(R.id.cordovaWebView);
		// allApi's message is a JSON string, so it is parsed before its fields are read.
		JSONObject dir = new JSONObject((String) call(tabView, "ApiPlugin", "allApi", "[]"));
		assertTrue(AppTestSupport.lastAnswer(tabView).getBoolean(1));
		assertEquals(ElnUrl.ELN_URL, dir.getString("domain"));
		// u1001 is the user id the stub server hands out for login 10001.
		assertEquals("u1001", dir.getJSONObject("userInfo").getString("userId"));
		JSONObject apiList = dir.getJSONObject("apiList");
		// The directory must hold exactly 62 entries.
		assertEquals(62, apiList.length());
		assertEquals(ElnUrl.URL_LOGINACTION, apiList.getString("loginApi"));
		// Every key must end in Api and every value must start with the server root; the key is
		// the failure message, so a bad entry is named.
		for (Iterator<String> keys = apiList.keys(); keys.hasNext();) {
			String key = keys.next();
			assertTrue(key, key.endsWith("Api") && apiList.getString(key).startsWith(ElnUrl.ELN_URL));
		}
	}
}
