/*
 * Runs the main screen after login: a sliding-menu activity with a left profile drawer, a right
 * course-category drawer and four bottom tabs (information, learn, ask, download) whose fragments
 * are created on first use and then shown or hidden in one container. Views, fragments and flags
 * are kept in one holder object, with a few static fields (mContext, type, the per-user preference
 * keys) for other classes to read. onCreate needs a logged-in user in ElnApplication.userBean,
 * then builds the menus, views and listeners, syncs reminders and registers a receiver that routes
 * app actions to tabs and pauses or resumes course downloads on network changes. It also runs
 * ShareSDK sharing and reports share points, and unzips finished H5 course packages off the main
 * thread when EventBus delivers a success event. finish() only acts while holder.isFinish is true,
 * a flag that onPause sets and onResume clears.
 */
package com.tellenia.eln.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.ServiceStopTool;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.bean.ElnUserBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.event.ElnSendHtmlEvent;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.fragment.ElnAskFragment;
import com.tellenia.eln.fragment.ElnDownloadFragment;
import com.tellenia.eln.fragment.ElnInformationFragment;
import com.tellenia.eln.fragment.ElnLearnFragment;
import com.tellenia.eln.fragment.ElnLeftFragment;
import com.tellenia.eln.fragment.ElnRightFragment;
import com.tellenia.eln.interfaces.ElnDownLoadContinueListener;
import com.tellenia.eln.popupwindow.ElnNetWorkPopupWindow;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnScheduleAlarmManager;
import com.tellenia.eln.utils.ElnSettingsManager;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.ElnZipUtils;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.tellenia.eln.widget.ElnCircleImageView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.brinetec.onekeyshare.OnekeyShare;
import com.brinetec.onekeyshare.ShareContentCustomizeCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity serves as its own click listener (top bar views), RadioGroup listener (bottom tabs)
 * and download-continue listener (network popup), so these callbacks all arrive here and share the
 * holder state.
 */
public class ElnMainHomeActivity extends SlidingFragmentActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, ElnDownLoadContinueListener {
    private static final String TAG = ElnMainHomeActivity.class
            .getSimpleName();

    /**
     * Intent extra flag; when true, onCreate resets the isRecordRegisterTime preference and
     * records a registration event, so it should only be set by the login screen.
     */
    public static final String IS_CLICK_LOGING = "is_click_loging";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    /**
     * Static so other classes can test visibility without a reference; set true in onResume and
     * false in onPause, and never touched anywhere else.
     */
    public static boolean isForeground = false;

    /**
     * Static reference to the live instance, assigned in onCreate only when a user is present and
     * cleared in onDestroy, so it is null before a successful onCreate and after destruction; the
     * log-upload calls and HTTP callbacks use it as their Context.
     */
    public static ElnMainHomeActivity mContext;
    /**
     * Last value of the "tpye" extra from a ChangeDeleteButtonAction broadcast; "0" or empty hides
     * the delete button on the download tab, and the value is appended to the delete page URL.
     */
    public static String type;
    /**
     * Per-user preference key built in onCreate as userId + "first_open_apk", e.g. user "u42"
     * gives "u42first_open_apk"; null until then, so it must not be read before onCreate has run.
     */
    public static String FIRST_OPEN_APK = null;
    /**
     * Per-user preference key userId + "wifi" holding the auto-download-on-wifi choice; showDialog
     * writes it and resumeDownloadsOnWifi reads it, defaulting to false.
     */
    public static String SETTING_WIFI = null;
    /**
     * Asset name copied into CACHE_FILE_PATH on first start so showShare can pass a real local
     * file as the share image.
     */
    private String iconName = "appicon.png";
    /**
     * Holds every view, fragment and flag this screen uses; it is created at the start of
     * onCreate, before any early exit, because onResume, onPause and onDestroy dereference it.
     */
    private MainHomeActivityHoler holder = null;

    long exitTime = 0;

