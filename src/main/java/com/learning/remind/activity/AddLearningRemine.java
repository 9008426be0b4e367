/*
 * Lets the user create, edit or delete one timed study reminder for a course, keeping the server,
 * a local course list and a scheduled alarm in step. onCreate reads the course, edit flag and
 * optional course id from the Intent, then fills the date and time labels; with a course id it
 * first reloads that course from the server. Saving runs addRemine, which validates the chosen
 * minute and, in edit mode, first routes through deleteRemine(true), whose success sets
 * oldRemineDeleted and re-enters addRemine to post the new reminder. All three network requests
 * share one progress dialog field and finish the activity only on success.
 */
package com.learning.remind.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.tellenia.eln.utils.DensityUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.utils.ScheduleAlarmManager;
import com.tellenia.eln.utils.SettingsManager;
import com.tellenia.eln.utils.TimeUnit;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one reminder; course, dateCalendar and timeCalendar hold the form state that
 * addRemine validates, and the request callbacks update local storage and alarms only after the
 * server answers.
 */
public class AddLearningRemine extends BaseRemindActivity {

    private static final String TAG = "AddLearningRemine";
    private TextView mCancel;// 取消
    private TextView mSaveDate; // 完成
    private TextView tvLearning;// 学习计划名称
    private TextView tvDay;// 学习日期TextView
    private TextView tvTime;// 学习时间TextView
    private TextView tvTitle;// 标题
    private Button btnDelete;// 删除
    /**
     * Only YEAR, MONTH and DAY_OF_MONTH are read from this in addRemine; stays null when an
     * incoming course has no remind time, which blocks saving until a date is picked.
     */
    private Calendar dateCalendar; // 提醒日期
    private CourseBean course;// 需要修改提醒信息的课程

