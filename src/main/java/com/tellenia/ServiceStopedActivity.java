/*
 * Full-screen stop page that startStopUi opens when it has no Activity to show a dialog on. It
 * shows the stored content text and one button that launches the target package or opens the
 * download page, depending on install state. A second back press within two seconds finishes every
 * tracked Activity, sets a close flag in preferences, clears push notifications and ends the
 * process.
 */
package com.tellenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;

public class ServiceStopedActivity extends Activity implements View.OnClickListener {

	/**
	 * Time of the previous back press; starting at 0 makes the first press always show the toast.
	 */
	long mExitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_service);

		((TextView) findViewById(R.id.btn_submit))
				.setText(ServiceStopTool.getInstance(this).isTargetInstalled() ? "无限极中国"
						: "马上下载");
		findViewById(R.id.btn_submit).setOnClickListener(this);

		((TextView) findViewById(R.id.tx_tip)).setText(ServiceStopTool
				.getInstance(this).getStringShare(
						ServiceStopTool.Key_SERVICE_content));

	}

	@Override
	public void onClick(View v) {

		// Checks the install state again on each tap, so the action can differ from the label
		// chosen in onCreate.
		if (ServiceStopTool.getInstance(this).isTargetInstalled()) {
			ServiceStopTool.getInstance(this).startTargetApp(this,
					ServiceStopTool.TARGET_APP_PKG);
		} else {
			ServiceStopTool.getInstance(this).startAppDownloadPage();
		}
	}

	@Override
	public void onBackPressed() {
		// For example, presses 1,500 ms apart give 1500 ≤ 2000, so the second press exits.
		if (System.currentTimeMillis() - mExitTime <= 2000) {
			for (Activity activity : ElnApplication.currentActiviyList) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}

			finish();
			
			//关闭软件
			ElnSharePreferenceUtils.setPrefBoolean(this,
					"close_the_software", true);
			JPushInterface.clearAllNotifications(this);
			System.exit(0);
			System.gc();
		} else {
			ElnOtherutil.showToast(this, "再按一次退出程序", 500);
			mExitTime = System.currentTimeMillis();
		}
	}

}
