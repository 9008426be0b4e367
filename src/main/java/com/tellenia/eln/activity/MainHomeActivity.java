/*
 * Hosts the main signed-in screen: four tab fragments inside a left/right sliding menu, plus
 * network-driven control of course downloads. onCreate either bails out when no user is loaded, or
 * builds the menus, views, receiver and popup in a fixed order and then clicks the first tab after
 * a delay. Tab clicks flow through onCheckedChanged into setTabSelection, which adds a fragment on
 * first use or shows an existing one, and records the tab index in the holder; onClick reads that
 * index to pick the top-right button's action. A broadcast receiver turns app-wide actions into
 * tab clicks, avatar refreshes, and download resumes or pauses when connectivity changes. State is
 * shared through the holder and several static fields, and the holder's isFinish flag, set by
 * lifecycle callbacks, decides whether finish() really ends the activity.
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.bean.UserBean;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.dialog.BaseDialog;
import com.tellenia.eln.event.SendHtmlEvent;
import com.tellenia.eln.fragment.AskFragment;
import com.tellenia.eln.fragment.DownloadFragment;
import com.tellenia.eln.fragment.InformationFragment;
import com.tellenia.eln.fragment.LearnFragment;
import com.tellenia.eln.fragment.LeftFragment;
import com.tellenia.eln.fragment.RightFragment;
import com.tellenia.eln.interfaces.DownLoadContinueListener;
import com.tellenia.eln.popupwindow.NetWorkPopupWindow;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.utils.ScheduleAlarmManager;
import com.tellenia.eln.utils.SettingsManager;
import com.tellenia.eln.utils.SharePreferenceUtils;
import com.tellenia.eln.widget.CircleImageView;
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
import com.umeng.analytics.MobclickAgent;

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
 *
 * 主页面
 *
 */
public class MainHomeActivity extends SlidingFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DownLoadContinueListener {
	private final static String TAG = MainHomeActivity.class.getSimpleName();
	/**
	 * Static handle to the live instance; it is assigned only after the user check in onCreate
	 * passes and is cleared in onDestroy, so it is null outside that window.
	 */
	public static MainHomeActivity mContext;

    /**
     * 是否手动点击登录，区别于自动登录
     */
    public static final String IS_CLICK_LOGING = "is_click_loging";

    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    /**
     * Last value carried by the ChangeDeleteButtonAction broadcast; it stays null until one
     * arrives. "0" hides the download tab's delete button, and the value is appended to the delete
     * page URL.
     */
    public static String type;
	/**
	 * Per-user preference keys built in onCreate from the user id, so each account keeps its own
	 * first-run flag and auto-download choice. For example, id "42" gives "42first_open_apk" and
	 * "42wifi". Both stay null until onCreate runs.
	 */
	public static String FIRST_OPEN_APK = null;
	public static String SETTING_WIFI = null;
	
	/**
	 * True from onResume until onPause; it is static so code outside this activity can test it.
	 */
	public static boolean isForeground = false;
	/**
	 * Asset copied into the cache directory in onCreate when absent; showShare uses that copy as
	 * the local share image.
	 */
	private String iconName = "appicon.png";// 分享图片的名称

    // 内部类，持有Activity的控件
    private MainHomeActivityHoler holder = null;

    long exitTime = 0L;

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");

		// 极光推送true在前台
		isForeground = true;
		// While resumed, the overridden finish() ignores requests because this flag is false.
		holder.isFinish = false;
		/**
		 * 友盟统计
		 */
		MobclickAgent.onResume(this);

		/**
		 * 百度统计
		 */
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(TAG, "onPause");

		// 极光推送false后台
		isForeground = false;
		// From here until the next onResume, finish() is allowed to end the activity and stop
		// downloads.
		holder.isFinish = true;
		/**
		 * 友盟统计
		 */
		MobclickAgent.onPause(this);

		/**
		 * 百度统计
		 */
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d(TAG, "onStop");

		//程序在后台运行的时候，记录时间
		if(!isAppOnForeground()){
			LogUtil.d(TAG, "程序在后台运行---（后）");
			UpLoadLogService.getInstance().KillProcessRecord(mContext);
		}else{
			LogUtil.d(TAG, "程序在前台运行---（前）");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d(TAG, "onStart");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.d(TAG, "onSaveInstanceState");
		/**
		 * 保存用户信息，供界面重建时恢复
		 */
		UserBean user = ElnApplication.userBean;
		// Only the current user is saved, under the "UserBean" key, so a recreated instance can
		// put it back.
		outState.putSerializable("UserBean", user);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.d(TAG, "onRestoreInstanceState");
		// The saved copy is used only when the application's user is missing or has an empty id,
		// so a live user is never replaced.
		if (ElnApplication.userBean == null
                || TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
			ElnApplication.userBean = (UserBean) savedInstanceState.get("UserBean");
			LogUtil.d(TAG, "onRestoreInstanceState--->userBean" + ElnApplication.userBean + "  userId: " + ElnApplication.userBean.getUserId());
		}
	}