    /**
     * Only HOUR_OF_DAY and MINUTE are read from this in addRemine, so the placeholder date set by
     * timeChoice has no effect.
     */
    private Calendar timeCalendar; // 提醒时间
    /**
     * One dialog is shared by the delete, add and load requests; each onStart replaces it and each
     * finished callback dismisses it and nulls it.
     */
    private ProgressDialog progressDialog;
    /**
     * When non-empty, the course cannot be re-chosen, the course is reloaded on start, and a
     * successful save returns result code 1.
     */
    private String courseId;// 课程id
    /**
     * Set in addRemine before the request is sent and read again in its success callback to build
     * the stored reminder.
     */
    private long timeMillmis;// 提醒时间的毫秒值
    private boolean isUpdateCourse;// 是否是编辑提醒
    /**
     * Set true only by a successful deleteRemine(true) and never reset, so after the old reminder
     * is gone every later save posts directly.
     */
    private boolean oldRemineDeleted;// 编辑时旧提醒是否已删除

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_learning_rement);// 设置内容试图
        findView();// 查找试图
        registerListener(); // 控件注册监听
        initData();

        // Runs after initData, so the labels first show the Intent's course (or the current time)
        // and are refreshed once the server copy arrives.
        if (!TextUtils.isEmpty(courseId)) {
            requestGetLearning();
        }
    }

    // 查找控件
    private void findView() {
        // CourseInfo may be null, as in plain add mode; in edit mode its notificationId is the one
        // deleteRemine sends to the server.
        course = (CourseBean) getIntent().getSerializableExtra("CourseInfo");
        isUpdateCourse = getIntent().getBooleanExtra("UpdateCourse", false);
        courseId = getIntent().getStringExtra("CourseId");

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLearning = (TextView) findViewById(R.id.tvLearning);
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvTime = (TextView) findViewById(R.id.tvTime);
        mCancel = (TextView) findViewById(R.id.cancel);
        mSaveDate = (TextView) findViewById(R.id.text_add);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.GONE);
        tvTitle.setText("添加学习提醒");
        // Edit mode changes the title and is the only mode that shows the delete button.
        if (isUpdateCourse) {
            tvTitle.setText("编辑学习提醒");
            btnDelete.setVisibility(View.VISIBLE);
        }

    }

    // 各控件注册监听
    private void registerListener() {
        // One listener serves all six views and dispatches on view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.cancel:
                    finish(); // 返回
                    break;

                case R.id.text_add:
                    // In edit mode, addRemine() checks the new time first and only then deletes
                    // the current reminder. Only when that request succeeds does the delete
                    // callback call addRemine() again, so a failed delete leaves the old reminder
                    // in place and nothing new is added.
                    addRemine(); // 保存修改
                    break;
                case R.id.tvLearning:// 选择课程
                    if (TextUtils.isEmpty(courseId)) {// 已经设置课程id，则不再选择课程
                        Intent intent = new Intent();
                        intent.setClass(AddLearningRemine.this,
                                AllLearning.class);
                        intent.putExtra("SelectCourse", course);
                        // Request code 1001 is what onActivityResult waits for, together with
                        // result code 1002.
                        startActivityForResult(intent, 1001);
                    }
                    break;
                case R.id.tvDay:// 选择日期
                    dateChoice();
                    break;
                case R.id.tvTime:// 时间选择
                    timeChoice();
                    break;
                case R.id.btnDelete:// 删除
                    AlertDialog.Builder m = new AlertDialog.Builder(
                            AddLearningRemine.this);
                    m.setTitle("提示");
                    m.setMessage("确定删除该条学习计划？");
                    // Confirming runs a plain delete with update false, so on success the screen
                    // finishes without adding anything.
                    m.setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    deleteRemine(false);
                                }
                            });
                    m.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                }
                            });
                    // Not cancelable, so only the two buttons close the dialog.
                    m.setCancelable(false);
                    m.create().show();
                    break;
                }
            }

        };
        tvLearning.setOnClickListener(listener);
        tvDay.setOnClickListener(listener);
        tvTime.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
        mSaveDate.setOnClickListener(listener);
        btnDelete.setOnClickListener(listener);
    }

    private void initData() {
        if (course != null) {// 编辑提醒传递的courseBean，或其他界面选择课程返回的courseBean
            tvLearning.setText(course.getTitle());
            java.sql.Date scheduleDate = new java.sql.Date(
                    course.getRemindTime());
            // With a remind time of 0 or less only the title is shown; dateCalendar and
            // timeCalendar keep their previous values, which are null on first entry.
            if (course.getRemindTime() > 0) {
                String date = TimeUnit.stringFromDate(scheduleDate, "yyyy-MM-dd");
                tvDay.setText(date);
                String time = TimeUnit.stringFromDate(scheduleDate, "HH:mm");
                tvTime.setText(time);

                dateCalendar = Calendar.getInstance();
                dateCalendar.setTimeInMillis(course.getRemindTime());

                timeCalendar = Calendar.getInstance();
                timeCalendar.setTimeInMillis(course.getRemindTime());
            }

        } else {// 其他界面过来
            // Without a course, both pickers default to the current moment, so the user only has
            // to choose a course before saving, though a save within the same minute still fails
            // the past-time check.
            long currentTime = System.currentTimeMillis();
            java.sql.Date scheduleDate = new java.sql.Date(currentTime);
            String date = TimeUnit.stringFromDate(scheduleDate, "yyyy-MM-dd");
            tvDay.setText(date);
            String time = TimeUnit.stringFromDate(scheduleDate, "HH:mm");
            tvTime.setText(time);

            dateCalendar = Calendar.getInstance();
            dateCalendar.setTimeInMillis(currentTime);

            timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(currentTime);

        }
    }

    // 选择日期
    @SuppressLint("NewApi")
    private void dateChoice() {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's date, not on dateCalendar, and has no date-set listener; the
        // positive button replaced below reads the picker directly.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog
                                .getDatePicker();
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.set(y, m, d) leaves the current time of day in place, which is
                        // harmless because addRemine takes only the date fields from dateCalendar.
                        calendar.set(datePicker.getYear(),
                                datePicker.getMonth(),
                                datePicker.getDayOfMonth());
                        dateCalendar = calendar;
                        // DatePicker months are zero-based, hence the +1; month index 0 and day 5
                        // in some year show as year-1-5, without the zero padding initData uses.
                        tvDay.setText(datePicker.getYear() + "-"
                                + (datePicker.getMonth() + 1) + "-"
                                + datePicker.getDayOfMonth());
                    }
                });
        datePickerDialog.setCancelable(false);
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }

    // 时间选择
    private void timeChoice() {

        Calendar calendar = Calendar.getInstance();
        // 24-hour mode, opening at the current hour and minute rather than at timeCalendar.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                int minute) {
                            Calendar calendar = Calendar.getInstance();
                            // Year, month and day are set to 0 as placeholders; addRemine reads
                            // only HOUR_OF_DAY and MINUTE from this calendar.
                            calendar.set(0, 0, 0, hourOfDay, minute, 0);
                            timeCalendar = calendar;
                            // Shown without padding, so hour 9 and minute 5 appear as 9:5.
                            tvTime.setText(hourOfDay + ":" + minute);
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        timePickerDialog.setCancelable(false);
        timePickerDialog.setCanceledOnTouchOutside(false);
        timePickerDialog.show();
    }

    /**
     * 删除提醒
     * @param update false 只删除;true 删除后接着添加新的提醒
     */
    private void deleteRemine(final boolean update) {
        // Without a network nothing is removed locally either, so the local list and the alarm
        // stay as they were.
        if (!CheckNetworkUtil.checkNetWork(this)) {
            Otherutil.showToast(this, R.string.network_no, 800);
        } else {
            HttpUtils http = new HttpUtils();
            // Delete is a GET whose query is appended straight onto the URL constant: userId, the
            // course's notificationId, and the push registration id under the name imei.
            String url = new StringBuilder(ElnUrl.URL_DELETE_COURSE_REMINE)
                    .append("userId=")
                    .append(ElnApplication.userBean.getUserId())
                    .append("&notificationId=")
                    .append(course.getNotificationId())
                    .append("&")
                    .append("imei")
                    .append("=")
                        .append(JPushInterface.getRegistrationID(this)).toString();
            http.send(HttpRequest.HttpMethod.GET ,
                     url,
                     new ConnectRequsetCallBack(this, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    LogUtil.d(TAG, "start");
                    // The dialog is not cancelable, so the user waits for onSuccess or onFailure
                    // to close it.
                    progressDialog = new ProgressDialog(AddLearningRemine.this);
                    progressDialog.setMessage("正在删除...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Local removal and alarm cancelling happen only after the server confirms,
                    // before either branch below runs.
                    SettingsManager.getInstance().removeCourse(course);
                    ScheduleAlarmManager.cancelAlarm(AddLearningRemine.this, course);
                    if (update) {//删除后，接着添加新的提醒
                        oldRemineDeleted = true;
                        // Re-entering addRemine repeats all checks; with oldRemineDeleted now true
                        // it skips the delete step and posts the new reminder.
                        addRemine();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Only codes 404 and 502 produce a toast; other failures just close the
                    // dialog, and oldRemineDeleted stays false so the next save tries the delete
                    // again.
                    if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
                        Otherutil.showToast(AddLearningRemine.this, R.string.network_upgrade, 800);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            })
            );
        }

    }

    private void addRemine() {
        if (!CheckNetworkUtil.checkNetWork(this)) {
            Otherutil.showToast(this, R.string.network_no, 800);
        } else {
            // Checks run in order: network, course, date, time; the first one that fails shows its
            // toast and returns without any request.
            if (course == null) {
                Toast.makeText(this, "请选择课程", Toast.LENGTH_SHORT).show();
                return;
            }

            if (dateCalendar == null) {
                Toast.makeText(this, "请选择提醒日期", Toast.LENGTH_SHORT).show();
                return;
            }

            if (timeCalendar == null) {
                Toast.makeText(this, "请选择提醒时间", Toast.LENGTH_SHORT).show();
                return;
            }
            // Combines the date from dateCalendar with the hour and minute from timeCalendar into
            // a fresh calendar.
            Calendar calendar = Calendar.getInstance();
            calendar.set(dateCalendar.get(Calendar.YEAR),
                    dateCalendar.get(Calendar.MONTH),
                    dateCalendar.get(Calendar.DAY_OF_MONTH),
                    timeCalendar.get(Calendar.HOUR_OF_DAY),
                    timeCalendar.get(Calendar.MINUTE));
            // Zeroing seconds and milliseconds gives minute resolution, so two reminders chosen
            // for the same minute produce equal values in the duplicate check below.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Because seconds are zeroed, picking the current minute fails this test: at 10:30:20
            // a choice of 10:30 becomes 10:30:00.000, which is already past.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                Toast.makeText(this, "不能设置小于当前时间", Toast.LENGTH_SHORT).show();
                return;
            }

            // Stored in the field because the asynchronous success callback reads it after this
            // method has returned.
            timeMillmis = calendar.getTimeInMillis();
            List<CourseBean> courseList = SettingsManager.getInstance()
                .getCourseList();
            if (courseList != null) {
                // Two stored reminders may not share the exact same millisecond value. Any match
                // with another reminder blocks the save; the reminder being edited is not counted.
                for (int i = courseList.size() - 1; i >= 0; i--) {
                    CourseBean courser = courseList.get(i);
                    // The skip compares by time, so in edit mode any stored reminder whose time
                    // equals the edited course's old time is skipped; in add mode nothing is
                    // skipped.
                    if (isUpdateCourse && courser.getRemindTime() == course.getRemindTime()) {
                        continue;
                    }
                    if (courser.getRemindTime() == timeMillmis) {
                        Toast.makeText(this, "两次提醒不能设置为同一时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // The delete happens only after the new time has passed every check, so an invalid
            // choice never removes the existing reminder.
            if (isUpdateCourse && !oldRemineDeleted) {// 校验通过后再删除旧提醒
                deleteRemine(true);
                return;
            }
            final RequestParams params = new RequestParams();
            // Each add gets a fresh notificationId, which is later stored with the new reminder
            // and used by any later delete.
            final String notificationId = DensityUtil.getUUID(this);
            params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
            params.addBodyParameter("notificationId", notificationId);
            params.addBodyParameter("courseId", course.getCourseId());
            params.addBodyParameter("remindTime", timeMillmis + "");
            // Two different identifiers go out: registrationID carries the device id, while imei
            // carries the push registration id, as in the other requests.
            params.addBodyParameter("registrationID", DensityUtil.getDeviceID(this));
            params.addBodyParameter("imei", JPushInterface.getRegistrationID(this));

            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_ADD_COURSE_REMINE,
                    params, new ConnectRequsetCallBack(this, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            LogUtil.d(TAG, "start");
                            progressDialog = new ProgressDialog(AddLearningRemine.this);
                            progressDialog.setMessage("正在请求数据...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            LogUtil.d(TAG, "onLoading-->total:" + total + "  current:"
                                    + current + " isUploading:" + isUploading);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // This local CourseBean shadows the field; the field is reached
                            // through AddLearningRemine.this.course and supplies the title and
                            // course id.
                            CourseBean course = new CourseBean();
                            course.setTitle(AddLearningRemine.this.course.getTitle());
                            course.setUserId(ElnApplication.userBean.getUserId());
                            course.setNotificationId(notificationId);
                            course.setCourseId(AddLearningRemine.this.course
                                    .getCourseId());
                            course.setRemindTime(timeMillmis);
                            // The reminder is stored and its alarm started as soon as the request
                            // succeeds at the HTTP level, before and regardless of the success
                            // flag parsed below.
                            SettingsManager.getInstance().saveCourseContent(course,
                                    AddLearningRemine.this.course);
                            ScheduleAlarmManager.startAlarm(AddLearningRemine.this, course);
                            try {
                                JSONObject jsonObject = new JSONObject (responseInfo.result);
                                // returnObject holds the points awarded; a toast appears only when
                                // success is true and the value is not "0".
                                if (jsonObject.optBoolean("success", false)) {
                                    String integral=jsonObject.optString("returnObject");//积分
                                    if (!"0".equals(integral)) {
                                        Otherutil.showToast(AddLearningRemine.this, "添加提醒成功,奖励"+integral
                                                + "个积分", 800);
                                    }
                                
                                }
                           
                            } catch (JSONException e) {
                            
                                e.printStackTrace();
                            }
                            // Callers that passed a course id get result code 1; both branches
                            // close the screen.
                            if (!TextUtils.isEmpty(courseId)) {
                                setResult(1);
                                finish();
                            } else {
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtil.d(TAG, "onFailure" + error.getExceptionCode() + ":"
                                    + msg);
                            // In edit mode the old reminder may already be deleted at this point;
                            // oldRemineDeleted is then true, so retrying save posts directly
                            // without another delete.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }));
        }
    }

    // 通过课程id，获取课程信息
    private void requestGetLearning() {
        // The request fetches every course of the user, not just one; the matching entry is picked
        // out in onSuccess.
        if (!CheckNetworkUtil.checkNetWork(this)) {
            Otherutil.showToast(this, R.string.network_no, 800);
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
            params.addBodyParameter("imei", JPushInterface.getRegistrationID(this));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_ALL_COURSE_BY_USER_ID,
                    params, new ConnectRequsetCallBack(this, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            progressDialog = new ProgressDialog(AddLearningRemine.this);
                            progressDialog.setMessage("正在请求数据...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            LogUtil.d(TAG, "onLoading-->total:" + total + "  current:"
                                    + current + " isUploading:" + isUploading);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            String result = responseInfo.result;
                            JSONObject object;
                            try {
                                object = new JSONObject(result);
                                // optString turns a boolean true into "true", so both a boolean
                                // and a string success value pass this test.
                                if ("true".equals(object.optString("success"))) {
                                    Gson gson = new Gson();
                                    List<CourseBean> courseList = gson.fromJson(
                                            object.getJSONArray("returnObject").toString(),
                                            new TypeToken<List<CourseBean>>() {
                                            }.getType());
                                    if (courseList != null
                                            && !TextUtils.isEmpty(courseId)) {// 还回来的课程与展现已选择的课程时需要更替course
                                        // Every entry whose courseId equals the requested one
                                        // replaces course and reruns initData, so with several
                                        // matches the last one wins; with none, the Intent's
                                        // course stays.
                                        for (int i = 0; i < courseList.size(); i++) {
                                            CourseBean newCourse = courseList.get(i);
                                            if (newCourse.getCourseId().equals(
                                                    courseId)) {
                                                course = newCourse;
                                                initData();
                                            }
                                        }
                                    }

                                } else {
                                    // A success flag other than true and a JSON parse error show
                                    // the same message and leave the form as it was.
                                    Toast.makeText(AddLearningRemine.this, "数据解析错误",
                                            800).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(AddLearningRemine.this, "数据解析错误",
                                        800).show();
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtil.d(TAG, "onFailure" + error.getExceptionCode() + ":"
                                    + msg);
                            if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
                                Otherutil.showToast(AddLearningRemine.this, R.string.network_upgrade, 800);
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择课程界面返回：请求码1001，返回码1002
        if (requestCode == 1001 && resultCode == 1002) {
            // Only the pair 1001 and 1002 is handled; any other result falls through to the
            // superclass unchanged.
            CourseBean resultCourse = (CourseBean) data
                    .getSerializableExtra("CourseInfo");
            // Keeping the existing object preserves its notificationId and remind time, so in edit
            // mode the delete still targets the old reminder and the duplicate check still skips
            // its old time.
            if (course != null) {// 已有课程时只替换标题和课程id
                course.setTitle(resultCourse.getTitle());
                course.setCourseId(resultCourse.getCourseId());
            } else {
                course = resultCourse;
            }
            // Only the course label changes here; the date and time labels and calendars are left
            // as they were.
            tvLearning.setText(course.getTitle());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
