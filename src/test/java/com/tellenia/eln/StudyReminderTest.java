/*
 * Runs study reminders end to end under Robolectric, logged in as user 10001 against
 * ElnServerStub, through the list screen, the add/edit screen, the course picker and the date and
 * time dialogs. Each reminder is checked in three places: the server's list (read over HTTP by
 * serverList), the local list file (through ElnSettingsManager) and the RTC_WAKEUP alarms held by
 * the shadow AlarmManager. The helpers build on each other: editFromList starts from openList,
 * which waits until the data has arrived, and pickTime and save drive the dialogs and then wait
 * for the screen to react.
 */
package com.tellenia.eln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.activity.ElnLRAddRemindActivity;
import com.tellenia.eln.activity.ElnLRAlarmDialogActivity;
import com.tellenia.eln.activity.ElnLRCourseSelectActivity;
import com.tellenia.eln.activity.ElnLRRemindListActivity;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnUserBean;
import com.tellenia.eln.utils.ElnScheduleAlarmManager;
import com.tellenia.eln.utils.ElnSettingsManager;
import com.tellenia.eln.utils.ElnUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import server.ElnServerStub;

/** Study reminders through the LR screens, the receivers and NotificationPlugin. */
@RunWith(RobolectricTestRunner.class)
public class StudyReminderTest {

	/** The seeded reminder of user 10001 (u1001): course 2002 at 2100-01-01. */
	private static final long SEED_TIME = 4102444800000L;

	/**
	 * The application context, used to reach the AlarmManager shadow and to send broadcasts.
	 */
	private Context app;
	/**
	 * The intent that login returns, used to start the home screen as the app itself would after a
	 * login.
	 */
	private Intent home;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.server();
		// The reset must come before the login: it restores the seeded reminder and also drops
		// sessions, so a login made before it would be lost.
		ElnServerStub.reset();
		home = AppTestSupport.login(AppTestSupport.jumpActivity(), "10001", "123456");
		// Deletes the cached course file so that no course data from an earlier test is read by
		// the course screens.
		new File(ElnUrl.CACHE_FILE_PATH + "LearningRemine/CourseJson.cash").delete();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void listShowsTheServersRemindersAndKeepsThemInTheListFile() {
		// openList has already waited for the reminder row, so the adapter holds the
		// pull-to-refresh header plus at least one reminder.
		ListView list = openList().findViewById(R.id.learning_list);
		ElnCourseBean seeded = (ElnCourseBean) list.getAdapter().getItem(1); // row 0 is the pull-to-refresh header
		assertEquals("销售话术音频", seeded.getTitle());
		assertEquals(SEED_TIME, seeded.getRemindTime());
		// The notification id comes only from the server, so finding it in the list file shows
		// that the screen stored the server's answer.
		assertEquals("n-seed-1", storedList().get(0).getNotificationId());
	}

	@Test
	public void theHomeScreenSyncStoresTheServersRemindersAndArmsTheNext() {
		Robolectric.buildActivity(ElnMainHomeActivity.class, home).setup();
		// Nothing but the home screen's start runs here, so the alarm at SEED_TIME must come from
		// its sync; assertTrue fails if waitFor gives up.
		assertTrue(AppTestSupport.waitFor(() -> alarmAt(SEED_TIME)));
		assertEquals("n-seed-1", storedList().get(0).getNotificationId());
	}

	@Test
	public void addingForAPickedCourseStoresItOnServerAndFileAndSetsTheAlarm() {
		ElnLRAddRemindActivity add = Robolectric.buildActivity(ElnLRAddRemindActivity.class).setup().get();
		pickCourse(add, "2001");
		assertEquals("产品介绍视频", ((TextView) add.findViewById(R.id.tvLearning)).getText().toString());

		// Tomorrow keeps the time in the future, and the zeroed seconds make it match what the
		// minute-precision pickers can set, so equality checks hold.
		long when = tomorrowAt(10, 0);
		pickTime(add, when);
		save(add);

		// The server's JSON carries the exact milliseconds, so a substring match on the field is
		// enough.
		assertTrue(serverList().contains("\"remindTime\":" + when));
		ElnCourseBean stored = storedList().get(0);
		assertEquals("2001", stored.getCourseId());
		assertEquals(when, stored.getRemindTime());
		assertTrue(alarmAt(when));
	}