	/**
	 * MyBroadCast 广播 主要 切换不同的Fragment
	 *
	 */
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            // Each action is tested against the same intent and the strings differ, so at most one
            // branch matches. onReceive runs on the main thread after onCreate has returned, so
            // the holder's views, popup and preference keys are already set.
            LogUtil.i(TAG, "MyBroadCast, actioin = " + intent.getAction());
			if (intent.getAction().equals("com.tellenia.eln.cube-page")) {
				// Opens the single-page viewer with the URL passed in the broadcast.
				String url = intent.getStringExtra("url");
				Intent it = new Intent();
				it.putExtra("url", url);
				it.setClass(MainHomeActivity.this, TestJumpActivity.class);
				startActivity(it);
			}
			if (intent.getAction().equals("com.tellenia.eln.course")) {
				// Flags the learn tab to open its not-learned list. Clicking the button then
				// routes through onCheckedChanged to setTabSelection(1), which consumes the flag.
				holder.isNoLean = true;
				holder.radioButton_Learn.performClick();// 触发点击事件
			}
			if (intent.getAction().equals("com.tellenia.eln.qa")) {
				holder.radioButton_Ask.performClick();
			}
			if (intent.getAction().equals("com.tellenia.eln.download")) {
				holder.radioButton_Download.performClick();
			}
			if (intent.getAction().equals("com.tellenia.eln.flushjpg")) {
				/*让修改后的头像，立即起作用*/
				File imgFile = new File(ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + ".png");
				// Reloads the avatar from the cache file named after the user id; a missing or
				// undecodable file leaves the current image in place.
				Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile.toString());
				if(imageBitmap != null){
					holder.top_head_icon.setImageBitmap(imageBitmap);
				}
			}
			if (intent.getAction().equals("ChangeDeleteButtonAction")) {
				// Reads the extra under the key "tpye" as spelled; any value other than "0" shows
				// the top-right button.
				type = intent.getStringExtra("tpye");
				if (!type.equals("0")) {// 不等0，可以点击
					holder.top_right_tv.setVisibility(View.VISIBLE);
				} else {
					holder.top_right_tv.setVisibility(View.GONE);
				}
			}
			//切换网络，进行操作
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				holder.mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				holder.netInfo = holder.mConnectivityManager.getActiveNetworkInfo();
				// With a usable network, the information page may show its web content. Wi-Fi
				// resumes downloads according to the user's setting; mobile data hands in-progress
				// courses to the download manager and then offers the continue/later popup.
				if (holder.netInfo != null && holder.netInfo.isAvailable()) {

					if(holder.m_infoFragment  != null){
						holder.m_infoFragment.setWebDisplay(true);
					}

					if (holder.netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						LogUtil.d(TAG, "wifi网络");
						isWifiContinuDownLoad();
					} else {
						// 移动网络
						isDownLoadFailedToDownLoad(CourseBean.Status.Downloading.status);
						// The popup appears one second later, centered over the bottom tab bar.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								holder.netWorkPopupWindow.showViewCenter(holder.mRadioGroup);
							}
						}, 1000);
					}

                    // When the course image viewer is open and its images were not all downloaded,
                    // it redisplays its URIs so they can load now that the network is back.
                    if (CourseImageViewPagerActivity.courseImageViewPagerActivity != null && !ImageViewPagerActivity.isdownloaded) {
						CourseImageViewPagerActivity.courseImageViewPagerActivity.display(CourseImageViewPagerActivity.uris);
						LogUtil.d("mytag", "my test！");
					}
				} else {

					// With no usable network, the information page's web content is switched off
					// and an 800 ms toast is shown.
					if(holder.m_infoFragment  != null){
						holder.m_infoFragment.setWebDisplay(false);
					}

					LogUtil.d(TAG, "无网络");
					Otherutil.showToast(MainHomeActivity.this, R.string.network_no, 800);
				}
			}
		}
	}

	/**
	 * 注册广播事件
	 */
	private void registerBroadCast() {
		/**
		 * 广播
		 */
		final IntentFilter filter = new IntentFilter();
		// 切换广播
		filter.addAction("com.tellenia.eln.cube-page");// 跳转到单个魔方详情界面
		filter.addAction("com.tellenia.eln.course");// 资讯，跳转到“学习”
		filter.addAction("com.tellenia.eln.qa");// 资讯，跳转到“问答”
		filter.addAction("com.tellenia.eln.flushjpg");// 刷新图片
		filter.addAction("com.tellenia.eln.download");// 跳转到“下载”
		// 删除事件
		filter.addAction("ChangeDeleteButtonAction");
		//网络变化的监听事件
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// The receiver is kept in the holder so onDestroy can unregister it.
		holder.receiver = new MyBroadCast();
		registerReceiver(holder.receiver, filter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sharing is initialized before the user check, so it runs even when the activity bails
		// out below.
		ShareSDK.initSDK(this);

		LogUtil.d(TAG, "onCreate");

        // The holder is created first because every lifecycle callback and listener reads it.
        holder = new MainHomeActivityHoler();
        holder.mContext = this;

		//userId为空时，重建则结束进程，否则关闭页面
		if(ElnApplication.userBean == null
                || TextUtils.isEmpty(ElnApplication.userBean.getUserId())){
			// With no user loaded, a recreated instance (saved state present) kills the whole
			// process. A fresh launch instead sets isFinish so the overridden finish() really
			// closes the activity.
			if(savedInstanceState != null){
		        android.os.Process.killProcess(android.os.Process.myPid());
			}else{
				holder.isFinish = true;
				finish();
			}
			return;
        }

		holder.mHandler = new Handler();
		holder.fragmentManager = getSupportFragmentManager();
		mContext = this;

		//上传log日志文件
		UpLoadLogService.getInstance().upLoadLog(this);

        // On a manual login, the registration-time flag is reset and a record of type "1" is
        // written, with the current time as both timestamps.
        if (getIntent().getBooleanExtra(IS_CLICK_LOGING, false)) {
            SharePreferenceUtils.setPrefBoolean(mContext, "isRecordRegisterTime", false);
            long time = System.currentTimeMillis();
            UpLoadLogService.getInstance().setFileToPath("1", "", time, time);
        }

		/* 请求窗口特征 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 加入Activity栈
		ElnApplication.activityManager.pushActivity(this);

		EventBus.getDefault().post(new SendHtmlEvent());

		// 初始化左侧栏
		holder.leftFragment = new LeftFragment();
		// initSlidingMenu calls setContentView, so the no-title request above must come first,
		// because Android rejects window features requested after content is set. initView must
		// follow, since its views live in the layout set there.
		initSlidingMenu(savedInstanceState);

		// 初始化控件
		initView();

		// 初始化监听器
		initListener();

		// 请求同步课程提醒
		requestSyncRemine();

		// 注册广播，负责切换页面
		registerBroadCast();

		SETTING_WIFI = ElnApplication.userBean.getUserId() + "wifi";
		FIRST_OPEN_APK = ElnApplication.userBean.getUserId() + "first_open_apk";

		// The popup is built here once, before any connectivity broadcast can call showViewCenter
		// on it.
		showDwonLoadIsNoWifiPopuWindow();

		// The settings dialog keeps appearing on each creation until one of its buttons writes
		// true under this user's key.
		boolean isFirstOpenAPK = SharePreferenceUtils.getPrefBoolean(this,FIRST_OPEN_APK, false);
		if (!isFirstOpenAPK) {
			showDialog();
		}
		// A push launch selects the learn tab at once, and the delayed click below selects it
		// again.
		if (getIntent().getBooleanExtra("tuisong", false)) {
			setTabSelection(1);
		}

		// One second after creation, the information tab is clicked. Its first selection adds the
		// information fragment and schedules re-enabling of the four tabs disabled in initView; a
		// push launch then clicks the learn tab.
		holder.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				holder.radioButton_Infromation.performClick();// 触发点击事件
				if (getIntent().getBooleanExtra("tuisong", false)) {
					holder.radioButton_Learn.performClick();
				}
			}
		}, 1000);

		// 拷贝分享图片出来
		if(!new File(ElnUrl.CACHE_FILE_PATH + iconName).exists()){
			// The copy runs only when the file is absent, so an existing cached icon is kept.
			Otherutil.CopyAssetsFile(this, iconName, ElnUrl.CACHE_FILE_PATH + iconName);
		}
	}

	/**
	 * Must run after setContentView in initSlidingMenu, otherwise these lookups find nothing.
	 */
	private void initView() {
		holder.topbar_search_textview = (TextView) findViewById(R.id.topbar_search_textview);
		holder.top_head_icon = (CircleImageView) findViewById(R.id.topbar_img_left);
		holder.top_right_tv = (TextView) findViewById(R.id.topbar_text_right);

		holder.mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		holder.mRadioGroup.setOnCheckedChangeListener(this);

		/*加载本地用户图片*/
		File imgFile = new File(ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + ".png");
		// The avatar comes from the cache file "<userId>.png" when present; otherwise the layout's
		// default image stays.
		if (imgFile.exists()) {
			Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile.toString());
			holder.top_head_icon.setImageBitmap(imageBitmap);
		}
		
		// The four tab buttons start disabled, and setTabSelection(0) re-enables them one second
		// after it first adds the information fragment.
		holder.radioButton_Infromation = (RadioButton) findViewById(R.id.radioBtton_information);
		holder.radioButton_Learn = (RadioButton) findViewById(R.id.radioButton_learn);
		holder.radioButton_Ask = (RadioButton) findViewById(R.id.radioButton_ask);
		holder.radioButton_Download = (RadioButton) findViewById(R.id.radioButton_download);
		//初始化的时候将底部按钮置灰
		holder.radioButton_Infromation.setEnabled(false);
		holder.radioButton_Learn.setEnabled(false);
		holder.radioButton_Ask.setEnabled(false);
		holder.radioButton_Download.setEnabled(false);
	}

	private void initListener() {
		holder.top_head_icon.setOnClickListener(this);
		holder.top_right_tv.setOnClickListener(this);
		holder.topbar_search_textview.setOnClickListener(this);
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		// Both menus are enabled here; setTabSelection narrows the mode to LEFT on every tab
		// except learn, so the right-hand classify menu is reachable only there.
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);

		// With margin touch mode, a drag opens the menus only when it starts at the screen edge.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);

		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setFadeDegree(0.0f);

		// 设置侧滑菜单打开的监听
		getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				LogUtil.d(TAG,"打开左侧滑菜单栏");
				// The integral refresh runs only when the avatar click opened the menu and set
				// ispenProfile. The flag is then cleared, so plain swipes do not refresh.
				if(holder.ispenProfile){
					holder.leftFragment.setIntegral();
					holder.ispenProfile = false;
				}
			}
		});

		// 设置侧滑菜单关闭的监听
		getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// Closing a menu after the classify button set isOpenStudyClassify asks the learn
				// fragment to close its classify panel.
				if(holder.isOpenStudyClassify){
					holder.m_learnFragment.closeStudyClassify();
				}
			}
		});

		// set the Above View
		setContentView(R.layout.activity_main2);
		// set the Behind View
		setBehindContentView(R.layout.left_frame);

		// 左边选择框
		holder.leftFragment.hideMenu(new MenuFragment());
		// Each side fragment receives a callback object that toggles the sliding menu, and is
		// placed into the frame of the behind layouts set above.
		getSupportFragmentManager().beginTransaction().replace(R.id.left_frame, holder.leftFragment).commit();

		// 右边选择框
		getSlidingMenu().setSecondaryMenu(R.layout.right_frame);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		Fragment rightFragment = new RightFragment();
		((RightFragment) rightFragment).hideMenu(new RightMenuFragment());
		getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, rightFragment).commit();
	}

	@Override
	public void onClick(View v) {
		//用户每次点击的时候记录时间到私有文件中
		UpLoadLogService.getInstance().RecordRegisterTime(mContext);
		switch (v.getId()) {
		case R.id.topbar_img_left:
			holder.ispenProfile = true;
			getSlidingMenu().showMenu();
			StatService.onEvent(holder.mContext, "openProfile", "打开个人中心");
			break;
		case R.id.topbar_text_right:
			// The top-right button's action depends on the index last stored by setTabSelection: 0
			// shares, 1 opens the right classify menu, 2 opens the question page, and 3 opens the
			// delete page.
			if (holder.selectFragment == 0) {// 资讯
				StatService.onEvent(holder.mContext, "clickShare", "点击分享");

				// Sharing needs a network; without one, only a 500 ms toast is shown.
				if(!CheckNetworkUtil.checkNetWork(this)){
					Otherutil.showToast(this,R.string.network_no, 500);
				}else{
					showShare();
				}
			}
			if (holder.selectFragment == 1) {// 学习
				// This flag lets the menu's close listener collapse the classify panel later.
				holder.isOpenStudyClassify = true;
				StatService.onEvent(holder.mContext, "openStudyClassify", "打开课程类型");
				getSlidingMenu().showSecondaryMenu();
			}
			if (holder.selectFragment == 2) {// 问答Web
				StatService.onEvent(holder.mContext, "clickAddQuestion", "点击提问");
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH + "index.html#/qa/issue?pageId=qa_list");
				startActivity(intent);
			}
			if (holder.selectFragment == 3) {// 下载
				StatService.onEvent(holder.mContext, "clickDelect", "点击删除");
				Intent intent = new Intent(this, WebViewActivity.class);
				// type is the static value from the last ChangeDeleteButtonAction broadcast; for
				// example, "2" gives "index.html#download/delete?type=2".
				intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH+ "index.html#download/delete?type=" + type);
				startActivity(intent);
			}
			break;
		case R.id.topbar_search_textview:
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH	+ "index.html#/course/search");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 用户每次点击底部按钮的时候记录时间到私有文件中
		UpLoadLogService.getInstance().RecordRegisterTime(mContext);
		// 用于用户选择checkbox
		if (checkedId == R.id.radioBtton_information) {
			// Each tab sets the top-right label to match what onClick does for its index.
			StatService.onEvent(holder.mContext, "clickInformation", "点击资讯");
			setTabSelection(0);
			holder.top_right_tv.setText("分享");
			holder.top_right_tv.setVisibility(View.VISIBLE);
		} else if (checkedId == R.id.radioButton_learn) {
			StatService.onEvent(holder.mContext, "clickCourseStudy", "点击学习");
			setTabSelection(1);
			holder.top_right_tv.setText("分类");
			holder.top_right_tv.setVisibility(View.VISIBLE);
		} else if (checkedId == R.id.radioButton_ask) {
			StatService.onEvent(holder.mContext, "clickQuestionAnswer", "点击问答");
			setTabSelection(2);
			holder.top_right_tv.setText("提问");
			holder.top_right_tv.setVisibility(View.VISIBLE);
		} else if (checkedId == R.id.radioButton_download) {
			StatService.onEvent(holder.mContext, "clickDelect", "点击删除");
			setTabSelection(3);
			holder.top_right_tv.setText("删除");
			// A null or empty type hides the delete button here, as does "0".
			if (!TextUtils.isEmpty(type) && !type.equals("0")) {
				holder.top_right_tv.setVisibility(View.VISIBLE);
			} else {
				holder.top_right_tv.setVisibility(View.GONE);
			}
		}
	}

	// 实现底部按钮切换
	public void setTabSelection(int index) {
		// Valid indexes are 0 to 3. Any other value still clears the highlights and hides all
		// fragments, but shows nothing and leaves selectFragment unchanged. Fragments are created
		// on first visit and afterwards only hidden and shown, so each keeps its state across tab
		// switches.
		LogUtils.d("start");
		clearSelection();// 清空之前选择
		FragmentTransaction transaction = holder.fragmentManager.beginTransaction();
		hideFragments(transaction);// 隐藏所有的已经存在的fragment
		switch (index) {
		case 0:
			LogUtils.d("open-->SL_INFOR");
			// Only the left menu is allowed on this tab, so the right classify menu cannot be
			// swiped open.
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			holder.radioButton_Infromation.setBackgroundColor(getResources().getColor(R.color.bottom_tab_bg_press));
			
			if (holder.m_infoFragment == null) {
				holder.m_infoFragment = new InformationFragment();
				transaction.add(R.id.main_fragment, holder.m_infoFragment);
				// This runs only on the first visit, when the fragment is new; later visits skip
				// it, so the tabs are enabled exactly once.
				holder.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 延迟启用底部按钮
						holder.radioButton_Infromation.setEnabled(true);
						holder.radioButton_Learn.setEnabled(true);
						holder.radioButton_Ask.setEnabled(true);
						holder.radioButton_Download.setEnabled(true);
					}
				}, 1000);
			} else {
				transaction.show(holder.m_infoFragment);
			}
			holder.selectFragment = 0;
			break;
		case 1:
			LogUtils.d("open-->SL_LEARN");
			getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			holder.radioButton_Learn.setBackgroundColor(getResources().getColor(R.color.bottom_tab_bg_press));
			
			if (holder.m_learnFragment == null) {
				// isNoLean, set by the course broadcast, opens learn in NOLEARN status. It goes to
				// the constructor on first creation or to openLearList on an existing fragment,
				// and is cleared either way so it applies once.
				if (holder.isNoLean) {// 长时间不学习，直接获取点击按钮时
					holder.m_learnFragment = new LearnFragment(LearnFragment.LearnStatus.NOLEARN);
					holder.isNoLean = false;
				} else {
					holder.m_learnFragment = new LearnFragment();
				}
				transaction.add(R.id.main_fragment, holder.m_learnFragment);
			} else {
				transaction.show(holder.m_learnFragment);
				if (holder.isNoLean) {
					holder.m_learnFragment.openLearList(LearnFragment.LearnStatus.NOLEARN);
					holder.isNoLean = false;
				}
			}
			holder.selectFragment = 1;// 这是学习，主要用于打开“课程类型”时的判定
			break;
		case 2:
			LogUtils.d("open-->SL_ASK");
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			holder.radioButton_Ask.setBackgroundColor(getResources().getColor(R.color.bottom_tab_bg_press));
			if (holder.m_askFragment == null) {
				holder.m_askFragment = new AskFragment();
				transaction.add(R.id.main_fragment, holder.m_askFragment);
			} else {
				transaction.show(holder.m_askFragment);
			}
			holder.selectFragment = 2;
			break;
		case 3:
			LogUtils.d("open-->SL_DOWNLOAD");
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			holder.radioButton_Download.setBackgroundColor(getResources().getColor(R.color.bottom_tab_bg_press));
			
			if (holder.m_downloadFragment == null) {
				holder.m_downloadFragment = new DownloadFragment();
				transaction.add(R.id.main_fragment, holder.m_downloadFragment);
			} else {
				transaction.show(holder.m_downloadFragment);
			}
			holder.selectFragment = 3;
			break;
		}
		// commitAllowingStateLoss lets switches triggered by broadcasts or delayed runnables go
		// ahead even after the state was saved; the cost is that this transaction may be lost if
		// the activity is recreated.
		transaction.commitAllowingStateLoss();
		LogUtils.e("stop");
	}

	// 清除选中
	private void clearSelection() {
		// All four backgrounds are reset, so only the tab highlighted afterwards in
		// setTabSelection shows the pressed color.
		holder.radioButton_Infromation.setBackgroundColor(getResources().getColor(R.color.bottom_tab_bg));
		holder.radioButton_Learn.setBackgroundColor(getResources().getColor(R.color.bottom_tab_bg));
		holder.radioButton_Ask.setBackgroundColor(getResources().getColor(R.color.bottom_tab_bg));
		holder.radioButton_Download.setBackgroundColor(getResources().getColor(R.color.bottom_tab_bg));
	}

	// 隐藏所有的fragment
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created are hidden; the null checks are needed because each
		// fragment is created on first visit.
		if (holder.m_infoFragment != null) {
			transaction.hide(holder.m_infoFragment);
		}
		if (holder.m_learnFragment != null) {
			transaction.hide(holder.m_learnFragment);
		}
		if (holder.m_askFragment != null) {
			transaction.hide(holder.m_askFragment);
		}
		if (holder.m_downloadFragment != null) {
			transaction.hide(holder.m_downloadFragment);
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit the app. For example, a press at 10000 ms, long after
		// the last one, shows the toast and stores 10000. A press at 11500 gives a gap of 1500,
		// which is not over 2000, so every unfinished activity in the application's list is
		// finished and the process exits.
		if ((System.currentTimeMillis() - holder.mExitTime) > 2000) {

			Otherutil.showToast(this,"再按一次退出程序", 500);
			holder.mExitTime = System.currentTimeMillis();
		} else {
			for (final Activity activity : ElnApplication.currentActiviyList) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			System.exit(0);
			System.gc();
			return;
		}
	}

	/**
	 * 左侧滑菜单
	 *
	 */
	private class MenuFragment implements LeftFragment.HideMenu {
		@Override
		public void callBackMenu() {
			// The callback toggles, so it opens a closed menu and closes an open one.
			getSlidingMenu().toggle(); // 自动打开和侧滑菜单 关闭
		}
	}

	/**
	 * 右侧滑菜单
	 *
	 */
	private class RightMenuFragment implements RightFragment.RightHideMenu {
		@Override
		public void callBackMenu() {
			getSlidingMenu().toggle(); // 自动打开和侧滑菜单 关闭
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
		// Clearing the static handle lets other code see that no live instance remains.
		mContext = null;
		Log.e("MainHomeActivity", "MainHomeActivity onDestroy");
		ElnApplication.removeActivity(this);
		if (holder.receiver != null) {
            try {
                // A failure to unregister is only logged, so the rest of the teardown still runs.
                unregisterReceiver(holder.receiver);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
		}

		// 最后注销EvnentBus的注册
		EventBus.getDefault().unregister(this);

		// Stores in preferences that the software was closed.
		SharePreferenceUtils.setPrefBoolean(this, "close_the_software",true);
	}

	private void showShare() {
		// Builds the share panel with the app title, text, cached icon and download link. Its
		// content callback triggers the share-log request, and its completion callback reads that
		// request's response.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权 不需要跳转客户端
		oks.disableSSOWhenAuthorize();
		oks.setTitle("示例教育网手机客户端");
		oks.setTitleUrl(ElnUrl.APP_DOWNlAOD_URL);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(ElnUrl.SHARE_CONTNET);
		// imagePath是图片的本地路径
		oks.setImagePath(ElnUrl.CACHE_FILE_PATH + iconName);

		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(ElnUrl.APP_DOWNlAOD_URL);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(ElnUrl.SHARE_CONTNET);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(ElnUrl.APP_DOWNlAOD_URL);

		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				System.out.println("error：" + action);
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		
				System.out.println("onComplete: " + action);
				try{
					// The result comes from the request getShareIntegral starts in onShare. If
					// that response has not arrived or failed, shareContent is null or empty and
					// nothing is shown. For example, {"success":true,"returnObject":"5"} toasts a
					// reward of 5 points, a reward of "0" is only logged, and success false toasts
					// a failure.
					if(!TextUtils.isEmpty(holder.shareContent)){
						JSONObject jsonObject = new JSONObject(holder.shareContent);
						boolean success = jsonObject.optBoolean("success");
						if(success){
							String integral = jsonObject.optString("returnObject");
							if(!"0".equals(integral)){
								Otherutil.showToast(MainHomeActivity.this, "分享成功，奖励" + integral+ "个积分",800);
							}
							LogUtil.d(TAG, "分享成功，获得" + integral + "个积分");
						}else{
							Otherutil.showToast(MainHomeActivity.this, "分享失败",800);
							LogUtil.e(TAG, "分享失败");
						}
						
					}
				}catch(JSONException e){
					e.printStackTrace();
					Otherutil.showToast(MainHomeActivity.this, "分享失败",800);
				}
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				System.out.println("onCancel: " + action);
			}
		});
		
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				System.out.println("onShare:====" + platform.getName());
				// Platform names map to share target codes "0" to "3"; any other platform sends an
				// empty code.
				String type = "";
				switch(platform.getName()){
				case "Wechat":
					//微信
					type = "0";
					break;
				case "WechatMoments":
					//微信朋友圈
					type = "1";
					break;
				case "QQ":
					//QQ
					type = "2";
					break;
				case "QZone":
					//QQ空间
					type = "3";
					break;
				}
				getShareIntegral(type);
			}
		});
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 获取分享成功后的积分
	 */
	private void getShareIntegral(String type){

		// Cleared first so onComplete never reads the response of an earlier share.
		holder.shareContent = null;
		final RequestParams params = new RequestParams();
		// The current time in milliseconds serves as the share id; the imei field carries the push
		// registration id.
		params.addBodyParameter("shareId",String.valueOf(System.currentTimeMillis()));
		params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
		params.addBodyParameter("imei", JPushInterface.getRegistrationID(this));
		params.addBodyParameter("shareSourceType", "1");
		params.addBodyParameter("shareSourceId", "");
		params.addBodyParameter("shareTargetType", type);
		params.addBodyParameter("state", "1");
		params.addBodyParameter("comments","示例教育网手机客户端,今天你装了吗？赶快点击以下网址:http://download.example/app");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				ElnUrl.ADD_SHARE_LOG,
				params,
				new ConnectRequsetCallBack(mContext,new RequestCallBack<String>() {

					@Override
					public void onStart() {}

					@Override
					public void onLoading(long total, long current,	boolean isUploading) {}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG, "发布数据成功返回的数据：" + responseInfo.result);
						// Kept in the holder for showShare's completion callback to parse.
						holder.shareContent = responseInfo.result;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						holder.shareContent = null;
					}
				}));
	}

	@Override
	public void finish() {
		// 只在页面不在前台时真正结束，并停止所有下载
		if(holder.isFinish){
			holder.isFinish = false;
			super.finish();
			try {
				DownLoadCourse.getInstance().getDownloadManager().stopAllDownload();
			} catch (DbException e) {
                MobclickAgent.reportError(this, e);
				e.printStackTrace();
			}
		}
		Log.e(TAG, "MainHomeActivity finish()");
	}

	/**
	 * 同步课程提醒，保存课程并设置下次闹铃
	 */
	private void requestSyncRemine() {
		// Without a network, nothing is requested and the stored reminders are left as they are.
		if(CheckNetworkUtil.checkNetWork(this)){

			HttpUtils http = new HttpUtils();
			// The query carries the user id and the push registration id, e.g.
			// "...userId=42&imei=<registration id>".
			String url = ElnUrl.URL_REMINE_LIST + "userId=" + ElnApplication.userBean.getUserId() + "&"
					+ "imei" + "=" + JPushInterface.getRegistrationID(this);

			http.send(HttpRequest.HttpMethod.GET, url, new ConnectRequsetCallBack(mContext,new RequestCallBack<String>() {
				@Override
				public void onStart() {}

				@Override
				public void onLoading(long total, long current,	boolean isUploading) {}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject object = new JSONObject(result);
						// optString turns a JSON boolean true into "true", so both a boolean and a
						// string value match.
						if ("true".equals(object.optString("success"))) {
							Gson gson = new Gson();
							// returnObject must be an array. Otherwise getJSONArray throws a
							// JSONException, which is caught below, and the saved courses and
							// alarm stay unchanged.
							List<CourseBean> courseList = gson.fromJson(
									object.getJSONArray("returnObject")
											.toString(),
									new TypeToken<List<CourseBean>>() {
									}.getType());
							SettingsManager.getInstance().saveCourseContent(courseList);

							// 添加下次闹铃
							ScheduleAlarmManager.addNextAlarm(MainHomeActivity.this);

						}
					} catch (JSONException e) {
                        MobclickAgent.reportError(MainHomeActivity.this, e);
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
                    MobclickAgent.reportError(MainHomeActivity.this, msg);
				}
			}));
		}
	}

	private void showDialog() {
		// The dialog cannot be cancelled, so the user must pick one of the two buttons. Both write
		// true under FIRST_OPEN_APK, and only the second enables Wi-Fi auto-download.
		final BaseDialog dialogs = new BaseDialog(this);
		dialogs.setTitle("设置");
		dialogs.setCancelable(false);
		dialogs.setMessage("开启wifi的自动下载课件后，在wifi的网络下会自动帮您下载课件，为你节省流量！");
		dialogs.setButton1("暂不开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharePreferenceUtils.setPrefBoolean(MainHomeActivity.this,FIRST_OPEN_APK, true);
				SharePreferenceUtils.setPrefBoolean(MainHomeActivity.this,SETTING_WIFI, false);
				dialogs.dismiss();
			}
		});
		dialogs.setButton2("立即开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharePreferenceUtils.setPrefBoolean(MainHomeActivity.this,FIRST_OPEN_APK, true);
				SharePreferenceUtils.setPrefBoolean(MainHomeActivity.this,SETTING_WIFI, true);
				dialogs.dismiss();
			}
		});
		dialogs.show();
	}

	// 非wifi网络下的提示框
	private void showDwonLoadIsNoWifiPopuWindow(){
		// The popup is created once and reused. It is three quarters of the screen width wide and
		// full height, e.g. 810 px on a 1080 px-wide screen.
		if(holder.netWorkPopupWindow == null){
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
			holder.netWorkPopupWindow = new NetWorkPopupWindow(this,mScreenWidth*3/4,LayoutParams.MATCH_PARENT);
			holder.netWorkPopupWindow.setDownLoadContinueListnear(this);
			holder.netWorkPopupWindow.setDownloadLinearContinueView();
		}
	}

	private void isWifiContinuDownLoad(){
		try{
			// With Wi-Fi auto-download on, failed, paused and untouched courses are all handed on;
			// with it off, only failed ones are.
			boolean isStartWifi = SharePreferenceUtils.getPrefBoolean(this, SETTING_WIFI, false);
			if(isStartWifi){
				//在wifi网络下，课程下载失败了、暂停了，当前打开了wifi自动下载课件，而此时网络又处于wifi下
				isDownLoadFailedToDownLoad(CourseBean.Status.Failed.status,CourseBean.Status.Pause.status,CourseBean.Status.Normal.status);
			}else{
				isDownLoadFailedToDownLoad(CourseBean.Status.Failed.status);
			}
		}catch(Exception e){
            LogUtil.e(TAG, e);
		}
	}

	private void isDownLoadFailedToDownLoad(int ... status){
		// The statuses arrive as a varargs array. A null list ends the call, and each matched bean
		// is passed with its course id to the download manager's stop-or-continue method.
		List<DownLoadBean> list =  CourseService.get().getDownStatusBean(status);
		if(list == null){
			return;
		}
		for(DownLoadBean bean : list){
			LogUtil.v(TAG, "课件此时的状态： " + bean.getStatus());
			DownLoadCourse.getInstance().stopOrCountiniuDownLoad(bean.getCourseId(),bean);
		}
	}

	@Override
	public void exec(JSONArray args, CallbackContext callbackContext,CordovaInterface cordova, CordovaPlugin plugin) throws Exception {}

	//手机非wifi时候显示对话框触发下载
	@Override
	public void onDownloadContinueClick() {

		// No statuses are passed, so which courses are selected rests on how getDownStatusBean
		// treats an empty array.
		isDownLoadFailedToDownLoad();
	}

	//手机非wifi时候显示对话框不下载
	@Override
	public void onDownloadLaterClick() {}

	/**
	 * 应用程序是否在前台运行
	 *
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Scans the running processes for one whose name equals this package and whose importance
		// is foreground; the first match returns true.
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null){
			// When the system returns no process list, the app counts as not in the foreground.
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
