/*
 * Asks a backend whether this app is stopped or should show an upgrade notice, stores the answer
 * in default shared preferences, and shows the matching UI from one process-wide instance.
 * asyncSerInfo fetches the status with a loadStatus code appended to the URL, saveServiceStopInfo
 * writes the status, download URL and two texts, and isServiceOver and isServiceNotice read them
 * back. The stop path shows a non-cancelable dialog on an Activity, or starts
 * ServiceStopedActivity when given a plain Context. onPause schedules a foreground check one
 * second later, and onResume refetches with loadStatus 1 if that check found the app in the
 * background. Buttons either launch the target package or open the stored download URL.
 */
package com.tellenia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 服务停止
 * 
 */

public class ServiceStopTool {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ServiceStopTool instance;

    // 目标应用包名
    public final static String TARGET_APP_PKG = "com.tellenia.bupm";
    // PM后台 app状态控制状态http：0\1: 停用\启用 通知
    public final static String URL_SERVICE_STOP_API = ElnUrl.serviceStopRoot + "front/emcs-server-newMobile/guest/appStatus/genEmcsAppStatus?model=2&loadStatus=";

    /**
     * Compared against the stored status string: "0" makes isServiceOver true, "1" can make
     * isServiceNotice true, and any other value, including the empty default, makes both false.
     */
    public final static String STATUS_stoped = "0";
    public final static String STATUS_notice = "1";

    /**
     * Holds the System.currentTimeMillis() of the last successful response handled in
     * asyncSerInfo, stored as a long.
     */
    public final static String KEY_ACTIVE = "stop_api_active";

    // 服务停止参数 key
    public final static String Key_SERVICE_status = "key_service_status";
    public final static String Key_SERVICE_downloadUrl = "key_service_download_url";
    public final static String Key_SERVICE_content = "key_service_content";
    public final static String Key_SERVICE_installedContent = "key_service_installedContent";
    /**
     * Holds the 8-digit yyyyMMdd day on which onNotice last ran, so isServiceNotice stays false
     * for the rest of that day.
     */
    public final static String Key_SERVICE_notice_showed_day = "Key_SERVICE_notice_showed_day";

    protected Dialog noticeDialog;

    /**
     * Assigned in startStopUi only after show() succeeds, so dimisDialog can close it later.
     */
    private Dialog stopedDialog;
    /**
     * Always the application context, so the singleton does not keep an Activity alive.
     */
    protected Context context;
    private HttpUtils httpClient = new HttpUtils();

    /**
     * Bound to the looper of the thread that first calls getInstance; checkSwitchBackgroud runs on
     * that thread.
     */
    private Handler handler = null;

    /**
     * Thirty minutes in milliseconds: 1000 × 60 × 30 = 1,800,000.
     */
    public final static long CHECK_TIME_GAP = 1000 * 60 * 30;

    /**
     * Once true, startStopUi returns early and onResume skips the refetch; the shown code never
     * sets it back to false.
     */
    boolean isStopDialogShowed = false;

