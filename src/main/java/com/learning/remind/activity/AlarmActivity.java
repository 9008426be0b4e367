/*
 * Shows the dialog raised when a course reminder comes due, and turns the user's choice into a
 * change to the stored schedule. onCreate reads the course from the intent extras and removes it
 * from the saved reminders at once. It then offers three buttons: snooze saves the course back two
 * hours later, study cancels its alarm and opens the course page, and cancel just closes. Each
 * button stops the player first, but only when one is set.
 */
package com.learning.remind.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.tellenia.eln.activity.WebViewActivity;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.ScheduleAlarmManager;
import com.tellenia.eln.utils.SettingsManager;

/** 提醒弹出框 */
public class AlarmActivity extends BaseRemindActivity {

  /**
   * Each button checks this for null before stopping it, so the dialog works with no player
   * attached.
   */
  public MediaPlayer player = null;
  private CourseBean course;
  private boolean isBell;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      course = (CourseBean) bundle.getSerializable("courseInfo");
      isBell = bundle.getBoolean("isBell", true);
    }

    // The course is removed before any button is pressed, so cancelling leaves no stored reminder
    // for it; snooze is the only button that saves it again.
    SettingsManager.getInstance().removeCourse(course);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("教育网提醒您..");
    builder.setMessage("您设置的时间到了，请学习课程《" + course.getTitle() + "》");

    builder.setPositiveButton("两小时后提醒", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (player != null) {
          player.stop();
        }
        dialog.cancel();
        // Adds 7,200,000 ms to the course's previous remind time, not to the current time: a
        // reminder due at 09:00 becomes 11:00 even if the dialog is answered at 09:30.
        long remindTime = course.getRemindTime() + 2 * 60 * 60 * 1000;
        course.setRemindTime(remindTime);
        SettingsManager.getInstance().saveCourseContent(course, null);
        AlarmActivity.this.finish();
      }
    });

    builder.setNeutralButton("进入学习", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (player != null) {
          player.stop();
        }
        SettingsManager.getInstance().removeCourse(course);
        ScheduleAlarmManager.cancelAlarm(AlarmActivity.this, course);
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
        AlarmActivity.this.finish();
      }
    });

    // Blocks back-press and outside taps, so the screen only closes through one of the three
    // buttons.
    builder.setCancelable(false);
    builder.create().show();
  }

  /** 进入课程详情 */
  private void gotoCourseDetail() {
    // Builds the local app page URL with the course id in the hash route, e.g. id 42 gives
    // ...index.html#/course/details?courseId=42, and passes it as subStringUrl before closing this
    // screen.
    StringBuilder strBuilder = new StringBuilder();
    strBuilder.append(ElnUrl.SDCARD_APP_PATH);// app地址
    strBuilder.append("index.html#/course/details?courseId=");
    strBuilder.append(course.getCourseId());
    String subStringUrl = strBuilder.toString();
    Intent intent = new Intent();
    intent.putExtra("subStringUrl", subStringUrl);
    intent.setClass(this, WebViewActivity.class);
    startActivity(intent);
    finish();
  }

}
