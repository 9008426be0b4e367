/*
 * Lets the user pick one course from every learning plan on the server and returns it to the
 * calling screen as a result. onCreate reads the previously selected course, binds the adapter and
 * attaches listeners before it starts the POST request, so the adapter exists when the response
 * arrives. The request callback shows a blocking progress dialog, then either fills the adapter or
 * shows the empty label. A tapped row finishes with result code 1002 and the course under
 * CourseInfo; Cancel closes without setting a result.
 */
package com.learning.remind.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.learning.remind.adapter.LearningAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 从所有学习计划中选择课程 */
public class AllLearning extends BaseRemindActivity {

    private static final String TAG = "AllLearning";
    private TextView mCancel;
    private ListView mList;
    private LearningAdapter adapter;
    /**
     * Course passed in as the SelectCourse extra; it is null when the caller sends none and is
     * handed to the adapter as received.
     */
    private CourseBean selectCourse;
    private TextView mNoData;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_learning);
        findView();
        registerListener();
        requestLearning();
    }
    
    private void findView() {
    		selectCourse = (CourseBean) getIntent().getSerializableExtra("SelectCourse");
        mCancel = (TextView) findViewById(R.id.cancel);
        mList = (ListView) findViewById(R.id.learning_list);
        mNoData = (TextView) findViewById(R.id.mNoData);
        adapter = new LearningAdapter(this);
        mList.setAdapter(adapter);
        adapter.setSelectCourse(selectCourse);
    }
    // 监听
    private void registerListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Returns the tapped course under CourseInfo with result code 1002, which the
                // caller's result handling must check for.
                CourseBean course = (CourseBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("CourseInfo", course);
                setResult(1002, intent);
                finish();
            }
        });
    }
    
    /** 请求所有计划 */
    private void requestLearning() {
        // Without a network the request is skipped and a toast is shown, leaving the list and
        // empty label as the layout defines them.
        if (!CheckNetworkUtil.checkNetWork(AllLearning.this)) {
            Otherutil.showToast(AllLearning.this, R.string.network_no,800);
            return;
        }
        RequestParams params = new RequestParams();
        // User id and push registration id go as form body fields; the reply is a JSON object
        // whose success flag and returnObject array are read in onSuccess.
        params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
        params.addBodyParameter("imei", JPushInterface.getRegistrationID(this));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
        		ElnUrl.URL_ALL_COURSE_BY_USER_ID,
                params,
                new ConnectRequsetCallBack(AllLearning.this,new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // 显示 请求进度条
                        progressDialog = new ProgressDialog(AllLearning.this);
                        // The progress dialog cannot be cancelled, so it stays up until onSuccess
                        // or onFailure dismisses it.
                        progressDialog.setMessage("正在请求数据...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        LogUtil.d(TAG, "onLoading-->total:" + total + "  current:" + current
                                + " isUploading:" + isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is dismissed before parsing, so a parse error still leaves
                        // the screen usable; nulling the field makes the failure path's check skip
                        // it.
                        LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);
                         // 关闭 请求进度条
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        String result = responseInfo.result;
                        try {
							JSONObject object = new JSONObject(result);
							// success is compared through optString, so a JSON boolean true also
							// matches as the string "true", while a missing field gives an empty
							// string and falls to the error toast.
							if ("true".equals(object.optString("success"))) {
								Gson gson = new Gson();
								// Gson maps the returnObject array into CourseBean objects; a
								// missing array makes getJSONArray throw JSONException, which
								// shows the same parse-error toast.
								List<CourseBean> courseList = gson
										.fromJson(object.getJSONArray(
												"returnObject").toString(),
												new TypeToken<List<CourseBean>>() {
												}.getType());
								// A null or empty list shows the no-data label and hides the list;
								// otherwise the adapter receives the new list.
								if (courseList == null
										|| courseList.size() == 0) {
									mNoData.setVisibility(View.VISIBLE);
									mList.setVisibility(View.GONE);
								} else {
									mNoData.setVisibility(View.GONE);
									mList.setVisibility(View.VISIBLE);
									adapter.setData(courseList);
								}
							}else {
								Toast.makeText(AllLearning.this,
										"数据解析错误", 800).show();
							}
						} catch (JSONException e) {
                            Toast.makeText(AllLearning.this, "数据解析错误", 800).show();
							e.printStackTrace();
						}
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtil.d(TAG, "onFailure" + error.getExceptionCode() + ":" + msg);
                        // Only 404 and 502 produce a user message (the upgrade string); other
                        // failures are only logged before the dialog closes.
                        if(error.getExceptionCode() == 404||error.getExceptionCode() == 502){
                            Otherutil.showToast(AllLearning.this, R.string.network_upgrade,800);
                        }
                        // 关闭 请求进度条

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }));
    }
}
