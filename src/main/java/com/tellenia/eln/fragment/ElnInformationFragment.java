/*
 * Shows the information page of the locally stored web app in the base fragment's web view, and
 * lets callers turn that page's network tip on or off through an updatePage JavaScript call.
 */
package com.tellenia.eln.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

import com.tellenia.eln.utils.ElnUrl;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@Instrumented
public class ElnInformationFragment extends ElnBaseFragment
{

   
    public void setWebDisplay(boolean isNework)
    {
        if (webView != null)
        {
            // The flag reaches the page unchanged as the third argument, and nothing is sent
            // before the web view exists.
            if (!isNework) {
                webView.sendJavascript("updatePage('information_index', 'bandleNetworkTip', false)");
            }else{
                webView.sendJavascript("updatePage('information_index', 'bandleNetworkTip', true)");
            }
        }
    }

	@Override
	protected void lodUrl() {
		String url = "file:///" + ElnUrl.SDCARD_APP_PATH + "index.html#/information";
		// Plain WebViews load through the instrumentation wrapper, and other view types call
		// loadUrl directly.
		if (!(webView instanceof WebView)) {
			webView.loadUrl(url);
		} else {
			WebviewInstrumentation.loadUrl((WebView) webView, url);
		}
	}

}