    /**
     * Cleared by checkSwitchBackgroud and set back to true at the end of onResume;
     * lastSwithchBackgroudTime records when it was cleared.
     */
    public boolean isAppOnForeground = true;
    long lastSwithchBackgroudTime = 0;
    /**
     * Posted from onPause with a one-second delay, and removed again by onResume, so moving
     * between screens of this app within a second never counts as going to the background.
     */
    private Runnable checkSwitchBackgroud = new Runnable() {

        @Override
        public void run() {
            if (context != null) {
                boolean isForeground = isAppOnForeground(context);
                if (!isForeground) {
                    Log.e("service_stop", "app转入后台");
                    isAppOnForeground = false;
                    lastSwithchBackgroudTime = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * 构造函数, 使用 application context
     */
    private ServiceStopTool(Context context) {
        this.context = context.getApplicationContext();
        // A Handler built without a Looper uses the calling thread's looper, so the first
        // getInstance call must come from a thread that has one.
        handler = new Handler();
    }

    /**
     * 初始化单例
     * 
     * @param context
     */

    public static ServiceStopTool getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceStopTool(context);
        }
        return instance;
    }

    /**
     * Closes any open dialog, then shows the notice with text and button label chosen by whether
     * the target package is installed; ignoreLitener is only reached through the cancel listener
     * set in getNoteDialog.
     */
    public void onNotice(Activity activity,
            final View.OnClickListener ignoreLitener) {

        boolean isInstalled = isTargetInstalled();

        dimisDialog();

        noticeDialog = getNoteDialog(activity, "升级通知", (isInstalled ? getStringShare(Key_SERVICE_installedContent)
                : getStringShare(Key_SERVICE_content)), "下次再说",
                (isInstalled ? "打开无限极中国" : "马上下载"), ignoreLitener);
        noticeDialog.show();

        // 存为今天
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String today = simpleDateFormat.format(new Date());
        saveShare(Key_SERVICE_notice_showed_day, today);
    }

    /**
     * Both buttons pass their own label to onAction, which picks the action by comparing label
     * text, so the labels passed here must match the strings onAction tests.
     */
    public Dialog getNoteDialog(Activity context, String title, String tip,
            String cancel, String submit, final View.OnClickListener ignoreLitener) {

        Dialog dialog = ElnBaseDialog.getDialog(context, title, tip, cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAction(cancel, dialog);
                    }
                }, submit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAction(submit, dialog);
                    }
                });

        // Runs ignoreLitener with a null view whenever the dialog is cancelled, for example by the
        // back key.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (ignoreLitener != null) {
                    ignoreLitener.onClick(null);
                }
            }
        });

        // Touches outside the dialog do nothing, but the back key still cancels it and fires the
        // cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle(title);
        return dialog;
    }

    /**
     * 判断目标app是否安装
     * 
     * @return
     */
    public boolean isTargetInstalled() {
        return isPkgInstalled(context, TARGET_APP_PKG);
    }

    /**
     * Cancels the dialog first when one is given, then chooses by exact label match: the "later"
     * label does nothing more, and an unmatched label also does nothing.
     */
    public void onAction(String actionStr, DialogInterface dialog) {

        if (dialog != null) {
            dialog.cancel();
        }

        if ("下次再说".equals(actionStr)) {

        } else if ("马上下载".equals(actionStr)) {
            startAppDownloadPage();

        } else if ("打开无限极中国".equals(actionStr)) {
            // Uses the application context held by the singleton, not the Activity that showed the
            // dialog.
            startTargetApp(context, TARGET_APP_PKG);
        }

    }

    /**
     * 打开下载页面
     */
    public void startAppDownloadPage() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getTargetDowloadUrl()));
            // NEW_TASK is required because the context here is the application context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("service_stop", "停止服务下载地址不可用");
        }

    }

    private String getTargetDowloadUrl() {
        return getStringShare(Key_SERVICE_downloadUrl);
    }

    /**
     * Leaves the callback null, so a stored status of "0" triggers startStopUi automatically on
     * success.
     */
    public void asyncSerInfo(int loadStatus) {
        asyncSerInfo(null, loadStatus);
    }

    public void asyncSerWhenLaunch(final ReuqestCallback callback) {
        // Launch uses loadStatus 0 and login uses 2; onResume uses 1, and the server decides what
        // each code means.
        asyncSerInfo(callback, 0);
    }

    public void asyncSerWhenLogin(final ReuqestCallback callback) {
        asyncSerInfo(callback, 2);
    }

    /**
     * The code is appended to the query, so 2 produces a URL ending in "loadStatus=2". On success
     * the returnObject is stored and the time is recorded. Then either the callback runs or,
     * without one, the stop UI is shown when the stored status is "0". On failure only the
     * callback runs.
     */
    public void asyncSerInfo(final ReuqestCallback callback, int loadStatus) {

        String url = URL_SERVICE_STOP_API + loadStatus;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                LogUtil.d("devuser", "分类返回的结果: " + String.valueOf(response));
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(
                                response.toString());
                        // A missing or non-object returnObject makes optJSONObject return null,
                        // which makes saveServiceStopInfo erase all stored values.
                        saveServiceStopInfo(jsonObject
                                .optJSONObject("returnObject"));

                        // 激活时间
                        saveShare(KEY_ACTIVE, System.currentTimeMillis());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With a callback, the automatic stop check is skipped, so the caller must check
                // isServiceOver itself.
                if (callback != null) {
                    callback.onResult();
                } else {
                    if (isServiceOver()) {
                        // Passes the application context, so startStopUi takes its non-Activity
                        // branch and starts ServiceStopedActivity.
                        startStopUi(context);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed request leaves the stored status unchanged, so a previously stored stop
                // state still applies.
                if (callback != null) {
                    callback.onResult();
                }
            }
        });

    }

    /**
     * commit() writes synchronously, and each call commits on its own, so saveServiceStopInfo
     * performs four separate writes.
     */
    public void saveShare(String key, long mmTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(key, mmTime).commit();
    }

    public void saveShare(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, value).commit();
    }

    /**
     * Returns an empty string when the key is absent.
     */
    public String getStringShare(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, "");
    }

    /**
     * Returns 0 when the key is absent.
     */
    public long getLongShare(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                key, 0L);
    }

    /**
     * 检查包名是否安装
     * 
     * @param context
     * @param packageName
     * @return
     */
    public boolean isPkgInstalled(Context context, String packageName) {
        // Scans every installed package and matches the name ignoring case; the result is false
        // when nothing matches.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        boolean installed;
        for (int i = 0; i < pinfo.size(); i++) {
            if ((pinfo.get(i)).packageName.equalsIgnoreCase(packageName)) {
                installed = true;
                return installed;
            }
        }
        installed = false;

        return installed;
    }

    /**
     * 启动应用
     * 
     * @param context
     * @param packageName
     */
    public void startTargetApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // entry, and then nothing is started.
        Intent resolveIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (resolveIntent != null) {
            context.startActivity(resolveIntent);
        }
    };

    /**
     * 退出应用
     */
    public void exitApp() {

        // API level 8 and above send the user to the home screen and then end the process; older
        // levels call restartPackage on this app's own package instead.
        if (Build.VERSION.SDK_INT > 7) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMain);
            System.exit(0);
        } else {// android2.1
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage((context.getPackageName()));
        }

    }

    /**
     * 启动服务停止界面
     * 
     * @param context
     */
    public void startStopUi(Context context) {

        // Keeps repeated checks from stacking a second stop UI on top of the first.
        if (isStopDialogShowed) {
            Log.e("service_stop", "停用dialog已经启用");
            return;
        }

        // Closes the notice dialog first, so only the stop UI remains visible.
        dimisDialog();

        // The application context (re-check on resume) cannot host a dialog: the full-screen stop page is shown instead.
        if (!(context instanceof Activity)) {
            // NEW_TASK is needed to start an Activity from a non-Activity context.
            context.startActivity(new Intent(context, ServiceStopedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            isStopDialogShowed = true;
            return;
        }

        String submit;
        String title = "升级通知";

        // Label and text follow the install state, the same way onNotice chooses them.
        boolean isInstalled = isTargetInstalled();
        if (isInstalled) {
            submit = "打开无限极中国";
        } else {
            submit = "马上下载";
        }

        String content = isInstalled ? getStringShare(Key_SERVICE_installedContent)
                : getStringShare(Key_SERVICE_content);
        final String action = submit;
        try {

            // The Context is an Activity here (the application context took the branch above).
            // Failures are only printed.
            Dialog dialog = ElnBaseDialog.getDialog(context, title, content,
                    submit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes a null dialog so onAction does not cancel it; the stop dialog
                            // stays on screen after the tap.
                            onAction(action, null);
                        }
                    });

            dialog.setCanceledOnTouchOutside(false);
            // Non-cancelable, so neither the back key nor outside touches close it.
            dialog.setCancelable(false);

            dialog.show();

            // Set only after show() returns; if building or showing throws, the flag stays false
            // and the next check can try again.
            stopedDialog = dialog;
            isStopDialogShowed = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when the stored status equals "0"; an erased or missing status gives false.
     */
    public boolean isServiceOver() {
        String status = getStringShare(ServiceStopTool.Key_SERVICE_status);
        return STATUS_stoped.equals(status);
    }

    public boolean isServiceNotice() {
        String status = getStringShare(ServiceStopTool.Key_SERVICE_status);
        // For example, status "1" with the stored notice day equal to today's string gives false
        // until the date changes.
        return STATUS_notice.equals(status) && !isNoticeShowedToday();
    }

    /**
     * 存储停用服务信息
     * 
     * @param returnObject
     */
    public void saveServiceStopInfo(JSONObject returnObject) {

        // Requires a "status" key; optString stores an empty string for any other key that is
        // missing.
        if (returnObject != null && returnObject.has("status")) {
            Log.e("service_stop", "保存信息：" + returnObject.toString());

            saveShare(ServiceStopTool.Key_SERVICE_status,
                    returnObject.optString("status"));
            saveShare(ServiceStopTool.Key_SERVICE_downloadUrl,
                    returnObject.optString("downloadUrl"));
            saveShare(ServiceStopTool.Key_SERVICE_content,
                    returnObject.optString("content"));
            saveShare(ServiceStopTool.Key_SERVICE_installedContent,
                    returnObject.optString("installedContent"));
        } else {
            // Clears the four values so isServiceOver and isServiceNotice both become false; the
            // notice-shown day is left as it is.
            Log.e("service_stop", "擦除所有服务停止信息");
            saveShare(ServiceStopTool.Key_SERVICE_status, "");
            saveShare(ServiceStopTool.Key_SERVICE_downloadUrl, "");
            saveShare(ServiceStopTool.Key_SERVICE_content, "");
            saveShare(ServiceStopTool.Key_SERVICE_installedContent, "");
        }

    }

    public boolean isNoticeShowedToday() {
        String lastShowDay = getStringShare(Key_SERVICE_notice_showed_day);
        // Uses the device's local date, so the day changes at local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String today = simpleDateFormat.format(new Date());
        return today.equals(lastShowDay);
    }

    /**
     * app Resume 的时候调用
     * 
     * @param context
     */
    public void onResume(Context context) {

        // A resume within one second of a pause removes the pending check, so no background switch
        // is recorded.
        if (handler != null) {
            handler.removeCallbacks(checkSwitchBackgroud);
        }

        // Refetches only after checkSwitchBackgroud has recorded a switch to the background.
        if (isAppOnForeground == false) {

            Log.e("service_stop", "app被唤醒");
            // 如果停用dialog已启用，直接返回
            if (isStopDialogShowed == false) {
                // No callback is passed, so a returned status of "0" shows the stop UI on its own.
                asyncSerInfo(null, 1);
            } else {
                Log.e("service_stop", "停用dialog已启用，无需再请求接口");
            }

        }

        isAppOnForeground = true;

    }

    /**
     * app Pause 的时候调用
     */
    public void onPause(Context context) {
        // Removing before posting keeps at most one pending check and restarts the one-second
        // delay on each pause.
        if (handler != null) {
            handler.removeCallbacks(checkSwitchBackgroud);
            handler.postDelayed(checkSwitchBackgroud, 1000);
        }
    }

    /**
     * 判断 app 是否在前台显示
     * 
     * @return true:在前台显示 false：在后台
     */
    public boolean isAppOnForeground(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        return isAppOnForeground(context, packageName);
    }

    /**
     * Looks for a process named exactly as the package with IMPORTANCE_FOREGROUND; a null process
     * list counts as background.
     */
    private boolean isAppOnForeground(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dismisses whichever dialogs are showing and keeps their references.
     */
    private void dimisDialog() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }

        if (stopedDialog != null && stopedDialog.isShowing()) {
            stopedDialog.dismiss();
        }

    }

    /**
     * Called once per request, after either a success or a failure.
     */
    public interface ReuqestCallback {
        public void onResult();
    }
}
