/*
 * Shows a screen for adding a learning reminder for a course, or editing one, and keeps the
 * server, local storage and the alarm in step. The launching intent supplies the course, an edit
 * flag and an optional course id. When a course id is present, the user's full reminder list is
 * fetched and the matching entry replaces the course. The screen shows the date and time taken
 * from that course, or from the current time. The user may pick a course through a selection
 * screen, and may pick a date and a time, which are held in two separate calendars and combined
 * only when saving. Saving runs checks and posts the reminder, then on success stores it locally
 * and starts its alarm. When editing, the old reminder is first deleted on the server, and the
 * save is then entered again.
 */
package com.tellenia.eln.activity;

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

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnDensityUtil;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnScheduleAlarmManager;
import com.tellenia.eln.utils.ElnSettingsManager;
import com.tellenia.eln.utils.ElnTimeUnit;
import com.tellenia.eln.utils.ElnUrl;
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
 * 添加学习提醒界面
 */
public class ElnLRAddRemindActivity extends ElnLRBaseRemindActivity {

	/**
	 * Log tag for the request callbacks.
	 */
	private static final String TAG = "AddLearningRemine";
	private TextView mCancel; // 取消
	private TextView mSaveDate; // 提交

	/**
	 * Course whose reminder is edited or added. It is null until given by the intent, a selection
	 * result or the fetched list, and addRemine refuses to save while it is null.
	 */
	private ElnCourseBean course;
	private TextView tvTitle, tvLearning, tvDay, tvTime;
	private Button btnDelete;

	private ProgressDialog progressDialog;
	private boolean isUpdateCourse;// 是否是更新课程
	/**
	 * A non-empty value locks the course choice, triggers requestGetLearning and makes a
	 * successful save return result code 1.
	 */
	private String courseId;

