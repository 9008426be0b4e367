/*
 * Lists the user's stored course reminders and lets the user refresh them from the server, add a
 * new one, or act on one. onResume redraws the list from the copy kept by SettingsManager, so
 * returning from the add or edit screen shows local changes. The GET request started in onCreate
 * and by pull-to-refresh saves the server list into that store and then redraws from it. Tapping a
 * row opens a dialog to adjust the plan, start learning in the web view, or cancel.
 */
package com.learning.remind.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.WebViewActivity;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.utils.SettingsManager;
import com.learning.remind.adapter.LeaarningRemindAdapter;
import com.learning.remind.listview.DiyListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 提醒列表 */
public class LearningToRemind extends BaseRemindActivity {

  private static final String TAG = "LearningToRemind";
  private TextView mCancel;
  private TextView mAddDate;

  private DiyListView mList;
  private LeaarningRemindAdapter adapter;
  private TextView mNoData;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.learning_rement);
    findView();
    registerListener();
    requestRemine();
  }

  private void findView() {
    mCancel = (TextView) findViewById(R.id.cancel);
    mAddDate = (TextView) findViewById(R.id.text_add);
    mNoData = (TextView) findViewById(R.id.mNoData);

    mList = (DiyListView) findViewById(R.id.learning_list);
    // Load-more is disabled, matching the empty onLoadMore below; only pull-to-refresh reloads,
    // and it reloads the whole list.
    mList.setPullLoadEnable(false);
    mList.setPullRefreshEnable(true);
    adapter = new LeaarningRemindAdapter(this);
    mList.setAdapter(adapter);
  }

  // 监听
  private void registerListener() {
   

    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one before indexing the adapter, so tapped position 1 reads course 0.
        CourseBean course = (CourseBean) adapter.getItem(position - 1);
        showRemineDialog(course);
      }
    });
    mList.setXListViewListener(new DiyListView.IXListViewListener() {

      @Override
      public void onRefresh() {
        // Pull-to-refresh reruns the same request as onCreate; both callbacks stop the refresh
        // indicator.
        requestRemine();

      }

      @Override
      public void onLoadMore() {
      }
    });
    
    mCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    mAddDate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(LearningToRemind.this, AddLearningRemine.class);
        startActivity(intent);

      }
    });
  }
  private void showRemineDialog(final CourseBean course) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("提示");
    // The dialog shows only the course title and stays up until a button is pressed, because
    // setCancelable(false) is set below.
    builder.setMessage(course.getTitle());

    builder.setPositiveButton("调整计划", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(LearningToRemind.this,AddLearningRemine.class);
        // Passes the course plus UpdateCourse true, unlike the add button, which opens the same
        // screen with no extras.
        intent.putExtra("CourseInfo",course);
        intent.putExtra("UpdateCourse",true);
        startActivity(intent);
      }
    });

    builder.setNeutralButton("立即学习", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        gotoCourseDetail(course);
        dialog.cancel();
      }
    });

    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    builder.setCancelable(false);
    builder.create().show();
  }



  /** 进入课程详情 */

 private void gotoCourseDetail(CourseBean course) {
    // Same URL form as the alarm screen (app path, course details hash route, course id, e.g.
    // courseId=42), but this screen is not finished and stays underneath.
    StringBuilder strBuilder = new StringBuilder();
    strBuilder.append(ElnUrl.SDCARD_APP_PATH);// app地址
    strBuilder.append("index.html#/course/details?courseId=");
    strBuilder.append(course.getCourseId());
    String subStringUrl = strBuilder.toString();
    Intent intent = new Intent();
    intent.putExtra("subStringUrl", subStringUrl);
    intent.setClass(this, WebViewActivity.class);
    startActivity(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
   // onResume also runs right after onCreate, so the stored list appears before the network reply
   // and is drawn again on each return to this screen.
   initData();
  }

  private void initData() {
	  // Reads the locally stored reminders, not the server; a null or empty list swaps the list
	  // view for the no-data label.
	  List<CourseBean> courseList = SettingsManager.getInstance().getCourseList();
	  if (courseList == null || courseList.size() == 0) {
			mNoData.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		} else {
			mNoData.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			adapter.setData(courseList);	
		}
  }
  
  /** 请求提醒列表 */
  private void requestRemine() {
      if (!CheckNetworkUtil.checkNetWork(this)) {
    	  Otherutil.showToast(this, R.string.network_no,800);
          return;
      }
      HttpUtils http = new HttpUtils();
      StringBuilder requestUrl = new StringBuilder();
		// The query string is appended directly to URL_REMINE_LIST, which must already end in ? or
		// &, giving e.g. ...?userId=7&imei=abc.
		requestUrl.append(ElnUrl.URL_REMINE_LIST);
		requestUrl.append("userId=").append(ElnApplication.userBean.getUserId())
				.append("&");
		requestUrl.append("imei").append("=")
				.append(JPushInterface.getRegistrationID(this));
      http.send(HttpRequest.HttpMethod.GET,
              requestUrl.toString(),
              new ConnectRequsetCallBack(this,new RequestCallBack<String>() {

                  @Override
                  public void onStart() {
                  }

                  @Override
                  public void onLoading(long total, long current, boolean isUploading) {
                  }

                  @Override
                  public void onSuccess(ResponseInfo<String> responseInfo) {
                      LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);
                      String result = responseInfo.result;
                      // The refresh is stopped and time-stamped before parsing, so the indicator
                      // ends even when the body is not valid JSON; the stamp is the local time,
                      // e.g. 14:05:09.
                      mList.stopRefresh();
                      SimpleDateFormat    sf    =   new SimpleDateFormat("HH:mm:ss");  
                       Date date=new Date();  
                       GregorianCalendar gc=new GregorianCalendar();  
                       gc.setTime(date);  
                       Date fDate=gc.getTime();  
                       mList.setRefreshTime(sf.format(fDate));
                      try {
     							JSONObject object = new JSONObject(result);
     							if ("true".equals(object.optString("success"))) {
     								Gson gson = new Gson();
     								List<CourseBean> courseList = gson.fromJson(object
     										.getJSONArray("returnObject").toString(),
     										new TypeToken<List<CourseBean>>() {
     										}.getType());
     								// The server list replaces the stored one, then initData
     								// redraws from the store, so the screen shows what was saved.
     								SettingsManager.getInstance().saveCourseContent(courseList);
     								initData();
     							}else {
     								// A false or missing success flag keeps the current stored
     								// list and only shows a toast.
     								Toast.makeText(LearningToRemind.this,
     										"数据解析错误", 800).show();
     							}
     						} catch (JSONException e) {
                                Toast.makeText(LearningToRemind.this, "数据解析错误", 800).show();
     							e.printStackTrace();
     						}
                  }

                  @Override
                  public void onFailure(HttpException error, String msg) {
                      // Failure ends the refresh and stamps the time the same way as success; the
                      // stored list is left unchanged.
                      mList.stopRefresh();
                      SimpleDateFormat    sf    =   new SimpleDateFormat("HH:mm:ss");  
                       Date date=new Date();  
                       GregorianCalendar gc=new GregorianCalendar();  
                       gc.setTime(date);  
                       Date fDate=gc.getTime();  
                       mList.setRefreshTime(sf.format(fDate));
                      // Only 404 and 502 show the upgrade message; other errors show nothing.
                      if(error.getExceptionCode() == 404||error.getExceptionCode() == 502){
                          Otherutil.showToast(LearningToRemind.this, R.string.network_upgrade,800);
                      }
                  }
              }));
  }
  
}
