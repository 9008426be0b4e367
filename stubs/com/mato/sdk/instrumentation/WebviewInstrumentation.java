// Stand-in for the mato SDK's WebView instrumentation (com.mato.sdk.instrumentation): makes the wrapped call.
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {

	public static void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
