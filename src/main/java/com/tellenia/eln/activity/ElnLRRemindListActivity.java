/*
 * Shows the user's study-plan reminders in a pull-to-refresh list, fetching them from the server,
 * storing them through ElnSettingsManager and drawing the list from that stored copy. onCreate
 * requests the server list once, and a successful reply is saved and then read back by initData,
 * which switches between the list and the no-data label. Later resumes redraw from the stored list
 * only, while a pull-down repeats the server request. Tapping a row opens a dialog that leads
 * either to the add screen in edit mode or to the course detail web page.
 */
package com.tellenia.eln.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.adapter.ElnLRRemindListAdapter;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnSettingsManager;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.widget.lisview.DiyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 学习计划提醒列表界面
 *
 */
public class ElnLRRemindListActivity extends ElnLRBaseRemindActivity {
    private static final String TAG = "LearningToRemind";
    private TextView mCancel;
    private TextView mAddDate;
    private DiyListView mList;
    private TextView mNoData;
    private ElnLRRemindListAdapter adapter;
    /**
     * Set in onCreate and cleared by the first onResume, so that resume skips initData while the
     * request just started is still pending; every later resume, such as returning from the add or
     * edit screen, redraws from the stored list.
     */
    private boolean isNewOpenActivity = false; // 是否新打开，新打开时onResume()不重复加载数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eln_learning_rement);
        findView();
        registerListener();
        requestRemine();
        isNewOpenActivity = true;
    }

    private void findView() {
        mCancel = (TextView) findViewById(R.id.cancel);
        mAddDate = (TextView) findViewById(R.id.text_add);
        mNoData = (TextView) findViewById(R.id.mNoData);
        mList = (DiyListView) findViewById(R.id.learning_list);
        // Only pull-to-refresh is switched on, and the matching onLoadMore callback below is left
        // empty.
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(true);
        adapter = new ElnLRRemindListAdapter(this);
        mList.setAdapter(adapter);
    }

    private void registerListener() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is lowered by one before indexing the adapter, so list
                // position 1 reads adapter item 0.
                ElnCourseBean course = (ElnCourseBean) adapter.getItem(position - 1);
                showRemineDialog(course);
            }
        });
        mList.setXListViewListener(new DiyListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-down fetches the whole list again from the server rather than from the
                // stored copy.
                requestRemine();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // 点击取消
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 增加学习计划
        mAddDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No extras are put on this intent, unlike the edit path in showRemineDialog, so
                // the add screen opens for a new reminder.
                StatService.onEvent(ElnLRRemindListActivity.this, "addLearnRemind", "增加学习提醒");
                Intent intent = new Intent();
                intent.setClass(ElnLRRemindListActivity.this, ElnLRAddRemindActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 展示提醒对话框
     */
    private void showRemineDialog(final ElnCourseBean course) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(course.getTitle());
        // 调整计划
        builder.setPositiveButton("调整计划", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatService.onEvent(ElnLRRemindListActivity.this, "editLearnRemind", "编辑学习提醒");
                Intent intent = new Intent();
                intent.setClass(ElnLRRemindListActivity.this, ElnLRAddRemindActivity.class);
                // The chosen course travels as the CourseInfo extra, and UpdateCourse set to true
                // tells the add screen to edit that course instead of creating one.
                intent.putExtra("CourseInfo", course);
                intent.putExtra("UpdateCourse", true);// 表示更新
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
        // With cancel disabled, back presses and outside touches do not close the dialog, so one
        // of the three buttons must be pressed.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 跳到webview显示课程详情
     */
    private void gotoCourseDetail(ElnCourseBean course) {
        // The detail page is a hash route inside the local app bundle; for course id 17 the URL is
        // SDCARD_APP_PATH followed by index.html#/course/details?courseId=17, passed to
        // ElnWebViewActivity under the subStringUrl key.
        String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#/course/details?courseId=" + course.getCourseId();
        Intent intent = new Intent();
        intent.putExtra("subStringUrl", subUrl);
        intent.setClass(this, ElnWebViewActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isNewOpenActivity) {
            initData();
        } else {
            isNewOpenActivity = false;
        }
    }

    /**
     * 初始化数据，如果没有数据显示无结果
     */
    private void initData() {
        List<ElnCourseBean> courseList = ElnSettingsManager.getInstance().getCourseList();
        // A null list and an empty list are treated alike: the no-data label shows and the list
        // hides.
        if (courseList == null || courseList.size() == 0) {
            mNoData.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        } else {
            mNoData.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            adapter.setData(courseList);
        }
    }

    /**
     * 请求服务器获取提醒列表
     */
    private void requestRemine() {
        // Without a network only a toast is shown and no request is made, so whatever list is on
        // screen stays as it was.
        if (!ElnCheckNetworkUtil.checkNetWork(this)) {
            ElnOtherutil.showToast(this, R.string.network_no, 800);
        } else {
            StringBuilder redUrlBuilder = new StringBuilder();
            // No separator is added between the base constant and userId, and
            // ElnApplication.userBean must be set; with user id 42 and IMEI abc the tail reads
            // userId=42&imei=abc.
            redUrlBuilder.append(ElnUrl.URL_REMINE_LIST);
            redUrlBuilder.append("userId=").append(ElnApplication.userBean.getUserId());
            redUrlBuilder.append("&").append("imei").append("=").append(ElnApplication.ANDROID_IMIE);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(redUrlBuilder.toString(), new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LogUtil.d("remind_log", "分类返回的结果: " + response.toString());
                    try {
                        // optBoolean yields false when success is missing, which also takes the
                        // error branch.
                        if (response != null && response.optBoolean("success")) {
                            Gson gson = new Gson();
                            // returnObject must be a JSON array; a missing or non-array value
                            // throws a JSONException caught below, otherwise Gson maps each
                            // element to an ElnCourseBean.
                            List<ElnCourseBean> courseList = gson.fromJson(response.getJSONArray("returnObject")
                                            .toString(),
                                    new TypeToken<List<ElnCourseBean>>() {
                                    }.getType());
                            // The parsed list is saved first and initData then reads it back from
                            // ElnSettingsManager, so the screen shows what was stored rather than
                            // the parsed list itself.
                            ElnSettingsManager.getInstance().saveCourseContent(courseList);
                            initData();
                        } else {
                            Toast.makeText(ElnLRRemindListActivity.this, "数据解析错误", 800).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ElnOtherutil.showToast(ElnLRRemindListActivity.this, "数据解析错误", 800);
                    }

                }

                // Both failure overloads, one for a JSON error body and one for a plain-text body,
                // act the same: a generic error toast, then a second toast about a server upgrade
                // when the status is 404 or 502.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ElnOtherutil.showToast(ElnLRRemindListActivity.this, "数据解析错误", 800);
                    if (statusCode == 404 || statusCode == 502) {
                        ElnOtherutil.showToast(ElnLRRemindListActivity.this, R.string.network_upgrade, 800);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ElnOtherutil.showToast(ElnLRRemindListActivity.this, "数据解析错误", 800);
                    if (statusCode == 404 || statusCode == 502) {
                        ElnOtherutil.showToast(ElnLRRemindListActivity.this, R.string.network_upgrade, 800);
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish runs after success and after failure, so the pull-down indicator is
                    // stopped and the refresh time stamped, for example 14:05:09, whatever the
                    // outcome.
                    super.onFinish();
                    mList.stopRefresh();
                    SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
                    Date fDate = new GregorianCalendar().getTime();
                    mList.setRefreshTime(sf.format(fDate));
                }
            });
        }
    }
}
