/*
 * Base for the reminder screens. It closes a screen when the current user has an empty id, records
 * process exit through UpLoadLogService once the app is no longer in the foreground, and reports
 * resume and pause to StatService.
 */
package com.learning.remind.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.service.UpLoadLogService;

import java.util.List;

/**
 * baseActivity 用于统一处理activity
 */
public class BaseRemindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A null userBean passes the check below; only a present bean whose user id is empty
		// counts as logged out.
		super.onCreate(savedInstanceState);
		// 当此用户已经注销时，关闭页面
		if (ElnApplication.userBean != null
				&& TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
			if (savedInstanceState != null) {
				// 页面被系统回收后重建时，强行杀掉进程，让app重新从入口启动
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The record call runs on a stop only when isAppOnForeground finds no foreground process
		// for this package.
		if(!isAppOnForeground()) {
			UpLoadLogService.getInstance().KillProcessRecord(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as background.
		if (appProcesses == null)
			return false;
		// Only the process whose name equals the package name is matched; other processes of the
		// app are ignored.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
