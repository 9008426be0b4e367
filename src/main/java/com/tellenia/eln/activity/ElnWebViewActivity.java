/*
 * Hosts course pages in a Cordova web view, loading either a local file or an online URL taken
 * from the launching intent, and forwards app events into the page as JavaScript calls. The
 * constructor subscribes to page-refresh events. onCreate registers a broadcast receiver and
 * subscribes to result events, and to download events on course detail pages. Each handler builds
 * an updatePage(...) or AssessView() string and sends it through appView. For an offline detail
 * page, it reports learning progress to the server in two requests and then shows a prompt with
 * the returned text. Leaving the screen is gated by isFinsh, and onDestroy unregisters the
 * receiver and EventBus and tears down the web view.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.SharedPreferencesUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.event.ElnRefreshPageEvent;
import com.tellenia.eln.event.ElnSendDownLoadHtmlEvent;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.fragment.ElnTelleniaWebViewClient;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.widget.ElnMaterialDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.mato.sdk.proxy.Proxy;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程WebView
 */

@Instrumented
public class ElnWebViewActivity extends CordovaActivity {

    private static final String TAG = ElnWebViewActivity.class.getSimpleName();

    protected TextView titleTv;
    private View titleView;
    public String actionType;
    public boolean isCourseLeanr = false;

    private AudioAndVidio audioAndVidio;
    public static final String AUDIO_AND_VIDIO = "audio_and_vidio";
    public static final String AUDIO_AND_VIDIO_DIALOG = "audio_and_vidio_dialog";
    public static final String AUDIO_AND_VIDIO_COURSEID = "audio_and_vidio_courseId";

    private ElnTelleniaWebViewClient.CubeWebViewClientListener listner;

    /**
     * finish() ends the activity only while this is true. onResume sets it 800 ms after resuming,
     * onPause clears it, and onCreate sets it directly before finishing for an empty user id.
     */
    private boolean isFinsh = false;// 是否允许退出当前Activity

    /**
     * The value is read only when setWebViewSettings builds the web view client, so it must be set
     * before onCreate runs to take effect.
     */
    public void setListner(ElnTelleniaWebViewClient.CubeWebViewClientListener listner) {
        this.listner = listner;
    }

    private String title, learnFinishScrollStr;

