/*
 * Serves as the base activity for the reminder screens. In onCreate, if a user bean exists but its
 * user id is empty, the screen ends: the process is killed when the activity is restored from
 * saved state, and the activity simply finishes otherwise. onResume and onPause forward to Baidu
 * StatService, except for two subclasses named by their simple class names. Both methods always
 * forward to ServiceStopTool. onStop records through ElnUpLoadLogUtil when the app is no longer in
 * the foreground.
 */
package com.tellenia.eln.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.tellenia.ServiceStopTool;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;

import java.util.List;

public class ElnLRBaseRemindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null userBean skips this check entirely; only a present bean with an empty id ends the
		// screen.
		if (ElnApplication.userBean != null && TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
			if (savedInstanceState != null) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				finish();
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// This runs on every stop, so a log record is written whenever this screen stops while no
		// foreground process of this package remains.
		if (!isAppOnForeground()) {
			ElnUpLoadLogUtil.getInstance().KillProcessRecord(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Scans the running processes for one whose name equals the package name exactly and whose
	 * importance is IMPORTANCE_FOREGROUND. A process named with a suffix such as ":remote" never
	 * matches, and a null process list yields false.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean isAppOnForeground = false;

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isAppOnForeground = true;
				break;
			}
		}

		return isAppOnForeground;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String mclass = this.getClass().getSimpleName();
		// The exclusion compares simple class names as strings, so renaming either subclass makes
		// it start reporting to StatService.
		if (!mclass.equals("ElnLRAlarmDialogActivity") && !mclass.equals("ElnLRAddRemindActivity")) {
			StatService.onResume(this);
		}
		ServiceStopTool.getInstance(this).onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		String mclass = this.getClass().getSimpleName();
		if (!mclass.equals("ElnLRAlarmDialogActivity") && !mclass.equals("ElnLRAddRemindActivity")) {
			StatService.onPause(this);
		}
		ServiceStopTool.getInstance(this).onPause(this);
	}
}
