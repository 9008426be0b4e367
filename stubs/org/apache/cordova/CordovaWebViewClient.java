// Stand-in for org.apache.cordova.CordovaWebViewClient of Apache Cordova Android 3.x (not served in the 3.x form;
// later releases dropped it). Written from the app's callers: pages and files load in the web view, other
// schemes (tel:, mailto:, market: ...) go to the system; a finished page is counted for the load timeout.
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	private static final String TAG = "CordovaWebViewClient";

	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String scheme = Uri.parse(url).getScheme();
		// There is no whitelist here; Cordova sends non-whitelisted http(s) links to the system
		// browser.
		if (scheme == null || scheme.matches("(?i)https?|file|about|data|javascript|content")) {
			return false;
		}
		try {
			cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No activity for " + url);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		appView.pagesFinished++;
	}
}