    /**
     * Shows nothing when returnText is empty. The evaluate button does not touch the page
     * directly; it posts an AssessView event, which SendResult turns into AssessView() on the
     * page.
     */
    private void showDialog(String returnText, final String courseId) {
        final ElnMaterialDialog dialog = new ElnMaterialDialog(ElnWebViewActivity.this);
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

                    EventBus.getDefault().post(new ElnSendResultHtmlEvent(courseId, "AssessView"));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public ElnWebViewActivity() {
        // Registration happens at construction, before onCreate has created appView, so refresh
        // events can arrive while appView is still null; sendRefresh checks for that.
        EventBus.getDefault().register(this, "sendRefresh", ElnRefreshPageEvent.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v(TAG, "start:onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction(AUDIO_AND_VIDIO);
        audioAndVidio = new AudioAndVidio();
        // Broadcasts with the AUDIO_AND_VIDIO action open the evaluate prompt through showDialog.
        // The receiver is unregistered in onDestroy.
        registerReceiver(audioAndVidio, filter);

        boolean isDetail = getIntent().getBooleanExtra("isLearnDetail", false);
        String toUrl = getIntent().getStringExtra("subStringUrl");// 本地路径
        String pathUrl = getIntent().getStringExtra("pathURL");// 在线路径
        // Checked only for local pages that are not a login route and only when a user bean
        // exists. An empty user id stops the screen before any page loads.
        if (toUrl != null && !toUrl.contains("#login/") && ElnApplication.userBean != null) {
            if (TextUtils.isEmpty(ElnApplication.userBean.getUserId()) ) {

                // A non-null bundle means the system is recreating this activity, so the whole
                // process is killed instead of finishing.
                if (savedInstanceState != null) {
                    Log.e(TAG, "！！！！！！！！ WebViewActivity被销毁后重启！！！！！！");
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    // This must be set before finish(), because the overridden finish() does
                    // nothing while the flag is false.
                    isFinsh = true;
                    finish();
                }
                return;
            }
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置为竖屏模式
        // The preference and proxy are set up before super.init() creates appView. supportWebview
        // and setWebViewSettings come after it because they work on that view.
        preferences.set("loadUrlTimeoutValue", 10);
        Proxy.start(this);// 开启Mato
        super.init();
        Proxy.supportWebview(this);

        setWebViewSettings(appView);

        initTitleView();
        
        // Download progress reaches SendDownHtml only for course detail URLs; on any other page
        // those events are never delivered here.
        if (!TextUtils.isEmpty(toUrl) && toUrl.contains("course/details")) {
            EventBus.getDefault().register(this, "SendDownHtml", ElnSendDownLoadHtmlEvent.class);
        }

        // The online page is used only when no local path was passed. If both extras are empty,
        // nothing is loaded.
        if (TextUtils.isEmpty(toUrl)) {// 在线课件
            if (!TextUtils.isEmpty(pathUrl)) {
                if (!((Object) this instanceof WebView)) {
                    super.loadUrl(pathUrl);
                } else {

                    WebviewInstrumentation.loadUrl((WebView) (Object) this, pathUrl);

                }
            }
        } else if (SharedPreferencesUtil.getInstance(ElnWebViewActivity.this).getFistPlay("isFirst") && SharedPreferencesUtil.getInstance(ElnWebViewActivity.this).getsaveIsNewwork("isNewrok")) {// 本地离线视频
            if (isDetail) {// 详情页

                String path = "file:///" + toUrl;

                if (!((Object) this instanceof WebView)) {
                    super.loadUrl(path);
                } else {
                    WebviewInstrumentation.loadUrl((WebView) (Object) this, path);
                }
                String id = "";
                if (null != toUrl) {
                    // The course id is the text after the last '='. For example, "...?courseId=42"
                    // gives "42". Without any '=', lastIndexOf returns -1 and the whole path is
                    // kept.
                    id = toUrl.substring(toUrl.lastIndexOf("=") + 1);
                }

                Log.e(">>>>>>>id", id);

                if (ElnCheckNetworkUtil.checkNetWork(ElnWebViewActivity.this)) {
                    // With network available and the course flagged by getCourseNoWorkLearn, the
                    // two-step report starts. The method returns right after subscribing, so the
                    // subscription at the end of onCreate is not made a second time.
                    if (SharedPreferencesUtil.getInstance(ElnWebViewActivity.this).getCourseNoWorkLearn(id)) {
                        reportLearnState(id, ElnCourseBean.LearningStatus.Learning.key);
                        EventBus.getDefault().register(this, "SendResult", ElnSendResultHtmlEvent.class);
                        return;
                    }
                }
            } else {

                String path = "file:///" + toUrl;

                if (!((Object) this instanceof WebView)) {
                    super.loadUrl(path);
                } else {
                    WebviewInstrumentation.loadUrl((WebView) (Object) this, path);
                }

            }
        } else {

            String path = "file:///" + toUrl;

            if (!((Object) this instanceof WebView)) {
                super.loadUrl(path);
            } else {
                WebviewInstrumentation.loadUrl((WebView) (Object) this, path);
            }
        }
        // Reached by every load path except the early return above. Each path therefore subscribes
        // to result events once.
        EventBus.getDefault().register(this, "SendResult", ElnSendResultHtmlEvent.class);

        LogUtil.v(TAG, "start:onCreate");
    }

    public void setWebViewSettings(CordovaWebView appView) {

        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setDomStorageEnabled(true);
        appView.getSettings().setAllowFileAccess(true);
        appView.setVisibility(View.VISIBLE);
        appView.setWebViewClient(new ElnTelleniaWebViewClient(ElnWebViewActivity.this, this.appView, listner != null ? listner : null));
    }

    /**
     * 初始化标题
     */
    private void initTitleView() {
        // The header is added only when the "showtitle" extra is true. It is inserted at index 0
        // of root, above the web view, and a missing title becomes an empty string.
        title = getIntent().getStringExtra("title");
        boolean isShowTitle = getIntent().getBooleanExtra("showtitle", false);
        if (isShowTitle) {
            if (title == null)
                title = "";
            titleView = this.getLayoutInflater().inflate(R.layout.common_title, null);
            titleTv = (TextView) titleView.findViewById(R.id.web_title);
            titleView.findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This goes through the overridden finish(), so the back arrow is also ignored
                    // while isFinsh is false.
                    ElnWebViewActivity.this.finish();
                }
            });
            root.addView(titleView, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logging is triggered only when the app has left the foreground, not when this screen is
        // covered by another of its own screens.
        if (!isAppOnForeground()) {
            ElnUpLoadLogUtil.getInstance().KillProcessRecord(this);
        }
    }

    /**
     * Returns true only if a running process with this package's name has foreground importance. A
     * null process list counts as background.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts imei, userId, courseId and the state to the server, so ElnApplication.userBean must be
     * non-null here. Network failures are ignored.
     */
    private void reportLearnState(final String courseId, final int learnState) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
        params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
        params.addBodyParameter("courseId", courseId);
        params.addBodyParameter("actionType", "" + learnState);

        http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_COURSE_TO_LEARNED, params, new ElnConnectRequsetCallBack(this, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    if (null != result) {
                        if (result.optBoolean("success")) {

                            // A successful Learning report immediately sends a second request with
                            // Learned, so one call makes two requests. Only the Learned reply runs
                            // the completion steps below.
                            if (learnState == ElnCourseBean.LearningStatus.Learning.key) {
                                reportLearnState(courseId, ElnCourseBean.LearningStatus.Learned.key);
                            } else {
                                actionType = "2";
                                // The event is delivered to this activity's own SendResult, which
                                // refreshes the studied state on the page.
                                EventBus.getDefault().post(new ElnSendResultHtmlEvent(courseId, "refreshStudied"));
                                JSONArray returnObj = result.getJSONArray("returnObject");
                                // This reads element 1, so returnObject needs at least two
                                // entries. With fewer, a JSONException is caught and the flag
                                // updates and prompt that follow are skipped.
                                learnFinishScrollStr = returnObj.getJSONObject(1).getString("returnText");
                                SharedPreferencesUtil.getInstance(ElnWebViewActivity.this).saveFirstPlay("isFirst", false);
                                SharedPreferencesUtil.getInstance(ElnWebViewActivity.this).saveCourseNoWorkLearn(courseId, false);
                                showDilog(learnFinishScrollStr);
                                Log.e("解析得出的result>>", learnFinishScrollStr);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        }));
    }

    /**
     * The type checks are independent, not else-if. An "updateDownload" event with state 5
     * therefore sends two calls, one for 'course_details' and one for 'search'. The index is
     * placed inside a single-quoted JavaScript string.
     */
    public void SendResult(ElnSendResultHtmlEvent result) {
        LogUtil.v(TAG, "start:SendResult-->" + result.getType());
        if (result.getType().equals("refreshStudied")) {

            appView.sendJavascript("updatePage('course_details','refreshStudied','" + result.getIndex() + "')");
        }

        if (result.getType().equals("AssessView")) {

            appView.sendJavascript("AssessView()");
        }

        if (appView != null && result.getType().equals("updateDownload") && result.getState() == 5) {
            appView.sendJavascript("updatePage('course_details', 'updateDownload', {'courseId':'" + result.getIndex() + "','status':" + result.getState() + "})");
        }

        if (result.getType().equals("updateFavorite")) {
            appView.sendJavascript("updatePage('', 'updateFavorite', {'courseId':'" + result.getIndex() + "','isFavorite':" + result.getFavorite() + "})");
        }

        if (result.getType().equals("updateDownload")) {
            appView.sendJavascript("updatePage('search', 'updateDownload', {'courseId':'" + result.getIndex() + "','status':" + result.getState() + "})");
        }

        if (result.getType().equals("refreshCourseListScore")) {
            appView.sendJavascript("updatePage('', 'updateScore ', {'courseId':'" + result.getIndex() + "','status':'" + result.getScore() + "'})");
        }
        LogUtil.v(TAG, "stop:SendResult");
    }

    /**
     * Only "download" events are forwarded. For example, index "42", size 1024, process 50 and
     * state 1 give
     * updatePage('course_details','updateDownload',{'courseId':'42','fileSize':1024,'process':50,'status':'1'}).
     */
    public void SendDownHtml(ElnSendDownLoadHtmlEvent result) {

        LogUtil.d(TAG, "sendDown");

        if (result.getType().equals("download")) {
            if (appView != null) {
                LogUtil.d(TAG, "sendDown:download");
                appView.sendJavascript("updatePage('course_details','updateDownload',{'courseId':'" + result.getIndex() + "','fileSize':" + result.getFileSize() + "" + ",'process':" + result.getProcess() + ",'status':'" + result.getState() + "'})");
            }
        }

    }

    // 弹出积分提示框
    private void showDilog(String tip) {
        // Unlike showDialog, an empty tip still shows a prompt with a fixed congratulation text,
        // and the evaluate button calls AssessView() on the page directly.
        final ElnMaterialDialog dialog = new ElnMaterialDialog(ElnWebViewActivity.this);
        dialog.setTitle("");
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
                    appView.sendJavascript("AssessView()");
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("webView>>onDestroy", "销毁");

        // The progress dialog is a static shared field, so one left open by this screen is closed
        // here.
        if (ElnPromptManagerDialog.progressDialog != null && ElnPromptManagerDialog.progressDialog.isShowing()) {
            ElnPromptManagerDialog.stopProgressDialog();
        }

        // Each cleanup step has its own try block, so a failure in one does not stop the receiver
        // and web view teardown that follow.
        try {
            EventBus.getDefault().unregister(this);
            ElnOtherutil.deleteDir(ElnOtherutil.SDPATH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (audioAndVidio != null) {
            try {
                unregisterReceiver(audioAndVidio);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }

        try {
            appView.clearFormData();
            appView.clearHistory();
            appView.clearMatches();
            appView.clearView();
            // appView is detached from root before destroy() and then set to null; the handlers
            // that test appView for null rely on this.
            root.removeView(appView);
            appView.destroy();
            appView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back always routes through finish(), so presses within 800 ms of resuming are ignored.
        // Returning false means the key event is not reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void finish() {
        if (isFinsh) {
            // Every exit path goes through this gate, including the title's back arrow, the back
            // key and onCreate's early finish.
            super.endActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Events for "qa_list" are ignored. For example, updatepage "home" and refreshPage "all" run
     * updatePage('home', 'all') after 500 ms. new Handler() binds to the calling thread's Looper,
     * so the event must be posted on a thread that has one.
     */
    public void sendRefresh(final ElnRefreshPageEvent event) {
        if (!"qa_list".equals(event.getUpdatepage())) {
            if (appView != null) {
                LogUtil.d(TAG, "sendRefresh--->>updatepage: " + event.getUpdatepage() + "  refreshPage:  " + event.getRefreshPage());
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        appView.sendJavascript("updatePage('" + event.getUpdatepage() + "', '" + event.getRefreshPage() + "')");
                    }
                };
                handler.postDelayed(runnable, 500);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // 延时开启返回键
                isFinsh = true;
            }
        };
        // The back key stays disabled for 800 ms after each resume.
        handler.postDelayed(runnable, 800);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFinsh = false;
    }

    /**
     * Reads the message and course id extras and passes them to showDialog; a broadcast without a
     * message shows nothing.
     */
    class AudioAndVidio extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String showMessag = intent.getStringExtra(AUDIO_AND_VIDIO_DIALOG);
            String courseId = intent.getStringExtra(AUDIO_AND_VIDIO_COURSEID);
            showDialog(showMessag, courseId);

        }
    }

}