	/**
	 * Only YEAR, MONTH and DAY_OF_MONTH of this calendar are read when saving. It is null if the
	 * starting course has a remind time of zero or less.
	 */
	private Calendar dateCalendar;
	/**
	 * Only HOUR_OF_DAY and MINUTE of this calendar are read when saving.
	 */
	private Calendar timeCalendar;
	/**
	 * Combined reminder time in milliseconds, with seconds and milliseconds zeroed, set by
	 * addRemine and read later in its success callback.
	 */
	private long timeMillmis;
	/**
	 * Stays true once set, so a retried save after a failed add does not delete a second time.
	 */
	private boolean oldRemineDeleted;// 编辑时旧提醒是否已删除

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eln_add_learning_rement);
		findView();
		registerListener();
		// initData runs once here and builds the date, time and calendars from course, or from
		// the current time when there is no course.
		initData();
		if (!TextUtils.isEmpty(courseId)) {
			requestGetLearning();
		}
	}

	/**
	 * Reads the intent extras before the views, because registerListener, initData and the
	 * courseId check in onCreate all depend on them.
	 */
	private void findView() {
		course = (ElnCourseBean) getIntent().getSerializableExtra("CourseInfo");
		isUpdateCourse = getIntent().getBooleanExtra("UpdateCourse", false);
		courseId = getIntent().getStringExtra("CourseId");

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLearning = (TextView) findViewById(R.id.tvLearning);
		tvDay = (TextView) findViewById(R.id.tvDay);
		tvTime = (TextView) findViewById(R.id.tvTime);
		mCancel = (TextView) findViewById(R.id.cancel);
		mSaveDate = (TextView) findViewById(R.id.text_add);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		// The delete button is hidden unless the screen was opened in edit mode.
		btnDelete.setVisibility(View.GONE);
		tvTitle.setText("添加学习提醒");
		if (isUpdateCourse) {
			tvTitle.setText("编辑学习提醒");
			btnDelete.setVisibility(View.VISIBLE);
		}
	}

	private void registerListener() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					finish();
					break;

				case R.id.text_add:
					// When editing, addRemine checks the new time first, then deletes the old
					// reminder on the server and re-adds it only after that delete succeeds, see
					// deleteRemine(true).
					addRemine();
					break;

				case R.id.tvLearning:
					// The chosen course comes back through onActivityResult with request code
					// 1001.
					if (TextUtils.isEmpty(courseId)) {// 只有课程ID为空时才能选择
						Intent intent = new Intent();
						intent.setClass(ElnLRAddRemindActivity.this,
								ElnLRCourseSelectActivity.class);
						intent.putExtra("SelectCourse", course);
						startActivityForResult(intent, 1001);
					}
					break;

				case R.id.tvDay:
					dateChoice();
					break;
				case R.id.tvTime:
					timeChoice();
					break;

				// Asks for confirmation before deleting; the dialog cannot be dismissed without
				// choosing a button. deleteRemine(false) closes the screen once the delete
				// succeeds.
				case R.id.btnDelete:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ElnLRAddRemindActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定删除该条学习计划？");

					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteRemine(false);
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});

					builder.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
					break;

				default:
					break;
				}
			}
		};
		tvLearning.setOnClickListener(onClickListener);
		tvDay.setOnClickListener(onClickListener);
		tvTime.setOnClickListener(onClickListener);
		mCancel.setOnClickListener(onClickListener);
		mSaveDate.setOnClickListener(onClickListener);
		btnDelete.setOnClickListener(onClickListener);
	}

	/**
	 * Also called from requestGetLearning with the fetched course. If that course has no positive
	 * remind time, only the title changes, and the calendars keep their earlier values.
	 */
	private void initData() {
		if (course != null) {
			tvLearning.setText(course.getTitle());
			// A java.sql.Date serves here only as a java.util.Date for formatting.
			java.sql.Date date = new java.sql.Date(course.getRemindTime());
			if (course.getRemindTime() > 0) {
				// 提醒日期
				String day = ElnTimeUnit.stringFromDate(date, "yyyy-MM-dd");
				tvDay.setText(day);
				// 提醒时间
				String time = ElnTimeUnit.stringFromDate(date, "HH:mm");
				tvTime.setText(time);
				// 设置日期与时间
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTimeInMillis(course.getRemindTime());
				timeCalendar = Calendar.getInstance();
				timeCalendar.setTimeInMillis(course.getRemindTime());
			}
		} else {
			// With no course the defaults are the current minute. Saving these unchanged usually
			// fails the past-time check: at 10:15:30 the combined time is 10:15:00, which is
			// earlier than now.
			long timeNow = System.currentTimeMillis();
			java.sql.Date date = new java.sql.Date(timeNow);
			// 提醒日期
			String day = ElnTimeUnit.stringFromDate(date, "yyyy-MM-dd");
			tvDay.setText(day);
			// 提醒时间
			String time = ElnTimeUnit.stringFromDate(date, "HH:mm");
			tvTime.setText(time);
			// 设置日期与时间
			dateCalendar = Calendar.getInstance();
			dateCalendar.setTimeInMillis(timeNow);
			timeCalendar = Calendar.getInstance();
			timeCalendar.setTimeInMillis(timeNow);
		}
	}

	/**
	 * The picker opens at today's date, not at the date already chosen. Its listener is null, and
	 * the positive button is replaced so the picker's values are read directly.
	 */
	@SuppressLint("NewApi")
	private void dateChoice() {
		Calendar calendar = Calendar.getInstance();
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				null, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = datePickerDialog
								.getDatePicker();
						Calendar calendar = Calendar.getInstance();
						// set(year, month, day) keeps the current time-of-day fields, but
						// addRemine reads only the date fields.
						calendar.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth());
						dateCalendar = calendar;
						// Calendar months are zero-based, hence the +1, and the text is not
						// zero-padded: month index 2, day 5 shows as year-3-5.
						tvDay.setText(datePicker.getYear() + "-"
								+ (datePicker.getMonth() + 1) + "-"
								+ datePicker.getDayOfMonth());
					}
				});
		datePickerDialog.setCancelable(false);
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.show();
	}

	/**
	 * Opens a 24-hour time picker at the current time; the chosen time takes effect as soon as it
	 * is set.
	 */
	private void timeChoice() {
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog datePickerDialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						Calendar calendar = Calendar.getInstance();
						// The date part is a placeholder, since only the hour and minute are read
						// when saving.
						calendar.set(0, 0, 0, hourOfDay, minute, 0);
						timeCalendar = calendar;
						// The text is not zero-padded: 9 and 5 show as "9:5".
						tvTime.setText(hourOfDay + ":" + minute);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		datePickerDialog.setCancelable(false);
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.show();
	}

	/**
	 * 删除提醒
	 * 
	 * @param updateRemine 删除成功后是否重新添加提醒
	 */
	private void deleteRemine(final boolean updateRemine) {
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(this, R.string.network_no, 800);
		} else {
			HttpUtils http = new HttpUtils();
			String url = ElnUrl.URL_DELETE_COURSE_REMINE + "userId="
					+ ElnApplication.userBean.getUserId() + "&" + "notificationId"
					+ "=" + course.getNotificationId() + "&" + "imei" + "="
					+ ElnApplication.ANDROID_IMIE;
			http.send(HttpRequest.HttpMethod.GET, url,
					new ElnConnectRequsetCallBack(this,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									LogUtil.d(TAG, "start");
									progressDialog = new ProgressDialog(
											ElnLRAddRemindActivity.this);
									progressDialog.setMessage("正在删除...");
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progressDialog.setCancelable(false);
									progressDialog.show();
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}

									// 请求删除成功后，删除保存的内容，关闭提醒
									ElnSettingsManager.getInstance()
											.removeCourse(course);
									ElnScheduleAlarmManager.cancelAlarm(
											ElnLRAddRemindActivity.this, course);
									// Local data and the alarm are removed only after the server
									// confirms the delete. addRemine then adds the new reminder,
									// whose checks passed before the delete.
									if (updateRemine) {
										oldRemineDeleted = true;
										addRemine();
									} else {
										finish();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// In this callback, only HTTP 404 and 502 produce a toast.
									// Nothing local is removed and oldRemineDeleted stays false,
									// so the next save tries the delete again.
									if (error.getExceptionCode() == 404
											|| error.getExceptionCode() == 502) {
										ElnOtherutil.showToast(
												ElnLRAddRemindActivity.this,
												R.string.network_upgrade, 800);
									}
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
								}
							}));
		}
	}

	/**
	 * 添加提醒
	 */
	private void addRemine() {
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(this, R.string.network_no, 800);
		} else {
			// 参数检测
			if (course == null) {
				Toast.makeText(ElnLRAddRemindActivity.this, "请选择课程",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (dateCalendar == null) {
				Toast.makeText(ElnLRAddRemindActivity.this, "请选择提醒日期",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (timeCalendar == null) {
				Toast.makeText(ElnLRAddRemindActivity.this, "请选择提醒时间",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Joins the date part of dateCalendar with the hour and minute of timeCalendar: a
			// chosen day 12 and a time of 8:30 give day 12 at 08:30:00.000.
			Calendar calendar = Calendar.getInstance();
			calendar.set(dateCalendar.get(Calendar.YEAR),
					dateCalendar.get(Calendar.MONTH),
					dateCalendar.get(Calendar.DAY_OF_MONTH),
					timeCalendar.get(Calendar.HOUR_OF_DAY),
					timeCalendar.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// A time in the current minute counts as past once any second of that minute has
			// elapsed.
			if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
				Toast.makeText(ElnLRAddRemindActivity.this, "不能设置小于当前时间",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				timeMillmis = calendar.getTimeInMillis();
				// 两次提醒时间不能相同
				List<ElnCourseBean> courses = ElnSettingsManager.getInstance()
						.getCourseList();
				if (courses != null) {
					// A saved reminder with the exact same millisecond value conflicts, unless the
					// screen is editing and that entry has the same notification id, i.e. it is
					// the reminder being edited.
					for (int i = courses.size() - 1; i >= 0; i--) {
						ElnCourseBean courser = courses.get(i);
						if (courser.getRemindTime() == timeMillmis && !(isUpdateCourse
								&& TextUtils.equals(courser.getNotificationId(), course.getNotificationId()))) {
							Toast.makeText(ElnLRAddRemindActivity.this,
									"两次提醒不能设置为同一时间",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}

			// The delete is sent and this call returns. Its success callback calls addRemine
			// again, which repeats the checks and then reaches the request below.
			if (isUpdateCourse && !oldRemineDeleted) {// 校验通过后再删除旧提醒
				deleteRemine(true);
				return;
			}

			RequestParams params = new RequestParams();

			// A new notification id is made for every add, so an edited reminder is saved under a
			// new id and the old one is removed by the delete.
			final String notificationId = ElnDensityUtil
					.getUUID(ElnLRAddRemindActivity.this);

			params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
			params.addBodyParameter("notificationId", notificationId);
			params.addBodyParameter("courseId", course.getCourseId());
			params.addBodyParameter("remindTime", timeMillmis + "");
			params.addBodyParameter("registrationID",
					ElnDensityUtil.getDeviceID(ElnLRAddRemindActivity.this));
			params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					ElnUrl.URL_ADD_COURSE_REMINE, params,
					new ElnConnectRequsetCallBack(this,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									LogUtil.d(TAG, "start");
									progressDialog = new ProgressDialog(
											ElnLRAddRemindActivity.this);
									progressDialog.setMessage("正在请求数据...");
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progressDialog.setCancelable(false);
									progressDialog.show();
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									LogUtil.d(TAG,
											"onLoading-->total:" + total
													+ "  current:" + current
													+ " isUploading:"
													+ isUploading);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									LogUtil.d(TAG, "onSuccess:  "
											+ responseInfo.result);
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}

									// 请求成功后，保存提醒的内容，并打开提醒
									ElnCourseBean courseSave = new ElnCourseBean();
									courseSave.setTitle(course.getTitle());
									courseSave.setUserId(ElnApplication.userBean.getUserId());
									courseSave.setNotificationId(notificationId);
									courseSave.setCourseId(course.getCourseId());
									courseSave.setRemindTime(timeMillmis);
									ElnSettingsManager.getInstance()
											.saveCourseContent(courseSave,
													course);
									ElnScheduleAlarmManager.startAlarm(
											ElnLRAddRemindActivity.this,
											courseSave);

									// Bonus points are shown only when "success" is true and
									// "returnObject" is not "0". A parse failure is only printed,
									// and the reminder is kept saved.
									try {
										JSONObject jsonObject = new JSONObject(
												responseInfo.result);
										if (jsonObject.optBoolean("success",
												false)) {
											String points = jsonObject
													.optString("returnObject");
											if (!"0".equals(points)) {
												ElnOtherutil
														.showToast(
																ElnLRAddRemindActivity.this,
																"添加提醒成功,奖励" + points
																		+ "个积分", 800);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// Both branches close the screen; when a course id was given,
									// result code 1 is set first for the caller.
									if (TextUtils.isEmpty(courseId)) {
										finish();
									} else {
										setResult(1);
										finish();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtil.d(TAG,
											"onFailure" + error.getExceptionCode()
													+ ":" + msg);
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
								}
							}));
		}
	}

	/**
	 * 获取学习提醒列表
	 */
	private void requestGetLearning() {
		// Loads all of the user's reminders from the server to find the one for courseId and show
		// its saved date and time.
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(this, R.string.network_no, 800);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
			params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					ElnUrl.URL_ALL_COURSE_BY_USER_ID, params,
					new ElnConnectRequsetCallBack(this,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									progressDialog = new ProgressDialog(
											ElnLRAddRemindActivity.this);
									progressDialog.setMessage("正在请求数据...");
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progressDialog.setCancelable(false);
									progressDialog.show();
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									LogUtil.d(TAG,
											"onLoading-->total:" + total
													+ "  current:" + current
													+ " isUploading:"
													+ isUploading);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									LogUtil.d(TAG, "onSuccess:  "
											+ responseInfo.result);
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									String result = responseInfo.result;
									try {
										JSONObject object = new JSONObject(result);
										// optString turns a JSON boolean true into "true", so both
										// a boolean and a string value pass this check.
										if ("true".equals(object
												.optString("success"))) {
											Gson gson = new Gson();
											List<ElnCourseBean> list = gson
													.fromJson(
															object.getJSONArray(
																	"returnObject")
																	.toString(),
															new TypeToken<List<ElnCourseBean>>() {
															}.getType());
											if (list != null
													&& !TextUtils
															.isEmpty(courseId)) {
												// Every entry whose course id matches replaces the
												// course and runs initData again, so the last match
												// wins. If nothing matches, the course from the
												// intent stays.
												for (int i = 0; i < list.size(); i++) {
													ElnCourseBean course = list
															.get(i);
													if (course
															.getCourseId()
															.equals(courseId)) {
														// The loop variable hides the field, so the field is
														// set through the outer instance.
														ElnLRAddRemindActivity.this.course = course;
														initData();
													}
												}
											}
										} else {
											Toast.makeText(
													ElnLRAddRemindActivity.this,
													"数据解析错误", 800).show();
										}
									} catch (JSONException e) {
										Toast.makeText(
												ElnLRAddRemindActivity.this,
												"数据解析错误", 800).show();
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtil.d(TAG,
											"onFailure" + error.getExceptionCode()
													+ ":" + msg);
									if (error.getExceptionCode() == 404
											|| error.getExceptionCode() == 502) {
										ElnOtherutil.showToast(
												ElnLRAddRemindActivity.this,
												R.string.network_upgrade, 800);
									}
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
								}
							}));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is this screen's request to the course picker, and 1002 is the picker's result
		// code. When a course already exists, only its title and course id change, so its
		// notification id and remind time still identify the existing reminder.
		if (requestCode == 1001 && resultCode == 1002) {
			ElnCourseBean entity = (ElnCourseBean) data
					.getSerializableExtra("CourseInfo");
			if (this.course != null) {
				this.course.setTitle(entity.getTitle());
				this.course.setCourseId(entity.getCourseId());
			} else {
				this.course = entity;
			}
			tvLearning.setText(this.course.getTitle());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
