/*
 * Shows the web page named by the "pathURL" extra and switches to a tap-to-retry image when
 * loading fails. merrorCode carries the last WebView error from onReceivedError to onPageFinished,
 * which hides the page while that code is negative. Tapping the image reloads the page and clears
 * the code. An extra of "0" shows only the image and loads nothing. Back steps through the WebView
 * history first, and resume and pause are forwarded to ServiceStopTool.
 */
package com.tellenia.eln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.ServiceStopTool;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

@Instrumented
public class ElnDetailerrorActivity extends Activity {

	private WebView mWebview;
	private ImageView mTexttip;
	private TextView mTextCannel;
	/**
	 * 0 means no error; WebViewClient error constants are negative, so any negative value marks a
	 * failed load.
	 */
	private int merrorCode = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eln_index_error_tip);
		final String pathUrl = getIntent().getStringExtra("pathURL");
		mWebview = (WebView) findViewById(R.id.detail_webviewId);
		WebSettings webSettings = mWebview.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mTexttip = (ImageView) findViewById(R.id.detail_tip);
		mTextCannel = (TextView) findViewById(R.id.cancel);
		Log.e("DetailerrorActivity>>>>>>>>>>", pathUrl);
		mTexttip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebView view = mWebview;
				if (!(view instanceof WebView)) {
					view.loadUrl(pathUrl);
				} else {
					WebviewInstrumentation.loadUrl((WebView) view, pathUrl);
				}
				// Cleared at once so a successful retry shows the page; a repeated failure sets it
				// again through onReceivedError.
				merrorCode = 0;
			}
		});
		mTextCannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebview.setWebViewClient(new WebViewClient() {
			// 获取网页完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e("onPageFinished>>>>>>>>>>", url);
				// After a failed load, merrorCode holds a negative code, so the finished callback
				// keeps the retry image up instead of showing an error page.
				if (merrorCode < 0 || TextUtils.isEmpty(url)) {
					mTexttip.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
				} else {
					mTexttip.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e("onReceivedError>>>>>>>>>>", description);
				merrorCode = errorCode;
				mTexttip.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
			}
		});
		// "0" stands for no page yet, so the user starts from the retry image.
		if (pathUrl.equals("0")) {
			// 提示点击连接
			mTexttip.setVisibility(View.VISIBLE);
		} else {
			WebView view = mWebview;
			if (!(view instanceof WebView)) {
				view.loadUrl(pathUrl);
			} else {
				WebviewInstrumentation.loadUrl((WebView) view, pathUrl);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history while there is any, and only then falls through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceStopTool.getInstance(this).onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ServiceStopTool.getInstance(this).onPause(this);
	}
}
