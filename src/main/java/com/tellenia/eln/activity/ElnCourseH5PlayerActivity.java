/*
 * Plays an HTML5 course in a Cordova web view while ElnCoursePlayerImpl tracks learning state. For
 * H5 courses not yet marked learned, every page start injects the local eln_h5Course_API.js asset
 * and shows a loading dialog. Every page finish then calls initAPI with the intent's courseId. The
 * page reports completion through the UpgradeCourseStatus JavaScript bridge. Leaving the screen
 * goes through checkLearnFinish until isCourseLeanr is set; only then is a study log segment
 * written and the activity really finished.
 */
package com.tellenia.eln.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.event.impl.ElnCoursePlayerImpl;
import com.tellenia.eln.fragment.ElnTelleniaWebViewClient;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import org.apache.cordova.CordovaWebView;

public class ElnCourseH5PlayerActivity extends ElnWebViewActivity {
	protected static final String COURSE_ID = "course_id";
	public static final String IS_H5_COURSE = "isH5Course";

	private ElnCoursePlayerImpl event;
	private long logStartTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 恢复定时器
		appView.resumeTimers();

		// Study time for the log is counted from creation, because the field is still 0 on a new
		// instance.
		if (logStartTime == 0) logStartTime = System.currentTimeMillis();
		event = new ElnCoursePlayerImpl(this, getIntent());
		event.noLearnTip = "您尚未学完课程，未学完将无法获得学分喔~";
		//开始学习课程
		event.learning();

	}
	@Override
	public void setWebViewSettings(CordovaWebView appView) {
		setJS();
		super.setWebViewSettings(appView);
		// Page script calls this bridge by the name "UpgradeCourseStatus".
		appView.addJavascriptInterface(new UpgradeCourseStatus(), "UpgradeCourseStatus");
	}

	public void onFinishCourse() {
		event.updateLearnStatus();
	}

	class UpgradeCourseStatus {
		@JavascriptInterface
		public void setValue(String courseId,String courseState){
			onFinishCourse();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		//将定时器恢复
		appView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//后台，停止所有定时器，均包括setInterval()，setTimeout()
		appView.pauseTimers();
	}

	@Override
	public void finish() {
		// finish runs twice on the normal path. The first call defers to checkLearnFinish, whose
		// callback sets isCourseLeanr and calls finish again, and that second call writes the log
		// and really finishes. Until the callback fires, the activity stays open.
		if (isCourseLeanr) {
			ElnUpLoadLogUtil.getInstance().setFileToPath("2", event.courseId,
					logStartTime, System.currentTimeMillis());
			super.finish();
		}else {
			event.checkLearnFinish(new ElnCoursePlayerImpl.OnFinishEvent() {
				@Override
				public void finishEvent() {
					isCourseLeanr = true;
					ElnCourseH5PlayerActivity.this.finish();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		event = null;
	}

	private void setJS() {
		setListner(new ElnTelleniaWebViewClient.CubeWebViewClientListener() {

			@Override
			public void onReceivedError(WebView webView, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				// Injection happens only for intents whose isH5Course extra is true and while the
				// course is not marked learned. An empty or unreadable asset skips both the
				// injection and the dialog.
				if (getIntent().getBooleanExtra(IS_H5_COURSE, false) && !isCourseLeanr) {
					String h5JS = ElnOtherutil.readAssetsFile(ElnCourseH5PlayerActivity.this, "eln_h5Course_API.js");
					//注入本地JS
					if (!TextUtils.isEmpty(h5JS)) {
						CordovaWebView view = appView;
						String js = "javascript:" + h5JS ;
						// Views that are plain WebViews load the script through
						// WebviewInstrumentation.loadUrl; other CordovaWebViews load it directly.
						if(!(view instanceof WebView)){
							view.loadUrl(js);
						}else{
							WebviewInstrumentation.loadUrl((WebView)view, js);
						}
						ElnPromptManagerDialog.startProgressDialog(ElnCourseH5PlayerActivity.this, "加载中...");
					}
				}
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				String webViewTitle = webView.getTitle();
				if (getIntent().getBooleanExtra(IS_H5_COURSE, false) && !isCourseLeanr) {
					CordovaWebView view = appView;
					// For example, a courseId extra of abc gives javascript:initAPI('abc'). The
					// title bar is only updated in this H5 case.
					String js = "javascript:initAPI('"+getIntent().getStringExtra("courseId")+"')" ;
					if(!(view instanceof WebView)){
						view.loadUrl(js);
					}else{
						WebviewInstrumentation.loadUrl((WebView)view, js);
					}
					titleTv.setText(webViewTitle);
				}

				// The loading dialog is closed on every page finish, whether or not this page's
				// start opened it.
				if (ElnPromptManagerDialog.progressDialog != null 
						&& ElnPromptManagerDialog.progressDialog.isShowing()) {
					ElnPromptManagerDialog.stopProgressDialog();
				}
			}
		});
	}
}
