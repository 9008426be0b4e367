/*
 * Hosts a Cordova web view showing the course page of a web app stored under
 * ElnUrl.SDCARD_APP_PATH, and pushes state changes into it as JavaScript updatePage calls.
 * EventBus events, registered in onCreate and removed in onDestroy, drive three entry points.
 * SendHtml asks the page for its category id. SendResult forwards category, studied, download,
 * favorite and refresh updates. SendRefresh routes image changes through an AsyncTask into a
 * Handler. The page calls back through the "control" bridge, which reposts the value as a
 * GetCourseIdEvent, and the fragment serves as the CordovaInterface that plugins use for activity
 * results.
 */
package com.tellenia.eln.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.JsonObject;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.event.GetCourseIdEvent;
import com.tellenia.eln.event.SendHtmlEvent;
import com.tellenia.eln.event.SendRefreshHtmlEvent;
import com.tellenia.eln.event.SendResultHtmlEvent;
import com.tellenia.eln.utils.ElnUrl;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

@Instrumented
public class LearnFragment extends Fragment implements CordovaInterface {
    private static final String TAG = LearnFragment.class.getSimpleName();

    /**
     * Built once by initNotify in onCreate; each showNotify call overwrites its title, text and
     * ticker before building, so every notification reuses the other settings made there.
     */
    NotificationCompat.Builder mBuilder;
    /**
     * Assigned in onCreateView and stays null before that; every event handler below sends its
     * script through it.
     */
    public CordovaWebView webView = null;
    public NotificationManager mNotificationManager;

    /**
     * Optional tab for the first page load; onCreateView clears it after use, so a recreated view
     * opens the plain course URL.
     */
    private LearnStatus status;

    public LearnFragment() {
    }

    public LearnFragment(LearnStatus status) {
        this.status = status;
    }

