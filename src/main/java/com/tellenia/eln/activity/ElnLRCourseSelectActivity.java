/*
 * Lists the current user's courses so one can be picked. onCreate must run findView before
 * requestLearning, because the request callbacks write to the adapter and the views that findView
 * sets up. The request POSTs the user id and IMEI. A response whose "success" is "true" has its
 * "returnObject" array parsed with Gson, and then either the list or the no-data text is shown.
 * Tapping a row returns that course under the "CourseInfo" extra with result code 1002. The cancel
 * text finishes without setting a result.
 */
package com.tellenia.eln.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.adapter.ElnLRCourseSelectAdapter;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择课程
 *
 */

public class ElnLRCourseSelectActivity extends ElnLRBaseRemindActivity {
	private static final String TAG = "AllLearning";

	private TextView mCancel;
	private ListView mList;
	private ElnLRCourseSelectAdapter adapter;
	private ProgressDialog progressDialog;
	private ElnCourseBean selectCourse;
	private TextView mNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eln_activity_all_learning);
		findView();
		registerListener();
		requestLearning();
	}

	private void requestLearning() {
		// With no network, only a toast is shown and no request is sent, so the list keeps its
		// layout state and there is no retry.
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(ElnLRCourseSelectActivity.this, R.string.network_no, 800);
			return;
		}
		RequestParams params =new RequestParams();
		params.addBodyParameter("userId",ElnApplication.userBean.getUserId());
		params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_ALL_COURSE_BY_USER_ID, params, new ElnConnectRequsetCallBack(this, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// The progress dialog is created when the request starts and is not
							// cancelable. Both onSuccess and onFailure dismiss it and null it, so
							// a later request builds a fresh one.
							progressDialog = new ProgressDialog(ElnLRCourseSelectActivity.this);
							progressDialog.setMessage("正在请求数据...");
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setCancelable(false);
							progressDialog.show();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							LogUtil.d(TAG, "onLoading-->total:" + total + "  current:" + current + " isUploading:" + isUploading);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							
							String result = responseInfo.result;
							try {
								JSONObject object = new JSONObject(result);
								// "success" is compared as a string: a JSON boolean true or the
								// string "true" both pass, while a missing key gives "" and leads
								// to the parse-error toast.
								if ("true".equals(object.optString("success"))) {
									Gson gson = new Gson();
									// getJSONArray throws JSONException when "returnObject" is
									// absent or not an array, and that lands in the catch below
									// with the same toast.
									List<ElnCourseBean> courseList = gson.fromJson(object.getJSONArray("returnObject").toString(),
											new TypeToken<List<ElnCourseBean>>() {
										}.getType());
									// A null or empty list hides the ListView and shows the
									// no-data text; the adapter keeps whatever data it held
									// before.
									if (courseList == null || courseList.size() == 0) {
										//显示无数据
										mNoData.setVisibility(View.VISIBLE);
										mList.setVisibility(View.GONE);
										return;
									}
									mNoData.setVisibility(View.GONE);
									mList.setVisibility(View.VISIBLE);
									adapter.setData(courseList);
								} else {
									Toast.makeText(ElnLRCourseSelectActivity.this, "数据解析错误", 800).show();
								}
							} catch (JSONException e) {
								Toast.makeText(ElnLRCourseSelectActivity.this, "数据解析错误", 800).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.d(TAG, "onFailure" + error.getExceptionCode() + ":" + msg);
							
							// Only HTTP 404 and 502 produce the upgrade toast; any other failure
							// code is just logged before the dialog is dismissed.
							if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
								ElnOtherutil.showToast(ElnLRCourseSelectActivity.this, R.string.network_upgrade, 800);
							}
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}));

	}

	private void findView() {
		// The currently selected course, read from the "SelectCourse" extra, is handed to the
		// adapter. The key differs in case from the "CourseInfo" key used for the result.
		selectCourse = (ElnCourseBean)getIntent().getSerializableExtra("SelectCourse");
		mCancel = (TextView) findViewById(R.id.cancel);
		mList = (ListView) findViewById(R.id.learning_list);
		mNoData = (TextView) findViewById(R.id.mNoData);
		adapter = new ElnLRCourseSelectAdapter(this);
		mList.setAdapter(adapter);
		adapter.setSelectCourse(selectCourse);
	}
	
	private void registerListener() {
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the adapter's data, so the item returned is the one set
				// by the last successful request.
				ElnCourseBean course = (ElnCourseBean) adapter.getItem(position);
				Intent mIntent = new Intent();
				mIntent.putExtra("CourseInfo", course);
				// The caller tells this result apart by code 1002 and reads the chosen course from
				// the "CourseInfo" extra.
				setResult(1002, mIntent);
				finish();
			}
		});
	}

}
