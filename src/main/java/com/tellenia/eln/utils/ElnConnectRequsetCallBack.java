/*
 * Wraps an xUtils string request callback and passes each event on to an optional inner callback,
 * but first checks a successful response body for session failures. When "success" is false and
 * "resultCode" is -1 or -3, the inner callback is skipped and exitLogin logs the user out. Logging
 * out backs up the download list, opens ElnJumpActivity on the local index page, resets the upload
 * log util, marks the logout, removes course alarms and stores the "log_out" flag. Code -3 also
 * shows the server message as a toast and then a dialog whose button runs the same logout again.
 */
package com.tellenia.eln.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selnotro.chameleon.Application;
import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ElnConnectRequsetCallBack extends RequestCallBack<String>{
	private Context mContext;
	public RequestCallBack<String> getBaseCallBack() {
		return baseCallBack;
	}
	public void setBaseCallBack(RequestCallBack<String> baseCallBack) {
		this.baseCallBack = baseCallBack;
	}
	/**
	 * Optional; when null, every event ends here after the session check.
	 */
	private RequestCallBack<String> baseCallBack = null;
	public ElnConnectRequsetCallBack(Context mContext){
		this.mContext = mContext;
	}
	public ElnConnectRequsetCallBack(Context mContext,RequestCallBack<String> baseCallBack){
		this.baseCallBack = baseCallBack;
		this.mContext = mContext;
	}
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			JSONObject jsonObject = new JSONObject(responseInfo.result);
			// optBoolean and optInt give false and 0 for missing fields, so a body without them
			// still reaches the inner callback; only codes -1 and -3 stop it.
			boolean success = jsonObject.optBoolean("success");	
			int returnObject=jsonObject.optInt("resultCode");			
			boolean needDispatchResult = true;
			if(!success){
				if(returnObject==-1){
					needDispatchResult = false;
					exitLogin(mContext);
				}else if(returnObject == -3){
					needDispatchResult = false;
					exitLogin(mContext);
					String message = jsonObject.optString("message");
					ElnOtherutil.showToast(mContext, message, 800);
					showLogoutDialog(mContext);
				}
			}
			if(!needDispatchResult){
				return ;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(baseCallBack!=null){
			baseCallBack.onSuccess(responseInfo);
		}
	}
	
	@Override
	public void onStart() {
		if(baseCallBack!=null){
			baseCallBack.onStart();
		}
	}
	@Override
	public void onCancelled() {
		if(baseCallBack!=null){
			baseCallBack.onCancelled();
		}
	}
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		if(baseCallBack!=null){
			baseCallBack.onLoading(total, current, isUploading);
		}
	}
	@Override
	public void onFailure(HttpException error, String msg) {
		if(baseCallBack!=null){
			baseCallBack.onFailure(error, msg);
		}
	}
	
	private  void showLogoutDialog(final Context mContext){
		ElnBaseDialog.getDialog(mContext, "提示", "", "确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitLogin(mContext);
			}
		});
	}
	private void exitLogin(Context mContext){
		if(ElnDownLoadCourse.getInstance().getDownloadManager()!=null){
			try {
				ElnDownLoadCourse.getInstance().getDownloadManager().backupDownloadInfoList();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		Intent i = new Intent();
		i.setClass(mContext,ElnJumpActivity.class);
		String url = "file:///"+ElnUrl.SDCARD_APP_PATH+"index.html";
		i.putExtra("url", url);
		mContext.startActivity(i);
		// Only an Activity context is finished; any other context keeps running after the new
		// screen starts.
		if(mContext instanceof Activity){
			Activity activity = (Activity)mContext;
			activity.finish();
		}
		//log清空
		ElnUpLoadLogUtil.getInstance().setNull();
		Application.setLogout();
		//清除闹铃
		ElnScheduleAlarmManager.removeAllAlarm(mContext);
		//记录登出状态
		ElnSharePreferenceUtils.setPrefBoolean(mContext, "log_out", true);
	}
}