	@Test
	public void aTimeInThePastOrADuplicateTimeIsRefused() {
		openList(); // the list file now holds the seeded reminder
		// Floors now to the whole minute and goes back one hour; for example, 10:37:25.500 becomes
		// 09:37:00.000. The course arrives in the CourseInfo extra, so no picker is needed.
		ElnCourseBean course = course("2001", "产品介绍视频", System.currentTimeMillis() / 60000 * 60000 - 3600000);
		ElnLRAddRemindActivity add = Robolectric.buildActivity(ElnLRAddRemindActivity.class,
				new Intent().putExtra("CourseInfo", course)).setup().get();
		add.findViewById(R.id.text_add).performClick();
		assertEquals("不能设置小于当前时间", ShadowToast.getTextOfLatestToast());

		// The list file filled by openList already holds SEED_TIME, so this time counts as a
		// duplicate.
		course.setRemindTime(SEED_TIME);
		add = Robolectric.buildActivity(ElnLRAddRemindActivity.class, new Intent().putExtra("CourseInfo", course)).setup().get();
		add.findViewById(R.id.text_add).performClick();
		assertEquals("两次提醒不能设置为同一时间", ShadowToast.getTextOfLatestToast());
		// A refusal leaves the screen open, adds no entry to the list file and arms no alarm; no
		// addNextAlarm runs in this test.
		assertFalse(add.isFinishing());
		assertEquals(1, storedList().size());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void editingFromTheListReplacesTheReminder() {
		// The edit screen opened from the list carries UpdateCourse, so a save replaces the
		// reminder instead of adding one.
		ElnLRAddRemindActivity edit = editFromList();
		ElnScheduleAlarmManager.addNextAlarm(app); // the seeded reminder's alarm, as the sync arms it
		assertEquals("编辑学习提醒", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
		long when = tomorrowAt(9, 30);
		pickTime(edit, when);
		save(edit);

		String server = serverList();
		// The old notification id has to disappear from the server, not just gain a second entry.
		assertFalse(server.contains("n-seed-1"));
		assertTrue(server.contains("\"remindTime\":" + when));
		List<ElnCourseBean> stored = storedList();
		assertEquals(1, stored.size());
		assertEquals("2002", stored.get(0).getCourseId());
		assertEquals(when, stored.get(0).getRemindTime());
		assertTrue(alarmAt(when));
		// The alarm for the old time must be gone, not merely joined by the new one.
		assertFalse(alarmAt(SEED_TIME));
	}

	/**
	 * An edit whose new time is refused keeps the old reminder; a time picked before another course is chosen stays, and
	 * the save replaces the old reminder with the new course.
	 */
	@Test
	public void aRefusedEditKeepsTheReminderAndAnEditOfCourseAndTimeReplacesIt() {
		ElnLRAddRemindActivity edit = editFromList();
		// This time the past time goes through the pickers on the edit screen, not through the
		// extra.
		pickTime(edit, System.currentTimeMillis() / 60000 * 60000 - 3600000);
		edit.findViewById(R.id.text_add).performClick();
		assertTrue(AppTestSupport.waitFor(() -> "不能设置小于当前时间".equals(ShadowToast.getTextOfLatestToast())));
		// After the refusal, the server and the file both still hold the seeded reminder at its
		// original time.
		assertTrue(serverList().contains("n-seed-1"));
		assertEquals(SEED_TIME, storedList().get(0).getRemindTime());

		long when = tomorrowAt(9, 30);
		// The time is picked before the course, so the later pickCourse must keep it.
		pickTime(edit, when);
		pickCourse(edit, "2001");
		save(edit);
		assertFalse(serverList().contains("n-seed-1"));
		List<ElnCourseBean> stored = storedList();
		assertEquals(1, stored.size());
		assertEquals("2001", stored.get(0).getCourseId());
		assertEquals(when, stored.get(0).getRemindTime());
	}

	@Test
	public void deletingRemovesTheReminderAndItsAlarm() {
		ElnLRAddRemindActivity edit = editFromList();
		ElnScheduleAlarmManager.addNextAlarm(app); // the seeded reminder's alarm, as the sync arms it
		assertTrue(alarmAt(SEED_TIME));
		// The delete button only asks for confirmation; tapOk confirms it.
		edit.findViewById(R.id.btnDelete).performClick();
		tapOk();
		// The result is not asserted; the checks below show whether the delete went through.
		AppTestSupport.waitFor(edit::isFinishing);

		assertFalse(serverList().contains("n-seed-1"));
		assertTrue(storedList().isEmpty());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void theAlarmOpensTheDialogWithTheCourseAndTwoHoursLaterMovesIt() throws Exception {
		// openList fills the list file, which addNextAlarm reads to arm the alarm for the seeded
		// reminder.
		openList();
		ElnScheduleAlarmManager.addNextAlarm(app);
		ElnApplication.userBean = new ElnUserBean(); // the alarm usually starts a new process: no user in memory
		// Sending the alarm's PendingIntent by hand stands for the alarm going off.
		alarms().get(0).operation.send();
		AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ElnLRAlarmDialogActivity.class.getName(), fired.getComponent().getClassName());
		// Whatever wake lock the receiver takes must be released by the time the dialog activity
		// has been started.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		ElnLRAlarmDialogActivity dialog = Robolectric.buildActivity(ElnLRAlarmDialogActivity.class, fired).setup().get();
		assertFalse(dialog.isFinishing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您设置的时间到了，请学习课程《销售话术音频》", shadowOf(alert).getMessage().toString());
		tapOk();
		AppTestSupport.waitFor(dialog::isFinishing);

		// 2 × 3600 × 1000 = 7,200,000 ms, so the reminder moves from SEED_TIME to two hours later.
		long later = SEED_TIME + 2 * 3600 * 1000;
		assertEquals(later, storedList().get(0).getRemindTime());
		assertTrue(serverList().contains("\"remindTime\":" + later));
		assertTrue(alarmAt(later));
	}

	@Test
	public void theBootBroadcastArmsTheNextReminder() {
		openList();
		ElnApplication.userBean = new ElnUserBean(); // a rebooted process: nothing of the login in memory
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		AppTestSupport.waitFor(() -> !alarms().isEmpty());
		assertTrue(alarmAt(SEED_TIME));
	}

	@Test
	public void addCourseStudyRemindFromThePageAnswersOneAfterASave() {
		ElnWebViewActivity web = Robolectric.buildActivity(ElnWebViewActivity.class,
				new Intent().putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH + "index.html#/course/details?courseId=2003"))
				.setup().get();
		// The callback id Notify1 is what the answer to the page must carry; the argument is a
		// JSON array holding the course id.
		web.appView.exec("NotificationPlugin", "addCourseStudyRemind", "Notify1", "[\"2003\"]");
		Intent started = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals("2003", started.getStringExtra("CourseId"));

		ElnLRAddRemindActivity add = Robolectric.buildActivity(ElnLRAddRemindActivity.class, started).setup().get();
		TextView title = add.findViewById(R.id.tvLearning);
		// The title of course 2003 is loaded after the screen opens, so the test waits for it
		// before picking a time.
		AppTestSupport.waitFor(() -> "企业文化手册".contentEquals(title.getText()));
		pickTime(add, tomorrowAt(20, 15));
		save(add);
		assertEquals(1, shadowOf(add).getResultCode());

		// Results are handed back by hand, because activities built separately in Robolectric do
		// not pass them to each other.
		shadowOf(web).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The regex requires the call to succeed, allows any number for the third argument, and
		// requires the message 1.
		assertTrue(AppTestSupport.waitFor(() -> String.valueOf(shadowOf(web.appView).getLastLoadedUrl())
				.matches("javascript:cordova\\.callbackFromNative\\(\"Notify1\",true,\\d+,1,false\\)")));
	}

	// ---- helpers ----

	private ElnLRRemindListActivity openList() {
		ElnLRRemindListActivity list = Robolectric.buildActivity(ElnLRRemindListActivity.class).setup().get();
		// Both the list file and the adapter must be ready: a count above 1 means a reminder row
		// besides the header.
		AppTestSupport.waitFor(() -> storedList() != null && !storedList().isEmpty()
				&& ((ListView) list.findViewById(R.id.learning_list)).getAdapter().getCount() > 1);
		return list;
	}

	/** Taps the seeded reminder in the list and chooses "调整计划". */
	private ElnLRAddRemindActivity editFromList() {
		ElnLRRemindListActivity list = openList();
		// Row 1 is the first reminder, because row 0 is the header.
		shadowOf((ListView) list.findViewById(R.id.learning_list)).performItemClick(1);
		tapOk();
		// The dialog choice starts the add screen, and the next started intent is that one.
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("UpdateCourse", false));
		return Robolectric.buildActivity(ElnLRAddRemindActivity.class, edit).setup().get();
	}

	/** Chooses the course in the course picker that the screen opens, and hands the choice back. */
	private static void pickCourse(ElnLRAddRemindActivity add, String courseId) {
		add.findViewById(R.id.tvLearning).performClick();
		// The course picker is started for a result, so it is read from the for-result queue.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		ElnLRCourseSelectActivity select = Robolectric.buildActivity(ElnLRCourseSelectActivity.class, pick).setup().get();
		ListView courses = select.findViewById(R.id.learning_list);
		AppTestSupport.waitFor(() -> courses.getAdapter().getCount() > 0);
		// The rows are searched in a straight line, so courseId must be one the picker lists.
		int row = 0;
		while (!courseId.equals(((ElnCourseBean) courses.getAdapter().getItem(row)).getCourseId())) {
			row++;
		}
		shadowOf(courses).performItemClick(row);
		// 1002 is the result code that the picker sets when a course is chosen.
		assertEquals(1002, shadowOf(select).getResultCode());
		shadowOf(add).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** The positive button of the dialog in front. */
	private static void tapOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the button click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickTime(Activity add, long when) {
		// The same default time zone as tomorrowAt, so the fields match the picked instant.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(when);
		add.findViewById(R.id.tvDay).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		date.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		add.findViewById(R.id.tvTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the time dialog to close, so the next click does not land on it.
		AppTestSupport.waitFor(() -> !time.isShowing());
	}

	private static void save(Activity add) {
		add.findViewById(R.id.text_add).performClick();
		// A save counts as done only when the screen finishes; assertTrue fails if it never does.
		assertTrue(AppTestSupport.waitFor(add::isFinishing));
	}

	private static long tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Adding one day first means a call late in the evening still gives the next day's date,
		// e.g. (10, 0) gives 10:00:00.000 tomorrow.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * The bean gets no notification id, so it stands for a reminder that is not yet on the server.
	 */
	private static ElnCourseBean course(String id, String title, long time) {
		ElnCourseBean c = new ElnCourseBean();
		c.setCourseId(id);
		c.setTitle(title);
		c.setRemindTime(time);
		return c;
	}

	private static List<ElnCourseBean> storedList() {
		// Reads the list file through the settings singleton; the result can be null, which
		// openList checks before isEmpty.
		return ElnSettingsManager.getInstance().getCourseList();
	}

	private List<ScheduledAlarm> alarms() {
		// All alarms scheduled on the shadow manager, whichever component set them.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private boolean alarmAt(long time) {
		for (ScheduledAlarm a : alarms()) {
			// Both the exact millisecond and the RTC_WAKEUP type must match.
			if (a.triggerAtTime == time && a.type == AlarmManager.RTC_WAKEUP) {
				return true;
			}
		}
		return false;
	}

	/** The server's reminders of u1001, as the list screen asks for them. */
	private static String serverList() {
		// userId is appended directly, so URL_REMINE_LIST has to end with its query separator
		// already.
		try (InputStream in = new URL(ElnUrl.URL_REMINE_LIST + "userId=u1001").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Wraps I/O failures in AssertionError, so the tests need not declare checked
			// exceptions.
			throw new AssertionError(e);
		}
	}
}
