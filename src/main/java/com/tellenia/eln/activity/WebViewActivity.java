/*
 * Hosts a Cordova web view that shows course pages from a local file path or a given URL, and
 * turns native notifications into JavaScript calls on that page. onCreate checks the session, sets
 * up the web view, and picks what to load. For a course detail page that was learned offline, it
 * also reports progress to the server in two chained POST requests. Event-bus handlers and a
 * broadcast receiver map incoming events to updatePage or AssessView script calls, or to dialogs.
 * finish() only works once isFinsh has been set, which happens 800 ms after onResume; onPause
 * clears it.
 */
package com.tellenia.eln.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.SharedPreferencesUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.event.RefreshPageEvent;
import com.tellenia.eln.event.SendDownLoadHtmlEvent;
import com.tellenia.eln.event.SendResultHtmlEvent;
import com.tellenia.eln.fragment.TelleniaWebViewClient;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.widget.MaterialDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WebViewActivity extends CordovaActivity implements CordovaInterface {
    /**
     * 打印tag
     */
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * 课程完成程度
     */
    public String actionType;
    /**
     * Holds the returnText from the second element of the server's returnObject array after a
     * "learned" report, and is shown in the completion dialog.
     */
    private String learnFinishScrollStr;
    /**
     * Gates finish(). It stays false until 800 ms after onResume and is reset by onPause, so any
     * finish() call outside that window is ignored.
     */
    private boolean isFinsh = false;
    /**
     * Kept so that onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private AudioAndVidio audioAndVidio;

    /**
     * 音视频改变显示内容
     */
    public static final String AUDIO_AND_VIDIO = "audio_and_vidio";
    /**
     * 音视频改变显示内容
     */
    public static final String AUDIO_AND_VIDIO_DIALOG = "audio_and_vidio_dialog";

    /**
     * 音视频
     */
    public static final String AUDIO_AND_VIDIO_COURSEID = "audio_and_vidio_courseId";

    /**
     * Registers sendRefresh for RefreshPageEvent when the object is built, before onCreate, so
     * refresh events are delivered until onDestroy unregisters every handler of this activity.
     */
    public WebViewActivity() {
        EventBus.getDefault().register(this, "sendRefresh", RefreshPageEvent.class);
    }

    /**
     * @param returnText
     * @param courseId 课程id
     */
    private void showDialog(String returnText, final String courseId) {
        // The dialog is built every time but shown only when returnText is non-empty; an empty or
        // null text produces no dialog.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("");
        if (!TextUtils.isEmpty(returnText)) {
            dialog.setMessage(returnText);
            dialog.setNegativeButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("我要评价", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts an AssessView event with the course id instead of calling the page
                    // directly; SendResult in this activity turns it into an AssessView() script
                    // call when it is registered.
                    EventBus.getDefault().post(new SendResultHtmlEvent(courseId, "AssessView"));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册广播接收者
        LogUtil.v(TAG, "start:onCreate");
        // The receiver is registered before the session check, so it exists even when onCreate
        // returns early; onDestroy removes it in both cases.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AUDIO_AND_VIDIO);
        audioAndVidio = new AudioAndVidio();
        registerReceiver(audioAndVidio, intentFilter);

        boolean isDetail = getIntent().getBooleanExtra("isLearnDetail", false);
        String toUrl = getIntent().getStringExtra("subStringUrl");
        String pathUrl = getIntent().getStringExtra("pathURL");
        // The session check applies only when a target URL is given, it is not a login route, and
        // a user bean exists whose user id is empty. For example, a "#course/details" URL with
        // user id "" fails the check.
        if (toUrl != null && !toUrl.contains("#login/")) {
            if (ElnApplication.userBean != null) {
                if (TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
                    // A non-null savedInstanceState means the activity is being recreated after
                    // its process was destroyed. In that case the whole process is killed; on a
                    // fresh start the activity just closes.
                    if (savedInstanceState != null) {
                        Log.e(TAG, "！！！！！！！！ WebViewActivity被销毁后重启！！！！！！");
                        Process.killProcess(Process.myPid());
                    } else {
                        // Calls super.finish() directly because the overridden finish() ignores
                        // calls while isFinsh is false, and it is always false during onCreate.
                        super.finish();
                    }
                    return;
                }
            }
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Sets a page-load timeout of 60000 ms, or 60 s. It is set before init() so that the
        // Cordova activity picks it up when it builds the web view.
        super.setIntegerProperty("loadUrlTimeoutValue", 60000);
        Proxy.start(this);
        // init() creates appView, so the proxy web-view hook and every appView setting must come
        // after this call, while Proxy.start runs before it.
        super.init();
        Proxy.supportWebview(this);
        appView.getSettings().setJavaScriptEnabled(true);// 加载js
        appView.getSettings().setAllowFileAccess(true);// 加载本地文件
        appView.setVisibility(View.VISIBLE);
        appView.setWebViewClient(new TelleniaWebViewClient(this, appView));
        CourseService.get().getCoursePageWidth();
        CourseService.get().getCoursePageHeight();

        // The download-progress handler is registered only for course detail pages, so
        // SendDownHtml never runs on other pages.
        if (!TextUtils.isEmpty(toUrl) && toUrl.contains("#course/details")) {
            EventBus.getDefault().register(this, "SendDownHtml", SendDownLoadHtmlEvent.class);
        }
        // Without subStringUrl, pathURL is loaded exactly as given. If both are empty, nothing is
        // loaded.
        if (TextUtils.isEmpty(toUrl)) {
            if (!TextUtils.isEmpty(pathUrl)) {
                if (!((Object) this instanceof WebView)) {
                    loadUrl(pathUrl);
                } else {
                    WebviewInstrumentation.loadUrl((WebView) (Object) this, pathUrl);
                }
            }
        } else {
            if (SharedPreferencesUtil.getInstance(this).getFistPlay("isFirst") && SharedPreferencesUtil.getInstance(this).getsaveIsNewwork("isNewrok")) {
                if (isDetail) {
                    String fileUrl = "file:///" + toUrl;
                    if (!((Object) this instanceof WebView)) {
                        loadUrl(fileUrl);
                    } else {
                        WebviewInstrumentation.loadUrl((WebView) (Object) this, fileUrl);
                    }
                    String learnerId = "";
		            /*
					 * 这里解析出来js给我传递的进入课程的courseId
					 */
                    if (toUrl != null) {
                        // The course id is the text after the last '='. "index.html?courseId=42"
                        // gives "42"; with no '=', lastIndexOf returns -1 and the whole string is
                        // used.
                        learnerId = toUrl.substring(toUrl.lastIndexOf("=") + 1);
                    }
                    Log.e(">>>>>>>id", learnerId);
                    // Reports only when the network is up and the course is marked as learned
                    // offline. The early return skips the registration at the end of onCreate, so
                    // SendResult is registered exactly once on this path too.
                    if (CheckNetworkUtil.checkNetWork(this) && SharedPreferencesUtil.getInstance(this).getCourseNoWorkLearn(learnerId)) {
                        EventBus.getDefault().register(this, "SendResult", SendResultHtmlEvent.class);
                        isLearnOkSendSevice(learnerId, CourseBean.LearningStatus.Learning.key);
                        return;
                    }
                } else {
                    String fileUrl = "file:///" + toUrl;
                    if (!((Object) this instanceof WebView)) {
                        loadUrl(fileUrl);
                    } else {
                        WebviewInstrumentation.loadUrl((WebView) (Object) this, fileUrl);
                    }
                }

            } else {
                String fileUrl = "file:///" + toUrl;
                if (!((Object) this instanceof WebView)) {
                    loadUrl(fileUrl);
                } else {
                    WebviewInstrumentation.loadUrl((WebView) (Object) this, fileUrl);
                }

            }
        }

        // Every path that does not return early registers SendResult here.
        EventBus.getDefault().register(this, "SendResult", SendResultHtmlEvent.class);
        LogUtil.v(TAG, "start:onCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app process is no longer in the foreground as the activity stops,
        // UpLoadLogService records it through KillProcessRecord.
        if (!isAppOnForeground()) {
            UpLoadLogService.getInstance().KillProcessRecord(this);
        }
    }

    /**
     * 判断应用是否在前台运行.
     *
     * @return true if the app process is in the foreground else false
     */
    public boolean isAppOnForeground() {
        // Scans the running processes for one whose name equals this package and whose importance
        // is IMPORTANCE_FOREGROUND. A null process list counts as background.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送课程是否学习完成
     *
     * @param courseId  课程id
     * @param learnState
     */
    private void isLearnOkSendSevice(final String courseId, final int learnState) {
        // Without a logged-in user, no request is sent, and the offline flag stays set for the
        // next open.
        if (ElnApplication.userBean == null) {
            return;
        }
        // The "imei" parameter actually carries the push registration ID, not a device IMEI.
        String imei = JPushInterface.getRegistrationID(this);

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", imei);
        params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
        params.addBodyParameter("courseId", courseId);
        params.addBodyParameter("actionType", learnState + "");
        http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_COURSE_TO_LEARNED, params,
                new ConnectRequsetCallBack(this, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            if (obj != null) {
                                boolean success = obj.optBoolean("success");
                                if (success) {
                                    // First pass: a successful report of the Learning state
                                    // immediately sends a second report with the Learned state.
                                    // Only a successful Learned report reaches the else branch.
                                    // Failures at either step are dropped without a retry.
                                    if (learnState == CourseBean.LearningStatus.Learning.key) {
                                        isLearnOkSendSevice(courseId, CourseBean.LearningStatus.Learned.key);
                                    } else {
                                        // "2" marks the course as finished for any code that reads
                                        // actionType.
                                        actionType = "2";
                                        // 已学完--->>>更新学习列表
                                        EventBus.getDefault().post(new SendResultHtmlEvent(courseId, "refreshStudied"));
                                        JSONArray returnObj = obj.getJSONArray("returnObject");
                                        // returnObject needs at least two elements. If it is
                                        // shorter or the key is missing, a JSONException skips the
                                        // preference updates and the dialog.
                                        learnFinishScrollStr = returnObj.getJSONObject(1).getString("returnText");
                                        // Clearing both flags stops the next opening of this
                                        // course from sending the report again.
                                        SharedPreferencesUtil.getInstance(WebViewActivity.this).saveFirstPlay("isFirst", false);
                                        SharedPreferencesUtil.getInstance(WebViewActivity.this).saveCourseNoWorkLearn(courseId, false);
                                        // 课程学习完成提示
                                        showDilog(learnFinishScrollStr);
                                        Log.e("解析得出的result>>", learnFinishScrollStr);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only reported to analytics; the activity carries on
                            // as if nothing was received.
                            MobclickAgent.reportError(WebViewActivity.this, e);
                        } catch (Exception e) {
                            MobclickAgent.reportError(WebViewActivity.this, e);
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                }));
    }

    /**
     * 课程通知
     *
     * @param result 通知内容
     */
    public void SendResult(SendResultHtmlEvent result) {
        LogUtil.v(TAG, "start:SendResult-->" + result.getType());
        // Dispatches on the type string, and several branches can match the same event. An
        // "updateDownload" with index "42" and state 5 calls both the course_details and the
        // search updatePage; any other state calls only the search one.
        if (result.getType().equals("refreshStudied")) {
            // 课程已经学完所给值
            appView.sendJavascript("updatePage('course_details','refreshStudied','" + result.getIndex() + "')");
        }
        if (result.getType().equals("AssessView")) {
            appView.sendJavascript("AssessView()");
        }

        if (appView != null && result.getType().equals("updateDownload")) {
            if (result.getState() == 5) {
                appView.sendJavascript("updatePage('course_details', 'updateDownload', {'courseId':'" + result.getIndex() + "','status':" + result.getState() + "})");

            }
        }

        if (result.getType().equals("updateFavorite")) {
            appView.sendJavascript("updatePage('search', 'updateFavorite', {'courseId':'" + result.getIndex() + "','isFavorite':" + result.getFavorite() + "})");
        }
        if (result.getType().equals("updateDownload")) {
            appView.sendJavascript("updatePage('search', 'updateDownload', {'courseId':'" + result.getIndex() + "','status':" + result.getState() + "})");
        }
        LogUtil.v(TAG, "stop:SendResult");
    }

    /**
     * 课程下载通知
     *
     * @param result
     */
    public void SendDownHtml(SendDownLoadHtmlEvent result) {
        // Only "download" events are forwarded; any other type is ignored.
        LogUtil.d(TAG, "sendDown");
        if (result.getType().equals("download")) {
            if (appView != null) {
                LogUtil.d(TAG, "sendDown:download");
                // Unlike SendResult, status is quoted here, so the page gets it as a string.
                // Example output: {'courseId':'42','fileSize':1024,'process':50,'status':'3'}.
                appView.sendJavascript("updatePage('course_details','updateDownload',{'courseId':'" + result.getIndex() + "','fileSize':" + result.getFileSize() + ",'process':" + result.getProcess() + ",'status':'" + result.getState() + "'})");
            }
        }
    }

    /**
     * 显示对话框
     */
    private void showDilog(String tip) {

        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("");
        // An empty or null tip falls back to a fixed congratulation message, so this dialog is
        // always shown, unlike showDialog.
        if (TextUtils.isEmpty(tip)) {
            dialog.setMessage("恭喜你通过本课程!");
        } else {
            dialog.setMessage(tip);
        }

        dialog.setNegativeButton("   确定   ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("   我要评价   ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appView != null) {
                    // Calls the page's AssessView() directly instead of going through the event
                    // bus as showDialog does.
                    appView.sendJavascript("AssessView()");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reads the dialog text and course id from the broadcast extras. A broadcast without dialog
     * text shows nothing.
     */
    class AudioAndVidio extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 读取显示的对话框内容
            String showMessag = intent.getStringExtra(AUDIO_AND_VIDIO_DIALOG);
            String courseId = intent.getStringExtra(AUDIO_AND_VIDIO_COURSEID);
            showDialog(showMessag, courseId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("webView>>onDestroy", "销毁");
        try {
            // Removes every event-bus handler of this activity, including the one from the
            // constructor, then deletes the SDPATH directory. A failure is only printed, so
            // receiver removal below still runs.
            EventBus.getDefault().unregister(this);
            Otherutil.deleteDir(Otherutil.SDPATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioAndVidio != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; that error is
                // logged rather than allowed to crash the teardown.
                unregisterReceiver(audioAndVidio);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }

    }

    /**
     * 按下返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key bypasses super.onKeyDown and returns false, so this method does not act on
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        // Calls that arrive while isFinsh is false are silently dropped.
        if (isFinsh) {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 接收到指通知 刷新页面
     */
    public void sendRefresh(final RefreshPageEvent event) {
        // Events for "qa_list" are ignored. For any other page, updatePage(page, refresh) runs 500
        // ms later on a Handler created on the calling thread.
        if (!"qa_list".equals(event.getUpdatepage())) {
            if (appView != null) {
                LogUtil.d(TAG, "sendRefresh--->>updatepage: " + event.getUpdatepage() + "  refreshPage:  " + event.getRefreshPage());
                Handler mhandler = new Handler();
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appView.sendJavascript("updatePage('" + event.getUpdatepage() + "', '" + event.getRefreshPage() + "')");
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Arms the finish() gate 800 ms after resuming; onPause resets it.
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFinsh = true;
            }
        }, 800);
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFinsh = false;
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }


}
