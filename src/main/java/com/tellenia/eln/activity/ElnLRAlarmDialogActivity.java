/*
 * Shows a reminder dialog for the course passed in the "courseInfo" extra, with the "isBell" extra
 * read alongside it. Before the dialog is built, the course is removed from the settings manager.
 * The dialog has three buttons. The snooze button moves the remind time two hours later, saves the
 * course, schedules the next alarm and posts the new time to the server. The study button cancels
 * the course's alarm and opens its detail page in a web view, and the cancel button closes the
 * screen. Each button handler stops the shared player first when one is set.
 */
package com.tellenia.eln.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnDensityUtil;
import com.tellenia.eln.utils.ElnScheduleAlarmManager;
import com.tellenia.eln.utils.ElnSettingsManager;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ElnLRAlarmDialogActivity extends ElnLRBaseRemindActivity {
	private static final String TAG = ElnLRAlarmDialogActivity.class.getSimpleName();
	private ElnCourseBean course;
	private boolean isBell;//提醒方式  true响铃  false 震动

	/**
	 * Each button handler stops this player when it is non-null, before cancelling the dialog.
	 */
	public MediaPlayer player = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        if (bundle != null) {
        	course = (ElnCourseBean) bundle.getSerializable("courseInfo");
        	// When the key is absent, the default is true, which means ring rather than vibrate.
        	isBell = bundle.getBoolean("isBell",true);
        }
        
        // The course is removed before the dialog appears, and only the snooze path saves it back,
        // carrying its new time.
        ElnSettingsManager.getInstance().removeCourse(course);
        
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("教育网提醒您..");
        
        builder.setMessage("您设置的时间到了，请学习课程《" + course.getTitle()+"》");
        
        builder.setPositiveButton("两小时后提醒", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (player != null) {
					player.stop();
				}
				dialog.cancel();
				// 2*3600*1000 is 7,200,000 ms, which fits in an int before being added to the
				// long; for example, a remind time T becomes T + 7,200,000.
				long remindTime=course.getRemindTime()+2*3600*1000;
				course.setRemindTime(remindTime);
				// The updated course is persisted and the next alarm scheduled before the new time
				// is sent to the server.
				ElnSettingsManager.getInstance().saveCourseContent(course, null);
				ElnScheduleAlarmManager.addNextAlarm(ElnLRAlarmDialogActivity.this);
				// The activity is not finished here; it finishes only when the server request in
				// this method succeeds.
				setTwoTimeRemineAfter(remindTime);
			
			}
		});
				builder.setNeutralButton("进入学习", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (player != null) {
							player.stop();
						}
						//取消定时器
						ElnScheduleAlarmManager.cancelAlarm(ElnLRAlarmDialogActivity.this, course);
						dialog.cancel();
						gotoCourseDetail();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (player != null) {
							player.stop();
						}
						dialog.cancel();
						finish();
					}
				});
				// With this set, the back key and outside touches cannot dismiss the dialog, so it
				// closes only through one of the three buttons.
				builder.setCancelable(false);
				builder.create().show();
	}

	/**
	 * 点击对话框中的进入学习
	 */
	private void gotoCourseDetail() {
		// Builds a hash-route URL under the local app path; for example, courseId 42 gives
		// ...index.html#/course/details?courseId=42, which is passed as the "subStringUrl" extra.
		String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#/course/details?courseId=" + course.getCourseId();
		Intent mIntent	= new Intent();
		mIntent.putExtra("subStringUrl", subUrl);
		mIntent.setClass(ElnLRAlarmDialogActivity.this, ElnWebViewActivity.class);
		startActivity(mIntent);
		// Finishing after the start removes the dialog screen from the back stack, so returning
		// from the web view does not show it again.
		finish();
	}
	
	/**
	 * 重新设置两小时后提醒
	 */
	private void setTwoTimeRemineAfter(long timeMillmis){  
		// POSTs the user id, a notificationId from ElnDensityUtil.getUUID, the course id, the
		// remind time as a decimal millisecond string, the device id and the IMEI field, through
		// ElnConnectRequsetCallBack.
		RequestParams params =new RequestParams();
		String notificationId = ElnDensityUtil.getUUID(this);
		params.addBodyParameter("userId",ElnApplication.userBean.getUserId());
		params.addBodyParameter("notificationId",notificationId);
		params.addBodyParameter("courseId",course.getCourseId());
		params.addBodyParameter("remindTime", timeMillmis+"");
		params.addBodyParameter("registrationID", ElnDensityUtil.getDeviceID(this));
		params.addBodyParameter("imei",ElnApplication.ANDROID_IMIE);
		
		HttpUtils http = new HttpUtils(); 
		http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_ADD_COURSE_REMINE, params, new ElnConnectRequsetCallBack(this, new RequestCallBack<String>() {
		    @Override
		    public void onStart() {
		    	LogUtil.d(TAG, "start");
		    }
		    @Override
		    public void onLoading(long total, long current, boolean isUploading) {
		    	LogUtil.d(TAG, "onLoading-->total:"+total+"  current:"+current+" isUploading:"+isUploading);
		    }
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	LogUtil.d(TAG, "onSuccess:  "+responseInfo.result);
				// Finishing happens only on success; onFailure just logs the exception code and
				// message.
				finish();
		    }
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	LogUtil.d(TAG, "onFailure"+error.getExceptionCode()+":"+msg);
				}
			}));
	}
}
