/*
 * Loads a local HTML page from the "htmlurl" extra in a Cordova web view, with a network proxy
 * started around the web view's creation. Its web view client intercepts navigation: "cube-page/#"
 * links open WebViewActivity on the matching route of the app's index.html, "pop/#" and
 * "pop_dismiss/#" links close this screen, and any other link gets Cordova's default handling.
 */
package com.tellenia.eln.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebViewClient;

@Instrumented
public class TestJumpActivity extends CordovaActivity implements CordovaInterface {
	private final String TAG = TestJumpActivity.class.getSimpleName();
	CordovaWebViewClient cordovaWebViewClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appView exists only after init, so the proxy is started before it, while web view
		// support and the settings below are applied after it.
		Proxy.start(this);
		super.init();
		Proxy.supportWebview(this);// 对内置WebView支持
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setVisibility(View.VISIBLE);
		appView.setWebViewClient(new CordovaWebViewClient(this, appView) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(TAG, "subUrl = " + url);
				if (url.contains("cube-page/#")) {
					view.stopLoading();
					// Takes everything after the marker, e.g. ".../cube-page/#detail?id=3" gives
					// "detail?id=3", which then becomes ElnUrl.SDCARD_APP_PATH +
					// "index.html#detail?id=3".
					String subStringUrl = url.substring(url.indexOf("cube-page/#") + "cube-page/#".length());
					Intent intent = new Intent();
					subStringUrl = ElnUrl.SDCARD_APP_PATH + "index.html#" + subStringUrl;
					intent.putExtra("subStringUrl", subStringUrl);
					intent.setClass(TestJumpActivity.this, WebViewActivity.class);
					startActivity(intent);
					// Returning true keeps the web view from loading the intercepted URL itself.
					return true;
				} else {
					LogUtil.i(TAG, "toUrl = " + url);
					if(url.contains("pop/#") || url.contains("pop_dismiss/#")) {
						Log.d(TAG, "截取到h5返回事件");
						if (view != null) {
							view.stopLoading();
							Handler handle = new Handler();
							// Finishing is posted to this thread's queue, not called inside the
							// WebView callback.
							handle.postAtTime(new Runnable() {
								@Override
								public void run() {
									LogUtil.d(TAG, "start:finish()");
									finish();
								}
							}, 1000);
						}
						return true;
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
				}
			}
		});
		String toUrl = getIntent().getStringExtra("htmlurl");// 截取html里面的的地址
		LogUtil.i(TAG, "toUrl = " + toUrl);
		toUrl = "file:///" + toUrl;
		if ((Object) this instanceof WebView) {//jump--h5页面
			WebviewInstrumentation.loadUrl((WebView) (Object) this, toUrl);
		} else {
			loadUrl(toUrl);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}
