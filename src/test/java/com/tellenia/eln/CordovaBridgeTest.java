package com.tellenia.eln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.fragment.ElnBaseFragment;
import com.tellenia.eln.utils.ElnUrl;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

import server.ElnServerStub;

/** Issue 3 (the Cordova 3 bridge) and J19 (ApiPlugin getUrlHost / allApi). */
@RunWith(RobolectricTestRunner.class)
public class CordovaBridgeTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		ElnServerStub.reset();
	}

	/** The page's answer for callbackId: {isSuccess, message as JSON value}, once it has come back. */
	static Object[] answer(WebView webView, String callbackId) throws Exception {
		String head = "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ",";
		String[] url = new String[1];
		assertTrue("no answer for " + callbackId, AppTestSupport.waitFor(
				() -> (url[0] = shadowOf(webView).getLastLoadedUrl()) != null && url[0].startsWith(head)));
		String rest = url[0].substring(head.length());
		boolean ok = rest.startsWith("true,");
		rest = rest.substring(rest.indexOf(',', rest.indexOf(',') + 1) + 1); // past isSuccess,status,
		String message = rest.substring(0, rest.lastIndexOf(',', rest.length() - 2));
		return new Object[] {ok, new JSONTokener(message).nextValue()};
	}

	@Test
	public void pageCallReachesTheRealPluginAndUnknownServiceAnswersAnError() throws Exception {
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		jump.appView.exec("ApiPlugin", "getUrlHost", "ApiPlugin1", "[]");
		Object[] answer = answer(jump.appView, "ApiPlugin1");
		assertEquals(true, answer[0]);
		assertEquals(ElnUrl.ELN_URL, answer[1]);

		jump.appView.exec("NoSuchPlugin", "getUrlHost", "NoSuchPlugin2", "[]");
		assertEquals(false, answer(jump.appView, "NoSuchPlugin2")[0]);
	}

	/** J19, through a tab fragment's host (ElnBaseFragment): allApi runs on the pool and answers the API directory. */
	@Test
	public void tabFragmentRunsAllApiThroughTheBridge() throws Exception {
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		Intent homeIntent = AppTestSupport.login(jump, "10001", "123456");
		ElnMainHomeActivity home = Robolectric.buildActivity(ElnMainHomeActivity.class, homeIntent).setup().get();
		home.setTabSelection(0);
		Fragment[] tab = new Fragment[1];
		assertTrue(AppTestSupport.waitFor(() -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				if (f instanceof ElnBaseFragment && f.getView() != null) {
					tab[0] = f;
				}
			}
			return tab[0] != null;
		}));
		CordovaWebView tabView = (CordovaWebView) tab[0].getView().findViewById(R.id.cordovaWebView);
		tabView.exec("ApiPlugin", "allApi", "ApiPlugin3", "[]");
		Object[] answer = answer(tabView, "ApiPlugin3");
		assertEquals(true, answer[0]);
		JSONObject dir = new JSONObject((String) answer[1]);
		assertEquals(ElnUrl.ELN_URL, dir.getString("domain"));
		assertEquals("u1001", dir.getJSONObject("userInfo").getString("userId"));
		JSONObject apiList = dir.getJSONObject("apiList");
		assertEquals(62, apiList.length());
		assertEquals(ElnUrl.URL_LOGINACTION, apiList.getString("loginApi"));
		for (Iterator<String> keys = apiList.keys(); keys.hasNext();) {
			String key = keys.next();
			assertTrue(key, key.endsWith("Api") && apiList.getString(key).startsWith("http"));
		}
	}
}