    // 活动被显示到前台的时候执行该方法
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        isForeground = true;
        // With isFinish false, finish() does nothing while this screen is in front; onPause sets
        // it back to true.
        holder.isFinish = false;
        // Paired with the onPause call below, so the tool is told about each foreground/background
        // switch of this screen.
        ServiceStopTool.getInstance(this).onResume(this);
    }

    // 活动进入后台的时候执行该方法
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        isForeground = false;
        // Re-arms finish(): once paused, a finish() call really closes the activity and stops all
        // downloads.
        holder.isFinish = true;
        ServiceStopTool.getInstance(this).onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
        // 如果程序在后台运行就记录退出信息
        if (!isAppOnForeground()) {
            LogUtil.d(TAG, "程序在后台运行---（后）");
            ElnUpLoadLogUtil.getInstance().KillProcessRecord(mContext);
        } else {
            LogUtil.d(TAG, "程序在前台运行---（前）");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart");
    }

    /**
     * 在activity将要被销毁的时候保存需要保存的数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSaveInstanceState");
        // The user bean is saved under "UserBean" so that onRestoreInstanceState can put it back
        // into ElnApplication after the system has killed and recreated the process.
        ElnUserBean user = ElnApplication.userBean;
        outState.putSerializable("UserBean", user);
    }

    /**
     * 当Activity被系统回收后重新显示时回调此方法，恢复用户信息。
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.d(TAG, "onRestoreInstanceState");
        // Restores only when the global user is missing or has an empty id, so a live session is
        // never overwritten by older saved state.
        if (ElnApplication.userBean == null
                || TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
            ElnApplication.userBean = (ElnUserBean) savedInstanceState
                    .get("UserBean");
            LogUtil.d(TAG, "onRestoreInstanceState--->userBean"
                    + ElnApplication.userBean + "  userId: "
                    + ElnApplication.userBean.getUserId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here because showShare, reachable from the share button, needs
        // it already set up.
        ShareSDK.initSDK(this);
        LogUtil.d(TAG, "onCreate");

        // Created before the user check so that the lifecycle methods still find a holder when the
        // activity finishes right away.
        holder = new MainHomeActivityHoler();
        holder.mContext = this;

        // 注册订阅者，接收SendResult事件
        EventBus.getDefault().register(this, "SendResult",
                ElnSendResultHtmlEvent.class);

        // 用户ID为空时结束程序
        if (ElnApplication.userBean == null
                || TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
            // Without a logged-in user: when recreated from saved state the whole process is
            // killed; otherwise isFinish is set true first, because finish() ignores calls while
            // the flag is false.
            if (savedInstanceState != null) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                holder.isFinish = true;
                this.finish();
            }
        } else {
            // Main-thread handler used for the delayed tab preload and for enabling the tabs one
            // second after the information fragment is added.
            holder.mHandler = new Handler();

            holder.fragmentManager = getSupportFragmentManager();
            // Set only in this branch, so mContext stays null when there is no logged-in user.
            mContext = this;

            // 记录当前日志信息（文本文件）上传服务器
            ElnUpLoadLogUtil.getInstance().upLoadLog(this);

            // 判断当前从登录界面进来，这记录注册事件
            if (getIntent().getBooleanExtra(IS_CLICK_LOGING, false)) {
                // Coming from the login screen, the isRecordRegisterTime preference is reset and
                // an event of type "1" is written with the same timestamp as its start and end
                // time.
                ElnSharePreferenceUtils.setPrefBoolean(mContext,"isRecordRegisterTime", false);
                // 记录注册事件
                long time = System.currentTimeMillis();
                ElnUpLoadLogUtil.getInstance().setFileToPath("1", "", time,time);
            }

            // Must run before any content view is set, and initSlidingMenu below calls
            // setContentView, so this line cannot move after it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Registers this activity with the application's activity stack; onDestroy removes it
            // again through ElnApplication.removeActivity.
            ElnApplication.activityManager.pushActivity(this);
            EventBus.getDefault().post(new ElnSendHtmlEvent());
            // The left fragment must exist before initSlidingMenu, which gives it the MenuFragment
            // callback and commits it into left_frame.
            holder.leftFragment = new ElnLeftFragment();
            initSlidingMenu(savedInstanceState);
            // initView finds views in the layout that initSlidingMenu has just set, so the two
            // calls must stay in this order.
            initView();
            initListener();
            requestSyncRemine();// 同步云端信息
            // Registered after initView because the receiver reads holder views and tab buttons.
            registerBroadCast();
            // Both keys include the user id, so the wifi setting and the first-open flag are kept
            // separately for each account.
            SETTING_WIFI = ElnApplication.userBean.getUserId() + "wifi";
            FIRST_OPEN_APK = ElnApplication.userBean.getUserId()+ "first_open_apk";
            // Builds the non-wifi popup up front so the connectivity branch of the receiver always
            // finds holder.netWorkPopupWindow set.
            showDwonLoadIsNoWifiPopuWindow();
            // Until the user answers the dialog once (either button writes FIRST_OPEN_APK true) it
            // appears on every start.
            boolean isFirstOpenAPK = ElnSharePreferenceUtils.getPrefBoolean(
                    this, FIRST_OPEN_APK, false);
            if (!isFirstOpenAPK) {
                showDialog();
            }
            // A "tuisong" extra selects the Learn tab at once; the delayed runnable below clicks
            // it again after the information preload.
            if (getIntent().getBooleanExtra("tuisong", false)) {
                setTabSelection(MainHomeActivityHoler.SL_LEARN);
            }
            // 预加载资讯
            holder.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Preload at about 1 s: clicking Information creates its fragment, and
                    // setTabSelection enables all four tabs 1 s after that (about 2 s after
                    // start); with the "tuisong" extra the Learn tab is clicked right after, so it
                    // ends up selected.
                    holder.radioButton_Infromation.performClick();
                    if (getIntent().getBooleanExtra("tuisong", false)) {
                        holder.radioButton_Learn.performClick();
                    }
                }
            }, 1000);

            // The icon is copied only when missing, so later starts skip the asset copy.
            File dir = new File(ElnUrl.CACHE_FILE_PATH + iconName);
            if (!dir.exists()) {
                ElnOtherutil.CopyAssetsFile(this, iconName,
                        ElnUrl.CACHE_FILE_PATH + iconName);
            }
        }

    }

    // 注册广播
    private void registerBroadCast() {
        // One receiver handles both the app's own navigation actions and the system connectivity
        // action; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tellenia.eln.cube-page");
        filter.addAction("com.tellenia.eln.course");
        filter.addAction("com.tellenia.eln.qa");
        filter.addAction("com.tellenia.eln.flushjpg");
        filter.addAction("com.tellenia.eln.download");
        filter.addAction("ChangeDeleteButtonAction");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        holder.receiver = new MyBroadCast();
        registerReceiver(holder.receiver, filter);
    }

    /**
     * Each action is tested with its own if, and since the actions are different strings exactly
     * one branch runs per broadcast.
     */
    class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "MyBroadCast, actioin = " + intent.getAction());
            // Opens ElnTestJumpActivity with the broadcast's "url" extra passed on as "htmlurl".
            if (intent.getAction().equals("com.tellenia.eln.cube-page")) {
                String url = intent.getStringExtra("url");
                Intent it = new Intent();
                it.putExtra("htmlurl", url);
                it.setClass(ElnMainHomeActivity.this, ElnTestJumpActivity.class);
                startActivity(it);
            }

            if (intent.getAction().equals("com.tellenia.eln.course")) {
                // Reuses onNewIntent, whose action check matches this broadcast, to open the Learn
                // tab on its not-learned list.
                onNewIntent(intent);
            }
            if (intent.getAction().equals("com.tellenia.eln.qa")) {
                // performClick checks the radio button, so onCheckedChanged runs the same
                // tab-switch path as a user tap.
                holder.radioButton_Ask.performClick();
            }
            if (intent.getAction().equals("com.tellenia.eln.download")) {
                holder.radioButton_Download.performClick();
            }
            if (intent.getAction().equals("com.tellenia.eln.flushjpg")) {
                // Reloads the avatar from CACHE_FILE_PATH + userId + ".png"; if decoding returns
                // null the current image is kept.
                File imgFile = new File(ElnUrl.CACHE_FILE_PATH
                        + ElnApplication.userBean.getUserId() + ".png");
                Bitmap imageBitmap = null;
                imageBitmap = BitmapFactory.decodeFile(imgFile.toString());
                if (imageBitmap != null) {
                    holder.top_head_icon.setImageBitmap(imageBitmap);
                }
            }

            if (intent.getAction().equals("ChangeDeleteButtonAction")) {
                // The extra key is spelled "tpye" as sent; any value other than "0" shows the
                // delete text, "0" hides it.
                type = intent.getStringExtra("tpye");
                if (!type.equals("0")) {
                    holder.top_right_tv.setVisibility(View.VISIBLE);
                } else {
                    holder.top_right_tv.setVisibility(View.GONE);
                }
            }

            if (intent.getAction().equals(
                    "android.net.conn.CONNECTIVITY_CHANGE")) {
                // The active network is read fresh on every change; a null result or an
                // unavailable network goes to the no-network branch.
                holder.mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);    //获取系统的连接服务
                holder.netInfo = holder.mConnectivityManager
                        .getActiveNetworkInfo();    //获取网络的连接情况

                // With a working network the information fragment's web view is shown again, if
                // that fragment has been created.
                if (holder.netInfo != null && holder.netInfo.isAvailable()) {
                    if (holder.m_infoFragment != null) {
                        holder.m_infoFragment.setWebDisplay(true);
                    }
                    // On wifi, failed and not-started courses are resumed when auto-download is
                    // on; on any other network, courses in Downloading state are passed to
                    // stopOrCountiniuDownLoad, and one second later the popup asking whether to
                    // continue is centred over the tab bar.
                    if (holder.netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						LogUtil.d(TAG, "wifi网络");
                        resumeDownloadsOnWifi();
                    } else {
						switchDownloadsWithStatus(ElnCourseBean.Status.Downloading.status);
						//延时1秒显示非wifi网络提示
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								holder.netWorkPopupWindow
								.showViewCenter(holder.mRadioGroup);
								
							}
						}, 1000);
						

                    }

                    // After reconnecting, an open course image viewer whose images are not yet
                    // downloaded reloads its uris.
                    if (ElnCourseImageViewPagerActivity.courseImageViewPagerActivity != null && !ElnImageViewPagerActivity.isdownloaded) {
                        ElnCourseImageViewPagerActivity.courseImageViewPagerActivity.loadData(ElnCourseImageViewPagerActivity.uris);

                        LogUtil.d("mytag", "my test！");
                    }
                } else {
                    // Without a network the information web view is turned off and a short toast
                    // is shown.
                    if (holder.m_infoFragment != null) {
                        holder.m_infoFragment.setWebDisplay(false);
                    }
                    LogUtil.d(TAG, "无网络");
                    ElnOtherutil.showToast(ElnMainHomeActivity.this,
                            R.string.network_no, 800);
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null
                && "com.tellenia.eln.course".equals(intent.getAction())) {
            if (holder.selectFragment == MainHomeActivityHoler.SL_LEARN)
                holder.m_learnFragment.openLearList(ElnLearnFragment.LearnStatus.NOLEARN);
            else {
                holder.isNoLean = true;
                holder.radioButton_Learn.performClick();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "requestCode = " + requestCode + "; resultCode = "
                + resultCode);
    }

    /**
     * Caches the views in holder and disables all four tabs; they are enabled only after the
     * information fragment is added for the first time, so no tab can be tapped before then.
     */
    private void initView() {
        holder.topbar_search_textview = (TextView) findViewById(R.id.topbar_search_textview);
        holder.top_head_icon = (ElnCircleImageView) findViewById(R.id.topbar_img_left);
        holder.top_right_tv = (TextView) findViewById(R.id.topbar_text_right);
        holder.mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        holder.mRadioGroup.setOnCheckedChangeListener(this);
        File imgFile = new File(ElnUrl.CACHE_FILE_PATH
                + ElnApplication.userBean.getUserId() + ".png");
        Bitmap imageBitmap = null;
        // 如果头像资源文件不存在。就显示默认头像
        if (imgFile.exists()) {
            imageBitmap = BitmapFactory.decodeFile(imgFile.toString());
            holder.top_head_icon.setImageBitmap(imageBitmap);
        }
        holder.radioButton_Infromation = (RadioButton) findViewById(R.id.radioBtton_information);
        holder.radioButton_Learn = (RadioButton) findViewById(R.id.radioButton_learn);
        holder.radioButton_Ask = (RadioButton) findViewById(R.id.radioButton_ask);
        holder.radioButton_Download = (RadioButton) findViewById(R.id.radioButton_download);
        holder.radioButton_Infromation.setEnabled(false);
        holder.radioButton_Learn.setEnabled(false);
        holder.radioButton_Ask.setEnabled(false);
        holder.radioButton_Download.setEnabled(false);
    }

    // 点击事件监听
    private void initListener() {
        // All three views share onClick, which dispatches by view id.
        holder.top_head_icon.setOnClickListener(this);
        holder.top_right_tv.setOnClickListener(this);
        holder.topbar_search_textview.setOnClickListener(this);
    }

    // 初始化滑动菜单
    @SuppressWarnings("deprecation")
    private void initSlidingMenu(Bundle savedInstanceState) {
        // 设置左右两侧菜单
        getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        // 设置触摸屏幕的模式,这里设置为滑动边缘的时候才有效果
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        // Shadow and offset values come from dimension and drawable resources, so layout tuning
        // happens in resources rather than here.
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.eln_shadow);

        // 设置二级屏幕的剩余宽度
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置SlidingMenu滑动时的渐变程度
        getSlidingMenu().setFadeDegree(0f);

        // The same opened callback fires for both drawers; isSecondaryMenuShowing tells them
        // apart, and isOpenStudyClassify records which one opened for the closed listener below.
        // Opening the left drawer also refreshes the points shown there through setIntegral.
        getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {  //打开菜单监听事件
            @SuppressWarnings("deprecation")
            @Override
            public void onOpened() {
                LogUtil.d(TAG, "打开左侧滑菜单栏");
                if (getSlidingMenu().isSecondaryMenuShowing()) {
                    LogUtil.d(TAG, "打开右侧滑-课程类型");
                    holder.isOpenStudyClassify = true;
                    StatService.onEvent(holder.mContext, "openStudyClassify",
                            "打开课程类型");
                } else {
                    LogUtil.d(TAG, "打开左侧滑-个人中心");
                    holder.isOpenStudyClassify = false;
                    StatService
                            .onEvent(holder.mContext, "openProfile", "打开个人中心");
                    holder.leftFragment.setIntegral();
                }
            }
        });

        // Closing after the right drawer was opened closes the study classification in the Learn
        // fragment; this relies on m_learnFragment having been created.
        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                if (holder.isOpenStudyClassify)
                    holder.m_learnFragment.closeStudyClassify();
            }
        });
        // The main layout is set here, after the no-title request in onCreate and before
        // setBehindContentView, so the menu frames attach to the window that was just built.
        setContentView(R.layout.eln_activity_main2);

        // 设置左侧菜单布局
        setBehindContentView(R.layout.eln_left_frame);
        // The left fragment gets a MenuFragment callback so it can toggle the drawer shut itself.
        holder.leftFragment.hideMenu(new MenuFragment());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.left_frame, holder.leftFragment).commit();
        // 设置右端的滑块
        getSlidingMenu().setSecondaryMenu(R.layout.eln_right_frame);
        getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
        // The right fragment gets a RightMenuFragment callback for the same reason, and is
        // committed into right_frame, which setSecondaryMenu has just inflated.
        Fragment rightFragment = new ElnRightFragment();
        ((ElnRightFragment) rightFragment)
                .hideMenu(new RightMenuFragment());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.right_frame, rightFragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Every top bar click is recorded as user activity before it is dispatched.
        ElnUpLoadLogUtil.getInstance().RecordRegisterTime(mContext);
        switch (v.getId()) {
            case R.id.topbar_img_left:
                // 拉出滑动菜单
                getSlidingMenu().showMenu();
                break;
            case R.id.topbar_search_textview:
                // Search opens the local H5 app under SDCARD_APP_PATH in ElnWebViewActivity, at
                // its course search route.
                Intent intent_search = new Intent(this,
                        ElnWebViewActivity.class);
                intent_search
                        .putExtra(
                                "subStringUrl",
                                ElnUrl.SDCARD_APP_PATH
                                        + "index.html#/course/search");
                startActivity(intent_search);
                break;
            // The right text works as Share, Category, Ask or Delete depending on the selected
            // tab, matching the label set in onCheckedChanged; only one of the following ifs can
            // match.
            case R.id.topbar_text_right:
                // 分享
                if (holder.selectFragment == MainHomeActivityHoler.SL_INFOR) {
                    // 百度统计
                    StatService.onEvent(holder.mContext, "clickShare", "点击分享");
                    // Without a network a toast is shown and the break leaves the switch before
                    // the share panel opens.
                    if (!ElnCheckNetworkUtil.checkNetWork(this)) {
                        ElnOtherutil.showToast(this, R.string.network_no, 500);
                        break;
                    }
                    showShare();
                }
                // 在学习分类选择页面进去右侧滑动菜单，进行课程类型选择
                if (holder.selectFragment == MainHomeActivityHoler.SL_LEARN) {
                    getSlidingMenu().showSecondaryMenu();
                }
                // 进入提问页面
                if (holder.selectFragment == MainHomeActivityHoler.SL_ASK) {
                    // 百度统计
                    StatService.onEvent(holder.mContext, "clickAddQuestion",
                            "点击提问");
                    Intent intent_qa = new Intent(this, ElnWebViewActivity.class);
                    intent_qa
                            .putExtra(
                                    "subStringUrl",
                                    ElnUrl.SDCARD_APP_PATH
                                            + "index.html#/qa/issue?pageId=qa_list");
                    startActivity(intent_qa);
                }
                // 进入删除页面
                if (holder.selectFragment == MainHomeActivityHoler.SL_DOWNLOAD) {
                    // 百度统计
                    StatService.onEvent(holder.mContext, "clickDelect", "点击删除");
                    // The delete page receives the current type, e.g. type "2" gives
                    // "index.html#download/delete?type=2".
                    Intent intent = new Intent(this, ElnWebViewActivity.class);
                    intent.putExtra(
                            "subStringUrl",
                            ElnUrl.SDCARD_APP_PATH + "index.html#download/delete?type=" + type);
                    startActivity(intent);

                }
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 每次按下一个底部菜单项的时候记录下时间
        ElnUpLoadLogUtil.getInstance().RecordRegisterTime(mContext);
        if (checkedId == R.id.radioBtton_information) {
            StatService.onEvent(holder.mContext, "clickInformation", "点击资讯");
            setTabSelection(MainHomeActivityHoler.SL_INFOR);
            holder.top_right_tv.setText("分享");
            holder.top_right_tv.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.radioButton_learn) {
            StatService
                    .onEvent(holder.mContext, "clickCourseStudy", "点击学习");
            setTabSelection(MainHomeActivityHoler.SL_LEARN);
            holder.top_right_tv.setText("分类");
            holder.top_right_tv.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.radioButton_ask) {
            StatService.onEvent(holder.mContext, "clickQuestionAnswer", "点击问答");
            setTabSelection(MainHomeActivityHoler.SL_ASK);
            holder.top_right_tv.setText("提问");
            holder.top_right_tv.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.radioButton_download) {
            StatService.onEvent(holder.mContext, "clickDelect", "点击删除");
            setTabSelection(MainHomeActivityHoler.SL_DOWNLOAD);
            holder.top_right_tv.setText("删除");
            if (!TextUtils.isEmpty(type) && !type.equals("0")) {
                holder.top_right_tv.setVisibility(View.VISIBLE);
            } else {
                holder.top_right_tv.setVisibility(View.GONE);
            }
        }

    }

    // 设置第page个tab选中
    @SuppressWarnings("deprecation")
    public void setTabSelection(int page) {
        LogUtils.d("start");
        clearSelection();
        FragmentTransaction transaction = holder.fragmentManager
                .beginTransaction();
        hideFragments(transaction);
        switch (page) {
            case MainHomeActivityHoler.SL_INFOR:
                LogUtils.d("open-->SL_INFOR");
                getSlidingMenu().setMode(SlidingMenu.LEFT);
                holder.radioButton_Infromation
                        .setBackgroundColor(getResources().getColor(
                                R.color.bottom_tab_bg_press));
                // Only on the first creation of the information fragment are the four tabs
                // enabled, 1 s later, undoing the disabling in initView.
                if (holder.m_infoFragment == null) {
                    holder.m_infoFragment = new ElnInformationFragment();
                    transaction.add(R.id.main_fragment, holder.m_infoFragment);
                    holder.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.radioButton_Infromation.setEnabled(true);
                            holder.radioButton_Learn.setEnabled(true);
                            holder.radioButton_Ask.setEnabled(true);
                            holder.radioButton_Download.setEnabled(true);
                        }
                    }, 1000);

                } else
                    transaction.show(holder.m_infoFragment);
                holder.selectFragment = MainHomeActivityHoler.SL_INFOR;
                break;
            case MainHomeActivityHoler.SL_LEARN:
                LogUtils.d("open-->SL_LEARN");
                getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
                holder.radioButton_Learn
                        .setBackgroundColor(getResources().getColor(
                                R.color.bottom_tab_bg_press));
                if (holder.m_learnFragment == null) {
                    // isNoLean chooses the NOLEARN constructor on first creation or openLearList
                    // on a later show, and is cleared in both cases so the next plain tap opens
                    // the default list.
                    if (holder.isNoLean) {
                        holder.m_learnFragment = new ElnLearnFragment(
                                ElnLearnFragment.LearnStatus.NOLEARN);
                        holder.isNoLean = false;
                    } else
                        holder.m_learnFragment = new ElnLearnFragment();
                    transaction.add(R.id.main_fragment, holder.m_learnFragment);
                } else {
                    transaction.show(holder.m_learnFragment);
                    if (holder.isNoLean) {
                        holder.m_learnFragment
                                .openLearList(ElnLearnFragment.LearnStatus.NOLEARN);
                        holder.isNoLean = false;
                    }
                }
                holder.selectFragment = MainHomeActivityHoler.SL_LEARN;
                break;
            case MainHomeActivityHoler.SL_ASK:
                LogUtils.d("open-->SL_ASK");
                getSlidingMenu().setMode(SlidingMenu.LEFT);
                holder.radioButton_Ask.setBackgroundColor(getResources()
                        .getColor(R.color.bottom_tab_bg_press));
                if (holder.m_askFragment == null) {
                    holder.m_askFragment = new ElnAskFragment();
                    transaction.add(R.id.main_fragment, holder.m_askFragment);
                } else
                    transaction.show(holder.m_askFragment);
                holder.selectFragment = MainHomeActivityHoler.SL_ASK;
                break;
            case MainHomeActivityHoler.SL_DOWNLOAD:
                LogUtils.d("open-->SL_DOWNLOAD");
                getSlidingMenu().setMode(SlidingMenu.LEFT);
                holder.radioButton_Download
                        .setBackgroundColor(getResources().getColor(
                                R.color.bottom_tab_bg_press));
                if (holder.m_downloadFragment == null) {
                    holder.m_downloadFragment = new ElnDownloadFragment();
                    transaction.add(R.id.main_fragment,
                            holder.m_downloadFragment);
                } else
                    transaction.show(holder.m_downloadFragment);
                holder.selectFragment = MainHomeActivityHoler.SL_DOWNLOAD;
                break;
            default:
                break;
        }
        // A page value matching no case still commits, leaving every fragment hidden and all tabs
        // unhighlighted.
        transaction.commitAllowingStateLoss();
        LogUtils.e("stop");

    }

    // 重置底部菜单按钮的背景色
    private void clearSelection() {
        // Resets all four tabs to the normal colour; setTabSelection then paints only the chosen
        // tab with the pressed colour.
        holder.radioButton_Infromation.setBackgroundColor(getResources()
                .getColor(R.color.bottom_tab_bg));
        holder.radioButton_Learn.setBackgroundColor(getResources().getColor(
                R.color.bottom_tab_bg));
        holder.radioButton_Ask.setBackgroundColor(getResources().getColor(
                R.color.bottom_tab_bg));
        holder.radioButton_Download.setBackgroundColor(getResources().getColor(
                R.color.bottom_tab_bg));
    }

    // 隐藏全部Fragment
    private void hideFragments(FragmentTransaction transaction) {
        // Fragments not created yet are null and skipped, so hiding is safe before all tabs have
        // been visited.
        if (holder.m_infoFragment != null)
            transaction.hide(holder.m_infoFragment);
        if (holder.m_learnFragment != null)
            transaction.hide(holder.m_learnFragment);
        if (holder.m_askFragment != null)
            transaction.hide(holder.m_askFragment);
        if (holder.m_downloadFragment != null)
            transaction.hide(holder.m_downloadFragment);
    }

    /**
     * Callback handed to the left fragment; toggle closes the drawer when it is open.
     */
    private class MenuFragment implements ElnLeftFragment.HideMenu {

        @Override
        public void callBackMenu() {
            getSlidingMenu().toggle();
        }

    }

    /**
     * Callback handed to the right fragment, likewise toggling the sliding menu.
     */
    private class RightMenuFragment implements ElnRightFragment.RightHideMenu {

        @Override
        public void callBackMenu() {
            getSlidingMenu().toggle();
        }
    }

    @Override
    public void onBackPressed() {
        // Needs two presses within 2000 ms: a press at t=10000 shows the toast and stores the
        // time; another at 11500 (1500 ms later) exits, one at 12500 (2500 ms later) only shows
        // the toast again.
        if (System.currentTimeMillis() - holder.mExitTime > 2000) {
            ElnOtherutil.showToast(this, "再按一次退出程序", 500);
            holder.mExitTime = System.currentTimeMillis();
        } else {
            // On exit every tracked activity that is not already finishing is finished, the close
            // flag is stored, notifications are cleared and the process ends.
            for (Activity activity : ElnApplication.currentActiviyList) {
                if (!activity.isFinishing())
                    activity.finish();
            }
            ElnSharePreferenceUtils.setPrefBoolean(this, "close_the_software", true);
            JPushInterface.clearAllNotifications(this);
            System.exit(0);
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static mContext; the receiver is null when onCreate took the no-user branch,
        // and unregisterReceiver is wrapped because it throws for a receiver that is not
        // registered.
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        mContext = null;
        Log.e("MainHomeActivity", "MainHomeActivity onDestroy");
        ElnApplication.removeActivity(this);
        if (holder.receiver != null) {
            try {
                unregisterReceiver(holder.receiver);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
        // 取消订阅者
        EventBus.getDefault().unregister(this);
        //将程序关闭的标记设置为true
        ElnSharePreferenceUtils.setPrefBoolean(this, "close_the_software", true);
        //关闭程序的时候清除通知栏
        JPushInterface.clearAllNotifications(this);
    }

    private void showShare() {
        // Builds the one-key share panel with fixed title, text, link and local icon, then
        // installs a callback that reads the points result and a per-platform hook that requests
        // points.
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题的话：
        // 在Twitter、Laiwang、Pinterest、EverNote之外的平台中，这个字段为分享内容的标题。
        // 在Laiwang、Pinterest这两个平台中，这个字段为分享内容的描述。
        // 在Twitter平台中，用Url、Imagepath、Text中最后一个有效的字段代替。
        // 在EverNote平台中，用Text字段代替。
        oks.setTitle("无限极教育网移动端");

        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(ElnUrl.APP_DOWNlAOD_URL);

        // text是分享文本(短信等没有标题的得到类似于网址)
        oks.setText(ElnUrl.SHARE_CONTNET);

        // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
        oks.setImagePath(ElnUrl.CACHE_FILE_PATH + iconName);// 确保SDcard下面存在此张图片

        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(ElnUrl.APP_DOWNlAOD_URL);

        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(ElnUrl.SHARE_CONTNET);

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));

        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(ElnUrl.APP_DOWNlAOD_URL);

        // 分享结果的回调
        oks.setCallback(new PlatformActionListener() {
            // Errors and cancels are only printed; no message is shown to the user.
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                System.out.println("error：" + action);
            }

            // Reads holder.shareContent, filled by getShareIntegral's HTTP reply, so a toast
            // appears only if that reply came first, e.g. {"success":true,"returnObject":"5"}
            // shows a 5-point reward while "0" shows nothing; SMS shares and an empty result are
            // skipped, and invalid JSON shows the failure toast.
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
                System.out.println("onComplete: " + action);
                try {
                    // 如果分享类型不是短信类型则执行分享以后的判断
                    if (!platform.getName().equals("ShortMessage") && !TextUtils.isEmpty(holder.shareContent)) {
                        JSONObject jsonObject = new JSONObject(holder.shareContent);
                        if (jsonObject.optBoolean("success")) {
                            String integral = jsonObject.optString("returnObject");
                            if (!"0".equals(integral)) {
                                ElnOtherutil.showToast(ElnMainHomeActivity.this, "分享成功，奖励"
                                        + integral + "个积分", 800);
                            }
                            LogUtil.d(TAG, "分享成功，获得" + integral + "个积分");
                        } else {
                            ElnOtherutil.showToast(ElnMainHomeActivity.this, "分享失败", 800);
                            LogUtil.e(TAG, "分享失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ElnOtherutil.showToast(ElnMainHomeActivity.this, "分享失败", 800);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                System.out.println("onCancel: " + action);
            }
        });

        // 按平台定制分享内容，并记录分享积分
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            // Maps the chosen platform to shareTargetType: Wechat 0, WechatMoments 1, QQ 2, QZone
            // 3, ShortMessage 4; any other platform keeps "" and is still reported.
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                System.out.println("onShare:====" + platform.getName());

                String type = "";
                switch (platform.getName()) {
                    case "Wechat":
                        type = "0";
                        StatService.onEvent(ElnMainHomeActivity.this,
                                "AppToWechat", "app分享微信好友");
                        break;
                    case "WechatMoments":
                        type = "1";
                        StatService.onEvent(ElnMainHomeActivity.this,
                                "AppToWM", "app分享微信朋友圈 ");
                        break;
                    case "QQ":
                        type = "2";
                        StatService.onEvent(ElnMainHomeActivity.this,
                                "AppToQQ", "app分享qq好友");
                        break;
                    case "QZone":
                        type = "3";
                        StatService.onEvent(ElnMainHomeActivity.this,
                                "AppToQZone", "app分享qq空间");
                        break;
                    case "ShortMessage":
                        StatService.onEvent(ElnMainHomeActivity.this,
                                "AppToSMS", "app分享短信");
                        // For SMS the message becomes the download link alone, sent as plain text.
                        paramsToShare.setText(ElnUrl.APP_DOWNlAOD_URL);
                        paramsToShare.setShareType(Platform.SHARE_TEXT);

                        HashMap<String, Object> map = paramsToShare.toMap();
                        if (map.containsKey("imagePath")) {
                            map.remove("imagePath");
                        }
                        type = "4";
                        break;
                }
                // The points request goes out when sharing starts, which is why onComplete may
                // find its reply ready.
                getShareIntegral(type);
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Clears any earlier reply first so a new share cannot read the previous share's points;
     * shareId is the current time in milliseconds, and the raw reply or null on failure is stored
     * for onComplete.
     */
    private void getShareIntegral(String type) {
        holder.shareContent = null;
        RequestParams params = new RequestParams();
        params.addBodyParameter("shareId",
                String.valueOf(System.currentTimeMillis()));
        params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
        params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
        params.addBodyParameter("shareSourceType", "1");
        params.addBodyParameter("shareSourceId", "");
        params.addBodyParameter("shareTargetType", type);
        params.addBodyParameter("state", "1");
        params.addBodyParameter(
                "comments",
                "无限极教育网手机客户端,今天你装了吗？"
                        + "赶快点击以下网址:http://www.pgyer.com/tellenia_eln_s");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                ElnUrl.ADD_SHARE_LOG,
                params,
                new ElnConnectRequsetCallBack(mContext, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d(TAG, "发布数据成功返回的数据："
                                + responseInfo.result);
                        holder.shareContent = responseInfo.result;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        holder.shareContent = null;
                    }
                }));
    }

    // 页面暂停后才真正关闭，并停止所有下载
    @Override
    public void finish() {
        // Only acts while isFinish is true; resetting it first makes a second call a no-op, and
        // after the activity finishes every course download is stopped, with a DbException only
        // printed.
        if (holder.isFinish) {
            holder.isFinish = false;
            super.finish();
            try {
                ElnDownLoadCourse.getInstance().getDownloadManager().stopAllDownload();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "MainHomeActivity finish()");
    }

    /**
     * 同步云端提醒信息到本地
     */
    private void requestSyncRemine() {
        // Runs only with a network; the GET query carries userId and imei, e.g. URL_REMINE_LIST +
        // "userId=u42&imei=...". On a "true" success the returnObject array is parsed into course
        // beans, saved through ElnSettingsManager and the next reminder alarm is scheduled; a
        // missing array throws JSONException, which is caught.
        if (ElnCheckNetworkUtil.checkNetWork(this)) {
            // 网络处理框架
            HttpUtils http = new HttpUtils();
            // 访问网络的地址
            String url = ElnUrl.URL_REMINE_LIST + "userId="
                    + ElnApplication.userBean.getUserId() + "&" + "imei" + "="
                    + ElnApplication.ANDROID_IMIE;

            // 通过网络访问，获取到返回的结果
            http.send(HttpRequest.HttpMethod.GET,
                    url,
                    new ElnConnectRequsetCallBack(mContext, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        // 访问网络成功
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;

                            try {
                                JSONObject object = new JSONObject(result);
                                // 判断是否返回成功
                                if ("true".equals(object.optString("success"))) {
                                    Gson gson = new Gson();
                                    List<ElnCourseBean> courseList = gson
                                            .fromJson(
                                                    object.getJSONArray(
                                                            "returnObject")
                                                            .toString(),
                                                    new TypeToken<List<ElnCourseBean>>() {
                                                    }.getType());
                                    // 保存数据库提醒信息到本地
                                    ElnSettingsManager.getInstance().saveCourseContent(
                                            courseList);
                                    // 设置下一次提醒
                                    ElnScheduleAlarmManager
                                            .addNextAlarm(ElnMainHomeActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // 访问网络失败
                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }

                        // 加载进度
                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {

                        }
                    }));
        }
    }

    /**
     * Non-cancelable, so one of the two buttons must be pressed; both mark the first start done,
     * the left one storing auto-download off and the right one storing it on.
     */
    private void showDialog() {
        final ElnBaseDialog dialogs = new ElnBaseDialog(this);
        dialogs.setTitle("设置");
        dialogs.setCancelable(false);
        dialogs.setMessage("开启wifi的自动下载课件后，在wifi的网络下会自动帮您下载课件，为你节省流量！");
        dialogs.setButton1("暂不开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ElnSharePreferenceUtils.setPrefBoolean(ElnMainHomeActivity.this,
                        FIRST_OPEN_APK, true);
                ElnSharePreferenceUtils.setPrefBoolean(ElnMainHomeActivity.this,
                        SETTING_WIFI, false);
                dialogs.dismiss();
            }
        });
        dialogs.setButton2("立即开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ElnSharePreferenceUtils.setPrefBoolean(ElnMainHomeActivity.this,
                        FIRST_OPEN_APK, true);
                ElnSharePreferenceUtils.setPrefBoolean(ElnMainHomeActivity.this,
                        SETTING_WIFI, true);
                dialogs.dismiss();
            }
        });
        dialogs.show();
    }

    private void showDwonLoadIsNoWifiPopuWindow() {
        // Built once; its width is three quarters of the screen, e.g. 1080 px gives 810 px, and
        // this activity receives its continue and later clicks.
        if (holder.netWorkPopupWindow == null) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
            holder.netWorkPopupWindow = new ElnNetWorkPopupWindow(this, mScreenWidth * 3 / 4,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            holder.netWorkPopupWindow.setDownLoadContinueListnear(this);
            holder.netWorkPopupWindow.setDownloadLinearContinueView();
        }

    }

    /**
     * wifi网络下，若开启了自动下载，则继续下载失败和未下载的课件
     */
    private void resumeDownloadsOnWifi() {
        // Needs SETTING_WIFI set by onCreate; any exception during the lookup or the download
        // calls is logged and swallowed.
        try {
            boolean isStartWifi = ElnSharePreferenceUtils.getPrefBoolean(
                    ElnMainHomeActivity.this, SETTING_WIFI, false);
            if (isStartWifi) {
                switchDownloadsWithStatus(ElnCourseBean.Status.Failed.status, ElnCourseBean.Status.Normal.status);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * 从数据库取出指定下载状态的课件，切换其下载状态
     */

    private void switchDownloadsWithStatus(int... status) {
        // The statuses are passed as-is to the database query, and each matching bean is handed
        // with its course id to stopOrCountiniuDownLoad; a null list does nothing.
        List<ElnDownLoadBean> list = ElnDBCourseUtil.get().getDownStatusBean(
                status);
        if (list != null) {
            for (ElnDownLoadBean bean : list) {
                LogUtil.v(TAG, "课件此时的状态： " + bean.getStatus());
                ElnDownLoadCourse.getInstance().stopOrCountiniuDownLoad(
                        bean.getCourseId(), bean);
            }
        }
    }

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext,
                     CordovaInterface cordova, CordovaPlugin plugin)
            throws Exception {

    }

    @Override
    public void onDownloadContinueClick() {
        switchDownloadsWithStatus();
    }

    // 用户点击稍后下载
    @Override
    public void onDownloadLaterClick() {

    }

    //判断当前应用程序处于前台还是后台
    public boolean isAppOnForeground() {
        // True only when some running process has exactly this package's name and
        // IMPORTANCE_FOREGROUND; a null process list gives false.
        boolean result = false;
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return result;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 接收订阅者的结果
     */
    public void SendResult(ElnSendResultHtmlEvent result) {
        // Invoked by EventBus through the "SendResult" name registered in onCreate; only a
        // successful "updateDownload" event for a zip course starts the unzip task, with path,
        // file name and index as its three parameters.
        if (result != null) {
            // 课件下载完成
            if (result.getType().equals("updateDownload")
                    && result.getState() == ElnCourseBean.Status.Success.status) {
                // 判断是否是zip包文件
                if (result.isCourseZip() && result.isCourseZip()) {
                    // 开启h5课件自动解压的异步任务
                    new UnH5CourseZipAsynTask(this).execute(
                            result.getFileSavePath(), result.getFileName(),
                            result.getIndex());
                }
            }
        }
    }

    /**
     * 异步任务处理课件的解压缩
     */
    class UnH5CourseZipAsynTask extends AsyncTask<String, Integer, Boolean> {

        protected Context context;

        public UnH5CourseZipAsynTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            LogUtil.d(TAG, "开始解压H5课件： ");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The outcome is only logged; no UI is updated.
            if (result) {
                LogUtil.d(TAG, "H5课件解压成功");
            } else {
                LogUtil.d(TAG, "H5课件解压失败");
            }
        }

        /**
         * @param params params[0] 文件保存路径，params[1] 文件名称，params[2] 课件序号值
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // Unzips into CACHE_FILE_PATH + userId + "/course/" + index, e.g. user "u42" and index
            // "7" give ".../u42/course/7", creating the folder if needed; the zip is deleted only
            // after a successful unzip, and any exception returns false.
            Boolean result = false;
            try {
                String fileSaveDir = ElnUrl.CACHE_FILE_PATH
                        + ElnApplication.userBean.getUserId() + "/course/"
                        + params[2];
                // 创建文件夹，并进行课件解压操作
                File file = new File(fileSaveDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (ElnZipUtils.unZipFile(params[0], fileSaveDir)) {
                    // 删除源zip包，只保留解压之后的内容
                    ElnOtherutil.deleteFile(params[0]);
                    result = true;
                }
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
            return result;
        }

    }
}
