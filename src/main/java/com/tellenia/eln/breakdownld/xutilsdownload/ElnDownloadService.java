package com.tellenia.eln.breakdownld.xutilsdownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.selnotro.chameleon.util.LogUtil;

/**
 * Keeps the process alive while courses download and hands out the one ElnDownloadManager. When
 * the service is destroyed the download list is written back to the database.
 */
public class ElnDownloadService extends Service {
	private static final String TAG = ElnDownloadService.class.getSimpleName();
	private static ElnDownloadManager downloadManager;

	/**
	 * Creates the one manager lazily on the application context, so no activity is held. The
	 * service is started on every call, which keeps the process up while downloads run.
	 */
	public static synchronized ElnDownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext();
		if (downloadManager == null) {
			downloadManager = new ElnDownloadManager(appContext);
		}
		try {
			appContext.startService(new Intent(appContext, ElnDownloadService.class));
		} catch (IllegalStateException e) {
			// Android 8+ refuses to start a service while the app is in the background (e.g. when
			// the process was started for a broadcast); the manager works without it.
			LogUtil.e(TAG, e);
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; callers reach the manager through getDownloadManager.
		return null;
	}

	@Override
	public void onDestroy() {
		// Null when getDownloadManager was never called in this process.
		if (downloadManager != null) {
			try {
				downloadManager.backupDownloadInfoList();
			} catch (DbException e) {
				LogUtil.e(TAG, e);
			}
		}
		super.onDestroy();
	}
}