    /**
     * Category id from the latest updateCategory result, kept in a field because the delayed
     * runnable reads it 800 ms later.
     */
    String index = null;
    /**
     * Set when a category update reaches the page; closeStudyClassify consumes it once to skip its
     * refresh.
     */
    boolean isSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNotify();
        // Each registration names the subscriber method for one event class, so renaming SendHtml,
        // SendResult or SendRefresh stops that event from arriving.
        EventBus.getDefault().register(this, "SendHtml", SendHtmlEvent.class);
        EventBus.getDefault().register(this, "SendResult", SendResultHtmlEvent.class);
        EventBus.getDefault().register(this, "SendRefresh", SendRefreshHtmlEvent.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 通过cloneContext实例化一个插件子context，以便在fragment中使cordova插件起作用
        // Otherwise the onActivityResult don't work on slave
        // fragment(Camera
        // etc...)
        inflater = inflater.cloneInContext(new CordovaContext(getActivity(),
                this));

        // The inflater was cloned with a CordovaContext, so the CordovaWebView inflated here
        // routes plugin calls through this fragment.
        View view = inflater.inflate(R.layout.webview, container, false);
        webView = (CordovaWebView) view.findViewById(R.id.cordovaWebView);
        Config.init(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page script reaches JsInteration.onSumResult as control.onSumResult.
        webView.addJavascriptInterface(new JsInteration(), "control");
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new TelleniaWebViewClient(this, webView));
        // 挂载代理
        Proxy.supportWebview(getAssocActivity());

        // Without a status the default course route loads; with LEARNED, whose key is 2, the URL
        // ends in "index.html#/course?tab=2".
        if (status == null) {
            webView.loadUrl("file:///" + ElnUrl.SDCARD_APP_PATH + "index.html#/course");
        } else {
            webView.loadUrl("file:///" + ElnUrl.SDCARD_APP_PATH + "index.html#/course?tab=" + status.key);
            status = null;
        }
        // Sizes the web view to the full display in pixels, read from the activity's window
        // manager.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        webView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
                screenHeight));
        return view;
    }

    /**
     * Hands the image-refresh event to a fresh ImagAsync, which passes it to handler; AsyncTask
     * instances run only once, hence a new one per event.
     */
    public void SendRefresh(SendRefreshHtmlEvent event) {
        ImagAsync imagAsync = new ImagAsync();
        imagAsync.execute(event);
    }

    /**
     * 关闭学习分类窗口
     */
    public void closeStudyClassify() {
        // Uses the same 800 ms delay as the updateCategory runnable on the same thread's Looper.
        // If a category was picked first, that runnable runs earlier and sets isSelect, and this
        // one only resets the flag. Otherwise the course list is refreshed. new Handler() needs a
        // Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isSelect) {
                    String jsRefresh = "updatePage('course_list','refreshPage')";
                    webView.sendJavascript(jsRefresh);
                } else {
                    isSelect = false;
                }
            }
        }, 800);

    }

    /**
     * 首页的几个点击类型跳转
     */
    public void openLearList(LearnStatus status) {
        // The key goes in as a quoted string, e.g. NOLEARN gives
        // "updatePage('course_list','jumping','1')".
        String jsRefresh = "updatePage('course_list','jumping','" + status.key
                + "')";
        webView.sendJavascript(jsRefresh);
    }

    /**
     * Picks the script by event type; the types are distinct strings, so at most one branch runs,
     * and the type must not be null.
     */
    public void SendResult(SendResultHtmlEvent event) {

        LogUtil.v(TAG, "sendRusult:" + event.getType());
        if (event.getType().equals("updateCategory")) {// 选择分类
            LogUtil.i(TAG, "resultid = " + event.getIndex());
            // A second updateCategory within 800 ms overwrites this field, so both pending
            // runnables then send the later id.
            index = event.getIndex();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isSelect = true;
                    String updateCategory = "updatePage('course_list','updateCategory','"
                            + index + "')";
                    webView.sendJavascript(updateCategory);
                }
            }, 800);
        }
        if (event.getType().equals("refreshStudied")) {
            String jsRefresh = "updatePage('course_list','refreshStudied','"
                    + event.getIndex() + "')";
            webView.sendJavascript(jsRefresh);
        }
        if (event.getType().equals("updateDownload") && webView != null) {// 下载状态
            // For index "12" and state 1 this sends updatePage('course_list', 'updateDownload',
            // {'courseId':'12','status':1}), with the status unquoted.
            String jsString = "updatePage('course_list', 'updateDownload', {'courseId':'"
                    + event.getIndex()
                    + "','status':"
                    + event.getState()
                    + "})";
            webView.sendJavascript(jsString);

            // Every state reuses notification id 0 and cancels it right after posting, so each new
            // state replaces the last and none stays visible.
            if (event.getState() == CourseBean.Status.Downloading.status) {
                showNotify(0, "课程开始下载");
                clearNotify(0);
                LogUtil.v(TAG, "课程开始下载");
            } else if (event.getState() == CourseBean.Status.Pause.status) {
                LogUtil.v(TAG, "课程暂停下载");
                showNotify(0, "课程暂停下载");
                clearNotify(0);
            } else if (event.getState() == CourseBean.Status.Success.status) {
                LogUtil.v(TAG, "课程成功下载");
                showNotify(0, "课程成功下载");
                clearNotify(0);
            } else if (event.getState() == CourseBean.Status.Failed.status) {
                LogUtil.v(TAG, "课程下载失败");
                showNotify(0, "课程下载失败");
                clearNotify(0);
            }

        }
        if (event.getType().equals("updateFavorite")) {// 收藏状态
            String jsString = "updatePage('course_list', 'updateFavorite', {'courseId':'"
                    + event.getIndex()
                    + "','isFavorite':"
                    + event.getFavorite() + "})";

            webView.sendJavascript(jsString);
        }
        // Progress call: fileSize and process are unquoted numbers while status is quoted, unlike
        // the updateDownload branch.
        if (event.getType().equals("download") && webView != null) {// 下载
            LogUtil.d(TAG, "sendDown:download");
            String jsDownString = "updatePage('download','ing',{'courseId':'"
                    + event.getIndex() + "','fileSize':" + event.getFileSize()
                    + ",'process':" + event.getProcess() + ",'status':'"
                    + event.getState() + "'})";
            webView.sendJavascript(jsDownString);
        }
        if (event.getType().equals("refreshPage")) {// 刷新页面
            String jsDownString = "updatePage('course_list', 'refreshPage')";
            webView.sendJavascript(jsDownString);
        }
    }

    /**
     * Created during field initialisation, so it binds to the Looper of the thread that constructs
     * the fragment.
     */
    final android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // 更改图片
                    SendRefreshHtmlEvent eventRefresh = (SendRefreshHtmlEvent) msg.obj;
                    if (eventRefresh != null) {
                        JsonObject json = new JsonObject();
                        json.addProperty("courseId", eventRefresh.getCourseId());
                        json.addProperty("imageFileName", eventRefresh.getImageFileName());
                        // Gson serialises the two properties with proper quoting and escaping,
                        // e.g. updatePage('course_list',
                        // 'refreshImage',{"courseId":...,"imageFileName":"a.png"}).
                        String jsString = String.format("updatePage('course_list', 'refreshImage',%s)", json.toString());
                        webView.sendJavascript(jsString);
                    }
                    break;
            }
        }

    };

    /**
     * Runs the page's getCategoryId function through a javascript: URL. WebView instances go
     * through WebviewInstrumentation.loadUrl, other CordovaWebView types through their own
     * loadUrl.
     */
    public void SendHtml(SendHtmlEvent event) {

        String jsUrl = "javascript:getCategoryId()";
        if (!(webView instanceof WebView)) {
            webView.loadUrl(jsUrl);
        } else {
            WebviewInstrumentation.loadUrl((WebView) webView, jsUrl);
        }
    }

    /**
     * No plugin message is handled here; callers always get null.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    // Plugin to call when activity result is received
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Saved into activityResultKeepRunning and set false by startActivityForResult whenever a
     * plugin waits for a result.
     */
    protected boolean keepRunning = true;
    protected boolean activityResultKeepRunning;

    /**
     * Cached pool handed to plugins through getThreadPool, and also through CordovaContext.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the three registrations in onCreate so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    /**
     * Records the waiting plugin before launching. The launch goes through
     * Fragment.startActivityForResult, so the result returns to this fragment's onActivityResult,
     * not only to the activity.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
                                       int requestCode) {
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;
        if (command != null) {
            this.keepRunning = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The callback is not cleared after delivery, so later results also go to this plugin
        // until another one replaces it.
        CordovaPlugin callback = this.activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    // Fragment's own final getActivity() serves CordovaInterface; this names the same activity.
    public Activity getAssocActivity() {
        return getActivity();
    }

    /**
     * Base context for the cloned inflater. Every CordovaInterface call is passed to the wrapped
     * fragment, so getActivity here returns the fragment's activity.
     */
    private class CordovaContext extends ContextWrapper implements
            CordovaInterface {

        CordovaInterface cordova;

        public CordovaContext(Context base, CordovaInterface cordova) {
            super(base);
            this.cordova = cordova;
        }

        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent,
                                           int requestCode) {
            cordova.startActivityForResult(command, intent, requestCode);
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            cordova.setActivityResultCallback(plugin);
        }

        @Override
        public Activity getActivity() {
            return cordova.getActivity();
        }

        @Override
        public Object onMessage(String id, Object data) {
            return cordova.onMessage(id, data);
        }

        @Override
        public ExecutorService getThreadPool() {
            return cordova.getThreadPool();
        }
    }

    /**
     * Carries one SendRefreshHtmlEvent into handler; the Boolean result is always null and unused.
     */
    class ImagAsync extends AsyncTask<SendRefreshHtmlEvent, Void, Boolean> {

        @Override
        protected Boolean doInBackground(SendRefreshHtmlEvent... params) {

            // Calls handler.handleMessage directly with what 0 and the event as obj, the only case
            // handleMessage acts on.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = params[0];
            handler.handleMessage(msg);
            return null;
        }

    }

    /**
     * Each key is the tab value placed in the course URL and in the jumping call of openLearList.
     */
    public enum LearnStatus {
        ALL(0),

        NOLEARN(1),

        LEARNED(2),

        collection(3);

        /**
         * Linear search over the four constants; an unknown key falls back to ALL, e.g. match(7)
         * returns ALL.
         */
        public static LearnStatus match(int key) {
            for (LearnStatus status : values()) {
                if (status.key == key) {
                    return status;
                }
            }
            return ALL;
        }

        LearnStatus(int key) {
            this.key = key;
        }

        int key;
    }

    /**
     * 初始化通知
     */
    private void initNotify() {
        // Needs an attached activity for the system service and builder, which is why onCreate
        // calls it.
        mNotificationManager = (NotificationManager) getAssocActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(getAssocActivity());
        mBuilder.setContentTitle("测试标题")
                .setContentText("测试内容")
                .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
                .setTicker("测试通知来啦")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.notify_icon);
    }

    /**
     * Wraps an empty Intent with request code 1 and the caller's flags as the notification content
     * intent.
     */
    public PendingIntent getDefalutIntent(int flags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getAssocActivity(), 1, new Intent(), flags);
        return pendingIntent;
    }

    // 显示NotifyMessage
    public void showNotify(int notifyId, String record) {
        // Posting with an id already shown replaces that notification, not adding a second one.
        mBuilder.setContentTitle(record).setContentText(record)
                .setTicker(record);
        mNotificationManager.notify(notifyId, mBuilder.build());
    }

    // 清除所有NotifyMessage
    public void clearAllNotify() {
        // Cancels every notification this app has posted, not only the download ones.
        mNotificationManager.cancelAll();
    }

    // 清除选中的NotifyMessage
    public void clearNotify(int notifyId) {
        mNotificationManager.cancel(notifyId);
    }

    public class JsInteration {

        @JavascriptInterface
        public void onSumResult(String result) {
            LogUtil.i(TAG, "onSumResult result=" + result);
            // Reposts the page's reply as a GetCourseIdEvent for other subscribers; result is
            // passed through unparsed.
            EventBus.getDefault().post(new GetCourseIdEvent(result));
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under TAG with both analytics services; onPause ends it with the
        // same tag, so the two calls must stay paired.
        MobclickAgent.onPageStart(TAG);
        StatService.onPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        StatService.onPageEnd(getActivity(), TAG);
    }
}
