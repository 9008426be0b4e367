/*
 * Collects operation log entries as JSON in a per-user file and uploads that file to the server.
 * setFileToPath turns one entry into JSON, appends it to the in-memory LOG_CONTENT with a comma
 * separator and rewrites the whole file. upLoadLog posts the file and, when the reply's success
 * flag is true, empties both the file and the cache. KillProcessRecord and RecordRegisterTime
 * share two preferences, so a gap of more than ten minutes between leaving and returning is logged
 * as a type "1" entry. The singleton fixes its path from the user id at construction, and after
 * setNull the next getInstance builds a path for the current user.
 */
package com.tellenia.eln.service;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.LogFile;
import com.tellenia.eln.utils.ElnFileUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.SharePreferenceUtils;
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

public class UpLoadLogService {
	private static UpLoadLogService instance;
	private String logPath = null;
	private String logFileName = "tellenia.mln";
	/**
	 * null means the file has not been read yet; after a successful upload the empty string keeps
	 * the file from being reread.
	 */
	private String LOG_CONTENT;
	private static final String TAG = UpLoadLogService.class.getSimpleName();

	public UpLoadLogService() {
		// Reads userBean at construction, so it must already be set; the path ends with a
		// separator because setFileToPath joins it to the file name by plain concatenation.
		logPath = new StringBuilder().append(ElnUrl.CACHE_FILE_PATH)
				.append(ElnApplication.userBean.getUserId()).append(File.separator)
				.append("log").append(File.separator).toString();
	}

	public static synchronized UpLoadLogService getInstance() {

		if (instance == null) {
			instance = new UpLoadLogService();
		}
		return instance;
	}

	/**
	 * 清除单例实例
	 */
	public void setNull() {
		instance = null;
	}

	/**
	 * 上传日志
	 */
	public void upLoadLog(Context mContext) {

		File file = new File(logPath, logFileName);

		// A missing or empty file means there is nothing to send, so no request is made.
		if (!file.exists() || file.length() <= 0) {
			return;
		}
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
			params.addBodyParameter("imei",
					JPushInterface.getRegistrationID(mContext));
			params.addBodyParameter("uploadFile", new FileInputStream(file),
					file.length(), file.getName(), "text/plain");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST,
				ElnUrl.BATCH_UPLOAD_OPER_LOGS,
				params, new RequestCallBack<String>() {
					// 开始传输文件
					@Override
					public void onStart() {
						LogUtil.d(TAG, "start");
					}

					// 加载中
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtil.d(TAG, "onLoading-->total:" + total
								+ "  current:" + current + " isUploading:"
								+ isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							boolean flag = json.optBoolean("success");
							if (flag) {
								// Writing an empty string truncates the file, and resetting the
								// cache stops setFileToPath from appending the uploaded entries
								// again.
								writeSdcard("", logPath, logFileName);
								LOG_CONTENT = "";
							} else {
								LogUtil.d(TAG, "数据解析错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.d(TAG, "onFailure" + error.getExceptionCode()
								+ ":" + msg);
					}
				});

	}

	public void writeSdcard(String response, String target, String targetFile) {
		FileOutputStream fileOutputStream = null;
		File file = null;
		try {
			File dir = new File(target);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir, targetFile);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// A FileOutputStream opened without append replaces the file's content each time,
				// which is why callers pass the full accumulated log.
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(response.toString().getBytes("utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {

			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把日志信息转成json字符串
	 *
	 * @param type
	 *            日志类型
	 * @param objId
	 *            被处理的对象ID
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 */
	public String setLogValueToGetJson(final String type, final String objId,
			long startTime, long endTime) {
		LogFile log = new LogFile();

		log.setUserId(ElnApplication.userBean.getUserId());
		log.setSessionId(ElnApplication.userBean.getSessionId());
		log.setType(type);
		log.setObjId(objId);
		log.setStartTime(startTime);
		log.setEndTime(endTime);
		String json = new Gson().toJson(log);
		LogUtil.d(TAG, "setLogValueToGetJson: json--> " + json);
		// Gives callers an empty string instead of null when Gson yields nothing.
		return TextUtils.isEmpty(json) ? "" : json;
	}

	public void setFileToPath(final String type, final String objId,
			long startTime, long endTime) {

		String json;

		json = setLogValueToGetJson(type, objId, startTime, endTime);

		// The cache is loaded from the file only on first use; later calls append in memory.
		if (LOG_CONTENT == null) {
			LOG_CONTENT = ElnFileUtil.readFileSdcard(logPath + logFileName);
		}

		// Example: with stored entries {e1},{e2}, a new entry makes LOG_CONTENT {e1},{e2},{e3}; no
		// enclosing brackets are added.
		if (!TextUtils.isEmpty(LOG_CONTENT)) {
			StringBuffer sb = new StringBuffer();
			sb.append(LOG_CONTENT).append(",").append(json);
			LOG_CONTENT = sb.toString();
		} else {
			LOG_CONTENT = json;
		}
		LogUtil.d(TAG, "setFileToPath: LOG_CONTENT--> " + LOG_CONTENT);
		writeSdcard(LOG_CONTENT, logPath, logFileName);
	}

	public void KillProcessRecord(Context mContext) {
		// Pairs with RecordRegisterTime: stores the leaving time and raises the flag that tells
		// the next call to check the gap.
		SharePreferenceUtils.setSettingLong(mContext, "saveOutTime",
				System.currentTimeMillis());
		SharePreferenceUtils.setPrefBoolean(mContext, "isRecordRegisterTime",
				true);
	}

	public void RecordRegisterTime(Context mContext) {
		boolean isRecordRegisterTime = SharePreferenceUtils.getPrefBoolean(
				mContext, "isRecordRegisterTime", false);
		long recordTime = SharePreferenceUtils.getPrefLong(mContext,
				"saveOutTime", 0);
		// 超过10分钟
		boolean is10Minute = (System.currentTimeMillis() - recordTime) > 600000L;
		if (isRecordRegisterTime && is10Minute && recordTime != 0) {
			UpLoadLogService.getInstance().setFileToPath("1", "", recordTime,
					System.currentTimeMillis());
		}
		// The flag is cleared whether or not an entry was written, so each stored leaving time is
		// checked only once.
		if (isRecordRegisterTime) {
			SharePreferenceUtils.setPrefBoolean(mContext,
					"isRecordRegisterTime", false);
		}
	}
}
