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

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.fragment.ElnTelleniaWebViewClient;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.proxy.Proxy;

import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;

/**
 * Cordova page for course Q&A, loaded from a local file path passed in the "subStringUrl" extra.
 */
@Instrumented
public class ElnCourseWebViewActivity extends CordovaActivity implements
		CordovaInterface {
	private static final String TAG = ElnCourseWebViewActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.v(TAG, "start:onCreate");
		String url = (getIntent().getStringExtra("subStringUrl"));

		// A page other than login, with a user bean present but an empty user id, is not shown.
		// After a system restore the whole process is killed; otherwise only this activity
		// finishes.
		if (url != null && !url.contains("#login/")
				&& ElnApplication.userBean != null
				&& TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
			if (savedInstanceState != null) {
				Log.e(TAG,
						"！！！！！！！！！ WebViewActivity被销毁后重启！！！！！！");
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				finish();
			}
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The page load times out after 60000 ms, that is 60 seconds.
			super.setIntegerProperty("loadUrlTimeoutValue", 60000);
			// Proxy.start must run before init creates appView, and supportWebview must run after
			// it, because it needs the view that init creates.
			Proxy.start(this);
			super.init();
			Proxy.supportWebview(this);
			appView.getSettings().setJavaScriptEnabled(true);
			appView.getSettings().setAllowFileAccess(true);
			appView.setVisibility(View.VISIBLE);
			appView.setWebViewClient(new ElnTelleniaWebViewClient(this, appView));
			LogUtil.v(TAG, "start:onCreate");
			String uriStr = "file:///"+url;
			super.loadUrl(uriStr);
			// WebView timers are process-wide; they are paused in onPause, so they are resumed
			// here and again in onResume.
			appView.resumeTimers();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onStop() {
		super.onStop();
		// Logging the process kill happens only when no process of this package is in the
		// foreground, so moving to another of the app's own screens does not trigger it.
		if (!isAppOnForeground()) {
			ElnUpLoadLogUtil.getInstance().KillProcessRecord(this);
		}
	}

	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses may return null, which is treated as not in the foreground.
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("webView>>onDestroy", "销毁");
		try {
			// Every destroy removes the whole SDPATH directory; failures are only printed and
			// never stop the teardown.
			ElnOtherutil.deleteDir(ElnOtherutil.SDPATH);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 */
	protected void onPause() {
		super.onPause();
		appView.pauseTimers();
	}

	/**
	 * Called when the activity will start interacting with the user.
	 */
	protected void onResume() {
		super.onResume();
		appView.resumeTimers();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it.
	 * 
	 * @param requestCode
	 *            The request code originally supplied to startActivityForResult
	 *            , allowing you to identify who this result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param intent
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
