/*
 * Keeps a per-user activity log as comma-joined JSON records and posts it to the server. Records
 * are built from the logged-in user's ids, appended to an in-memory buffer, and mirrored to a file
 * under that user's cache directory. A successful upload empties both the file and the buffer. A
 * saved exit time and flag in preferences let the next call to RecordRegisterTime log the time
 * spent away as one record.
 */
package com.tellenia.eln.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnLogFile;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息上传类
 * 
 *
 */
public class ElnUpLoadLogUtil {
	private static ElnUpLoadLogUtil instance;
	private String logPath = null;

	
	/**
	 * Buffered log text, with records joined by commas and no enclosing brackets; an empty value
	 * means it must be reloaded from the file.
	 */
	private String  LOG_CONTENT;
	private String logFileName = "tellenia.mln";
	private static final String TAG = ElnUpLoadLogUtil.class.getSimpleName();


	public ElnUpLoadLogUtil() {
		// The path is fixed when the instance is built, so it keeps the user id that was current
		// at that moment.
		logPath = ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId() + File.separator + "log"+File.separator;
	}

	public static synchronized ElnUpLoadLogUtil getInstance() {
		if (instance == null) {
			instance = new ElnUpLoadLogUtil();
		}
		return instance;
	}

	public void setNull() {
		// The next getInstance call then builds a new instance whose path uses the user who is
		// logged in at that point.
		instance = null;
	}


	public void upLoadLog(Context mContext) {
		final File file = new File(logPath, logFileName);
		// A missing or zero-length file means there is nothing to send, so no request is made.
		if (!file.exists()||file.length()<=0) {
			return;
		}
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("userId",ElnApplication.userBean.getUserId());
			params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
			params.addBodyParameter("uploadFile", new FileInputStream(file),
					file.length(), file.getName(), "text/plain");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ElnUrl.BATCH_UPLOAD_OPER_LOGS,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtil.d(TAG,"start");
					}
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						LogUtil.d(TAG,"onLoading-->total:" + total + "  current:"
								+ current +" isUploading:"
								+ isUploading);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG,"onSuccess:  " + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// optBoolean yields false when the key is absent or not a boolean, so
							// such responses leave the log in place.
							boolean success =jsonObject.optBoolean("success");
							if(success){
								// Clearing both the file and the buffer stops uploaded records
								// from being sent again or re-added by the next append.
								writeSdcard("", logPath, logFileName);
								LOG_CONTENT="";	
							}else{
								LogUtil.d(TAG,"数据解析错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.d(TAG,"onFailure" + error.getExceptionCode() + ":" + msg);
					}
				});
	}
	
	/**
	 * 写文件到SDCARD指定目录
	 * 
	 * @param content
	 * @param dir
	 */
	public void writeSdcard(String content, String dir, String fileName) {
		File fileDir = new File(dir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		FileOutputStream fos = null;
		File file = new File(fileDir, fileName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so its content is replaced rather than appended
			// to.
			fos = new FileOutputStream(file);
			fos.write(content.getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns one record as JSON, tagged with the current user's id and session id.
	 */
	public  String  setLogValueToGetJson(String type,String objId,long startTime,long endTime){
		ElnLogFile bean = new ElnLogFile();
		bean.setUserId(ElnApplication.userBean.getUserId());
		bean.setSessionId(ElnApplication.userBean.getSessionId());
		bean.setType(type);
		bean.setObjId(objId);
		bean.setStartTime(startTime);
		bean.setEndTime(endTime);
		String json="";
		json = new Gson().toJson(bean);
		LogUtil.d(TAG,"setLogValueToGetJson: json--> "+json);
		if(TextUtils.isEmpty(json)){
			json="";
		}
		return  json;	
	}
	
	public void setFileToPath(String type,String objId,long startTime,long endTime){
		String logValue = setLogValueToGetJson(type, objId, startTime, endTime);
		// After startup or a successful upload the buffer is empty, so earlier records are first
		// read back from the file.
		if(TextUtils.isEmpty(LOG_CONTENT)){
			LOG_CONTENT=ElnFileUtil.readFileSdcard(logPath + logFileName);
		}
		if(TextUtils.isEmpty(LOG_CONTENT)){
			LOG_CONTENT=logValue;
		}else{
			// For example, a buffer of {"a"} and a new record {"b"} become {"a"},{"b"}.
			LOG_CONTENT = LOG_CONTENT+ "," + logValue;
		}
		LogUtil.d(TAG,"setFileToPath: LOG_CONTENT--> "+LOG_CONTENT);
		// The file is rewritten from LOG_CONTENT, which is first loaded from the file when
		// empty, so records already in the file are kept.
		writeSdcard(LOG_CONTENT, logPath, logFileName);
	}
	
	
	public void KillProcessRecord(Context mContext){
		// Saves the exit time and raises the flag that the next RecordRegisterTime call checks.
		ElnSharePreferenceUtils.setSettingLong(mContext, "saveOutTime", System.currentTimeMillis());
		ElnSharePreferenceUtils.setPrefBoolean(mContext, "isRecordRegisterTime", true);
		
	}
	
	public void RecordRegisterTime(Context mContext){
		boolean isRecordRegisterTime = ElnSharePreferenceUtils.getPrefBoolean(mContext, "isRecordRegisterTime", false);
		long recordTime = ElnSharePreferenceUtils.getPrefLong(mContext, "saveOutTime", 0L);
		// 10*60*1000 is 600000 ms. A gap of 700000 ms qualifies, while 500000 ms does not.
		boolean   hasBigTenMinute = (System.currentTimeMillis()-recordTime)>10*60*1000;
		if(isRecordRegisterTime&&hasBigTenMinute&&recordTime!=0){
			// Logs a type "1" record with an empty object id, covering the span from the saved
			// exit time to now.
			ElnUpLoadLogUtil.getInstance().setFileToPath("1","",recordTime,System.currentTimeMillis());
		}
		// The flag is cleared even when no record was written, so each saved exit time is checked
		// only once.
		if(isRecordRegisterTime){
			ElnSharePreferenceUtils.setPrefBoolean(mContext, "isRecordRegisterTime", false);
		}
	}
}
