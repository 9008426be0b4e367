package com.tellenia.eln.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.fragment.TelleniaWebViewClient;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.Otherutil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;

/**
 * The cordova 播放 app内部 的课程 资源到 webView里
 *
 *
 */
@Instrumented
public class CourseWebViewActivity extends CordovaActivity implements
		CordovaInterface {

	private static final String TAG = CourseWebViewActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.v(TAG, "start:onCreate");
		String toUrl = getIntent().getStringExtra("subStringUrl");
		// Loads when the URL is missing or a login route, or when no user bean exists or its id is
		// not empty; only a bean with an empty id closes the page, as in ElnCourseWebViewActivity.
		if (toUrl == null
				|| toUrl.contains("#login/")
				|| (ElnApplication.userBean == null || !TextUtils
						.isEmpty(ElnApplication.userBean.getUserId()))) {
			// Locks to portrait and gives Cordova a 60000 ms page-load timeout before init reads
			// its settings.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.setIntegerProperty("loadUrlTimeoutValue", 60000);
			Proxy.start(this);
			// super.init creates appView, so every appView call below must follow it; the proxy is
			// started before and attached to the web view after.
			super.init();
			Proxy.supportWebview(this);
			// 启用JS和文件访问
			appView.getSettings().setJavaScriptEnabled(true);
			appView.getSettings().setAllowFileAccess(true);
			appView.setVisibility(View.VISIBLE);
			appView.setWebViewClient(new TelleniaWebViewClient(this, appView));
			LogUtil.v(TAG, "start:onCreate");
			String url = "file:///" + toUrl;
			loadUrl(url);
			// 恢复定时器
			appView.resumeTimers();
		} else {

			if (savedInstanceState != null) {

				Log.e(TAG, "！！！！！！！！ WebViewActivity被销毁后重启！！！！！！");
				// A restart from saved state with an empty user id ends the whole process rather
				// than just this page.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				finish();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Runs only when the app as a whole has left the foreground, not when another of its own
		// pages covers this one.
		if (!isAppOnForeground()) {

			UpLoadLogService.getInstance().KillProcessRecord(this);
		}

	}

	// 程序是否在前台运行
	public boolean isAppOnForeground() {
		// Returns true only when a running process named after the package reports
		// IMPORTANCE_FOREGROUND; a null process list gives false.
		boolean onForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return onForeground;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				onForeground = true;
				break;
			}
		}

		return onForeground;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("webView>>onDestroy", "销毁");

		// 删除 SDPATH 目录
		try {
			// Deletes the SDPATH directory on every destroy; any failure is printed and ignored so
			// destruction continues.
			Otherutil.deleteDir(Otherutil.SDPATH);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Both analytics services need matching resume and pause calls.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}
