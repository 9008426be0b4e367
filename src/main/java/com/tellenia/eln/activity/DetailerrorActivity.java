/*
 * Loads a remote page from the "pathURL" extra into a WebView and switches to a tap-to-retry image
 * when loading fails. merrorCode carries the last error from onReceivedError to onPageFinished,
 * which shows the page only when no error was recorded and the URL is not empty; tapping the image
 * reloads and clears the code, and the cancel text closes the page. A path of "0" shows the image
 * without loading anything.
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

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.umeng.analytics.MobclickAgent;

@Instrumented
public class DetailerrorActivity extends Activity {
	private WebView mWebview;
	private ImageView mTexttip;
	private TextView mTextCannel;
	/**
	 * 0 means no error; WebViewClient error codes are negative, so any error makes this value less
	 * than 0.
	 */
	private int merrorCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_error_tip);
		final String pathUrl = getIntent().getStringExtra("pathURL");
		mWebview = (WebView) findViewById(R.id.detail_webviewId);
		WebSettings settings = mWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mTexttip = (ImageView) findViewById(R.id.detail_tip);
		mTextCannel = (TextView) findViewById(R.id.cancel);
		Log.e("DetailerrorActivity>>>>>>>>>>", pathUrl);
		mTexttip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset follows loadUrl, but the load's callbacks arrive later on the UI
				// thread, so an error from the previous attempt does not hide the new page.
				WebviewInstrumentation.loadUrl(mWebview, pathUrl);
				merrorCode = 0;

			}
		});
		mTextCannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailerrorActivity.this.finish();

			}
		});
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Log.e("onPageFinished>>>>>>>>>>", url);
				// onPageFinished also fires for a failed load; after a host-lookup error of -2 the
				// code is below 0, so the image stays and the web view stays hidden.
				if (merrorCode >= 0 && !TextUtils.isEmpty(url)) {
					mTexttip.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				} else {
					mTexttip.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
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

		// "0" means there is no address; the image is shown and nothing is loaded.
		if (pathUrl.equals("0")) {
			// 无地址时显示错误提示
			mTexttip.setVisibility(View.VISIBLE);

		} else {

			// 加载远程数据
			WebviewInstrumentation.loadUrl(mWebview, pathUrl);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the web history first and leaves the activity only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
