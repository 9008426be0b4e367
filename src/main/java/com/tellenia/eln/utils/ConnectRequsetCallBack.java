/*
 * Sits between an xUtils HTTP request and a caller's own RequestCallBack, passing every event
 * through to it unchanged except success. A successful body is first parsed as JSON. A reply whose
 * success flag is false and whose resultCode is -1 ends the session through exitLogin instead of
 * reaching the wrapped callback. Bodies that are not JSON, or that lack those fields, are still
 * forwarded. When no wrapped callback is set, every event is dropped except the logout reply.
 */
package com.tellenia.eln.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnotro.chameleon.Application;
import com.tellenia.eln.activity.JumpActivity;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.service.UpLoadLogService;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectRequsetCallBack extends RequestCallBack<String> {

	private Context mContext;
	/**
	 * Receiver of forwarded events; it may be null or be swapped later through setBaseCallBack, so
	 * every forwarding method checks it first.
	 */
	private RequestCallBack<String> baseCallBack;

	public RequestCallBack<String> getBaseCallBack() {
		return baseCallBack;
	}

	public void setBaseCallBack(RequestCallBack<String> baseCallBack) {
		this.baseCallBack = baseCallBack;
	}

	public ConnectRequsetCallBack(Context mContext) {
		this.mContext = mContext;
	}

	public ConnectRequsetCallBack(Context mContext,
			RequestCallBack<String> baseCallBack) {
		super();
		this.baseCallBack = baseCallBack;
		this.mContext = mContext;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			JSONObject jsonObject = new JSONObject(responseInfo.result);
			// optBoolean and optInt fall back to false and 0 when a key is absent. So
			// {"success":false} alone is forwarded, while {"success":false,"resultCode":-1}
			// triggers logout and the wrapped callback never sees it.
			boolean success = jsonObject.optBoolean("success");
			int returnObject = jsonObject.optInt("resultCode");
			if (!success && returnObject == -1) {
				exitLogin(mContext);
				return;
			}
		} catch (JSONException e) {
			// A body that is not a JSON object only prints the error; control falls through, so
			// the caller still gets onSuccess.
			e.printStackTrace();
		}
		if (baseCallBack != null) {
			baseCallBack.onSuccess(responseInfo);
		}
	}

	@Override
	public void onStart() {
		if (baseCallBack != null)
			baseCallBack.onStart();
	}

	@Override
	public void onCancelled() {
		if (baseCallBack != null)
			baseCallBack.onCancelled();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		if (baseCallBack != null)
			baseCallBack.onLoading(total, current, isUploading);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (baseCallBack != null)
			baseCallBack.onFailure(error, msg);
	}

	/**
	 * Tears down the session in order: save download state, open the local index page, close the
	 * current screen, then clear upload logging, login state and alarms.
	 */
	private void exitLogin(Context mContext) {
		// Download info is backed up before leaving the screen; a database error is reported
		// through MobclickAgent and does not stop the logout.
		if (DownLoadCourse.getInstance().getDownloadManager() != null) {
			try {
				DownLoadCourse.getInstance().getDownloadManager()
						.backupDownloadInfoList();
			} catch (DbException e) {
				MobclickAgent.reportError(mContext, e);
				e.printStackTrace();
			}
		}

		Intent i = new Intent();
		i.setClass(mContext, JumpActivity.class);
		// Points the jump page at index.html under ElnUrl.SDCARD_APP_PATH, as a file URL passed in
		// the url extra.
		String url = "file:///" + ElnUrl.SDCARD_APP_PATH + "index.html";
		i.putExtra("url", url);
		mContext.startActivity(i);
		// Only an Activity context can be finished; with other contexts the new screen is started
		// and nothing is closed.
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.finish();
		}
		UpLoadLogService.getInstance().setNull();
		Application.setLogout();
		// 当用户登出的时候，取消所有的定时提醒
		ScheduleAlarmManager.removeAllAlarm(mContext);
	}

}
