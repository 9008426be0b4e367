package com.tellenia.eln;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.BitmapUtils;
import com.selnotro.chameleon.util.PadUtils;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnUserBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.utils.ElnScheduleAlarmManager;
import com.tellenia.eln.utils.ElnSettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: global session state (user, device id, preferences, image loader), the list
 * of open activities, and the start of the managers nothing else starts.
 */
public class ElnApplication extends Application {

	/** Key in sharePref holding the name of the user who logged in and has not logged out. */
	private static final String KEY_LOGINED = "logined_user";

	public static ElnUserBean userBean = new ElnUserBean();
	/** Device id sent as "imei": the push registration id, else getAndroidIMIE. */
	public static String ANDROID_IMIE;
	/** Preferences "eln_user": saved login (Preferences), userName, userId, login flag. */
	public static SharedPreferences sharePref;
	public static BitmapUtils bitmapUtils;

	public static List<Activity> currentActiviyList = new ArrayList<Activity>();
	public static final ActivityStack activityManager = new ActivityStack();

	/** Courses being downloaded that are not in the local tables, by course id. */
	private static final Map<String, ElnCourseBean> downloadCourses = new HashMap<String, ElnCourseBean>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because getIsLogined and setLogined read it and would throw before onCreate.
		sharePref = getSharedPreferences("eln_user", Context.MODE_PRIVATE);
		bitmapUtils = new BitmapUtils(this);
		JPushInterface.init(this);
		// Read once here; an empty registration id falls back to the Android ID.
		ANDROID_IMIE = JPushInterface.getRegistrationID(this);
		if (TextUtils.isEmpty(ANDROID_IMIE)) {
			ANDROID_IMIE = getAndroidIMIE(this);
		}
		// Started last, once the shared state above is set.
		ElnSettingsManager.init(this);
		ElnScheduleAlarmManager.init(this);
		ElnDownLoadCourse.getInstance().setDownLoadManager(this);
	}

	public static class ActivityStack {
		public void pushActivity(Activity activity) {
			// Pushing an activity twice keeps a single entry.
			if (!currentActiviyList.contains(activity)) {
				currentActiviyList.add(activity);
			}
		}
	}

	public static void removeActivity(Activity activity) {
		currentActiviyList.remove(activity);
	}

	/** The Android ID of the device, "" when there is none. */
	public static String getAndroidIMIE(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Secure.getString can return null, which is mapped to "".
		return id == null ? "" : id;
	}

	public static boolean getIsLogined() {
		// Any stored value counts as logged in, even "".
		return sharePref.getString(KEY_LOGINED, null) != null;
	}

	/** Remembers userName as logged in; null forgets the login. */
	public static void setLogined(String userName) {
		// commit writes synchronously before returning.
		sharePref.edit().putString(KEY_LOGINED, userName).commit();
	}

	/** ConnectivityManager type of the active network (1 Wi-Fi, 0 mobile...), -1 when offline. */
	public static int GetNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager, a missing network, or a network that exists but is not
		// connected all give -1.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	public static String getAppVersionName(Context context) {
		try {
			// If the package is not found, the trace is logged and "" is returned.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getKernelVersion() {
		// Returns "" when the property is missing.
		return System.getProperty("os.version", "");
	}

	/** Screen size in pixels as "width*height". */
	public static String getDisplayWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example "1080*1920"; width and height follow the current orientation.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static boolean isPad(Context context) {
		return PadUtils.isPad(context);
	}

	public static void setDownlaodCourseBean(String courseId, ElnCourseBean course) {
		// The same course id replaces the earlier bean. This class never removes entries.
		downloadCourses.put(courseId, course);
	}

	public static ElnCourseBean getCourseBean(String courseId) {
		// Returns null for a course id that was never stored.
		return downloadCourses.get(courseId);
	}
}
