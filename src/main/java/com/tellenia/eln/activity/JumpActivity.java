/*
 * Runs the login launch screen of a Cordova-based app. On creation it sizes course pages from the
 * display, closes any open home screen, and then does one of three things: loads the start page
 * from the intent's "url" extra, logs in over the network, or replays the last cached login
 * replies when offline. Online login is a chain: FirstLoging posts the credentials, its success
 * handler calls getCountInfo, and that calls onLoginSuccess, which fills the shared
 * ElnApplication.userBean, opens a per-user database and starts MainHomeActivity. Each server
 * reply is cached in preferences so the offline path can reuse it, and failures go through
 * closeDialogAndJump.
 */
package com.tellenia.eln.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.PadUtils;
import com.selnotro.chameleon.util.Preferences;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.dialog.BaseDialog;
import com.tellenia.eln.dialog.PromptManagerDialog;
import com.tellenia.eln.fragment.TelleniaWebViewClient;
import com.tellenia.eln.service.ApiService;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.utils.SharePreferenceUtils;
import com.lidroid.xutils.DbUtils;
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

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@Instrumented
public class JumpActivity extends CordovaActivity {
	private static final String TAG = JumpActivity.class.getSimpleName();
	/**
	 * Preference keys under which the raw JSON text of the login reply and the account-info reply
	 * are cached; offline replay in onCreate needs both to be non-empty.
	 */
	public static final String LOGING_URL_LOGINACTION = "url_loginaction";
	public static final String LGONG_QUERY_MLN_ACCOUNT_INFO = "query_mln_account_info";

	/**
	 * Set by showTopWindow and not read anywhere else in this class.
	 */
	Activity topWindowActivity;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate()");
		Proxy.start(this);
		// super.init() comes before every appView call below, and Proxy.supportWebview is called
		// only after it.
		super.init();
		Proxy.supportWebview(this);
		// Page load timeout in milliseconds: 60000 ms is 60 seconds.
		super.setIntegerProperty("loadUrlTimeoutValue", 60000);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.getSettings().setAllowFileAccess(true);// 允许WebView使用File协议
		appView.setVisibility(View.VISIBLE);
		appView.setWebViewClient(new TelleniaWebViewClient(this, appView));
		// Full display size in pixels, handed to CourseService so course pages can be laid out to
		// it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		CourseService.get().setCoursePageWidthHeight(width, height);

		// MainHomeActivity.mContext is a static reference; finishing it here closes any still-open
		// home screen before a fresh login may start another one.
		if (null != MainHomeActivity.mContext) {
			// isDestroyed() 需要 API 17 以上
			if (Build.VERSION.SDK_INT < 17 || !MainHomeActivity.mContext.isDestroyed()) {
				MainHomeActivity.mContext.finish();
			}
		}
		// Restored state or a logged-in flag with network both trigger a non-forced login; without
		// the logged-in flag the start page is loaded; logged in but offline replays the cached
		// replies.
		if (savedInstanceState != null) {
			LogUtil.d(TAG, "程序被系统回收,需要重新登录!");
			FirstLoging("0");
		} else if (!ElnApplication.getIsLogined()) {
			String logUrl = getIntent().getStringExtra("url");
			// The check picks between Cordova's own loadUrl and the instrumented WebView loadUrl
			// for the start page.
			if (!((Object) this instanceof WebView)) {
				super.loadUrl(logUrl);
			} else {
				WebviewInstrumentation.loadUrl((WebView) (Object) this, logUrl);
			}
		} else if (CheckNetworkUtil.checkNetWork(this)) {
			FirstLoging("0");
		} else {
			// Both strings are written by the online path: the first in FirstLoging's onSuccess,
			// the second in getCountInfo's onSuccess.
			String url_loginaction = SharePreferenceUtils.getPrefString(this, LOGING_URL_LOGINACTION, "");
			String query_mln_account_info = SharePreferenceUtils.getPrefString(this, LGONG_QUERY_MLN_ACCOUNT_INFO, "");
			if (TextUtils.isEmpty(url_loginaction) || TextUtils.isEmpty(query_mln_account_info)) {
				Otherutil.showToast(this, "登录失败", 800);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(url_loginaction);
					// If "success" is false or absent nothing further happens here: no toast, no
					// page load, and the activity stays as it is.
					if (jsonObject.optBoolean("success")) {
						JSONObject jsobj1 = jsonObject.getJSONObject("returnObject");

						ElnApplication.userBean.setSessionId(jsobj1.optString("sessionId"));

						JSONObject subJsObj = jsobj1.getJSONObject("user");
						ElnApplication.userBean.setTotalCredit(subJsObj.optString("totalCredit"));
						ElnApplication.userBean.setTotalExp(subJsObj.optString("totalExp"));
						ElnApplication.userBean.setUserId(subJsObj.optString("userId"));
						ElnApplication.userBean.setUserNo(subJsObj.optString("userNo"));

						// The cached account-info reply is fed to the same handler as the online
						// path, so userBean is filled the same way offline.
						onLoginSuccess(new JSONObject(query_mln_account_info));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Otherutil.showToast(this, "登录失败", 800);
				}
			}
		}
	}

	/**
	 * 登录
	 * 
	 * @param isForceLogin
	 *            为“1”时强制登录
	 */
	private void FirstLoging(final String isForceLogin) {
		// Without a network it returns before any request, so no progress dialog is shown and
		// nothing is cached.
		if (!CheckNetworkUtil.checkNetWork(this)) {
			Otherutil.showToast(this, R.string.network_no, 800);
			return;
		}
		// Credentials come from the app's shared preferences, not from any field in this activity.
		String username = Preferences.getUserNo(ElnApplication.sharePref);
		String password = Preferences.getPassword(ElnApplication.sharePref);

		RequestParams params = new RequestParams();
		params.addBodyParameter("userNo", username);
		params.addBodyParameter("userPassword", password);
		// 是否强制登录，为1是强制登录
		params.addBodyParameter("isForceLogin", isForceLogin);
		// 设置通用参数
		params.addBodyParameter("commonParam.os", "1");
		params.addBodyParameter("commonParam.osVersion", Build.VERSION.RELEASE);
		params.addBodyParameter("commonParam.netType", ElnApplication.GetNetworkType(this) + "");
		params.addBodyParameter("commonParam.appVersion", ElnApplication.getAppVersionName(this));
		params.addBodyParameter("commonParam.coreVersion", ElnApplication.getKernelVersion());
		// The push registration ID is what gets sent under the "imei" parameter.
		params.addBodyParameter("commonParam.imei", JPushInterface.getRegistrationID(this));
		params.addBodyParameter("commonParam.brand", Build.BRAND);
		params.addBodyParameter("commonParam.machineModel", Build.MODEL);
		// Device class code: "3" for a tablet as judged by ElnApplication.isPad, "2" otherwise.
		params.addBodyParameter("commonParam.model", ElnApplication.isPad(this) ? "3" : "2");
		params.addBodyParameter("commonParam.screen", ElnApplication.getDisplayWH(this));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_LOGINACTION, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The progress dialog is the shared static in PromptManagerDialog; the key
				// listener lets the back key dismiss it.
				PromptManagerDialog.startProgressDialog(JumpActivity.this, " 登录中...");
				PromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG, "发布数据成功返回");
				if (TextUtils.isEmpty(responseInfo.result)) {
					closeDialogAndJump("登录失败");
				} else {
					// 保存登陆返回数据
					SharePreferenceUtils.setPrefString(JumpActivity.this, LOGING_URL_LOGINACTION, responseInfo.result);
					LogUtil.d(TAG, "保存登陆成功返回的值");
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);

						if (jsonObject.optBoolean("success")) {
							JSONObject jsobj1 = jsonObject.getJSONObject("returnObject");

							ElnApplication.userBean.setSessionId(jsobj1.optString("sessionId"));

							JSONObject subJsObj = jsobj1.getJSONObject("user");
							ElnApplication.userBean.setTotalCredit(subJsObj.optString("totalCredit"));
							ElnApplication.userBean.setTotalExp(subJsObj.optString("totalExp"));
							ElnApplication.userBean.setUserId(subJsObj.optString("userId"));
							ElnApplication.userBean.setUserNo(subJsObj.optString("userNo"));
							// The progress dialog is left open here; getCountInfo's onSuccess
							// stops it.
							getCountInfo("0");
						} else {
							// 是否是强制登录
							int resultCode = jsonObject.optInt("resultCode");
							String message = jsonObject.optString("message");
							// resultCode 1 asks the user to confirm: "继续" calls FirstLoging("1")
							// to force the login, and cancel only dismisses, leaving the page
							// without a reload.
							if (resultCode == 1) {
								BaseDialog dialog = BaseDialog.getDialog(JumpActivity.this, "提示", message, "继续",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												FirstLoging("1");
											}
										}, "取消", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								dialog.show();
								// The progress dialog is stopped while the confirm dialog stays on
								// screen.
								clossDialog();
							} else {
								closeDialogAndJump(jsonObject.optString("message"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						closeDialogAndJump("登录失败");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// HTTP 404 or 502 shows the network_upgrade string; any other failure shows
				// network_abnormal, and both reload the start page.
				if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
					closeDialogAndJump(R.string.network_upgrade);
				} else {
					closeDialogAndJump(R.string.network_abnormal);
				}
			}
		});
	}

	/**
	 * Stops the shared progress dialog only when it exists and is showing, so calling it twice
	 * does nothing the second time.
	 */
	private void clossDialog() {
		if (null != PromptManagerDialog.progressDialog && PromptManagerDialog.progressDialog.isShowing()) {
			PromptManagerDialog.stopProgressDialog();
		}
	}

	/**
	 * Shared failure path: hides the progress dialog, shows the message for 800 ms and reloads the
	 * start page from the intent's "url" extra. Any exception is reported through MobclickAgent
	 * instead of being thrown.
	 */
	private void closeDialogAndJump(String content) {
		clossDialog();
		try {
			Otherutil.showToast(this, content, 800);
			String logUrl = getIntent().getStringExtra("url");
			if (!((Object) this instanceof WebView)) {
				loadUrl(logUrl);
			} else {
				WebviewInstrumentation.loadUrl((WebView) (Object) this, logUrl);
			}
		} catch (Exception e) {
			MobclickAgent.reportError(JumpActivity.this, e);
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the string resource and delegates to the text overload.
	 */
	private void closeDialogAndJump(int id) {
		closeDialogAndJump(getString(id));
	}
	
	/**
	 * 获取信息
	 * 
	 * @param isForceLogin
	 */
	private void getCountInfo(final String isForceLogin) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userNo", ElnApplication.userBean.getUserNo());
		params.addBodyParameter("sessionId", ElnApplication.userBean.getSessionId());
		params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
		// 是否强制登录，为1是强制登录
		params.addBodyParameter("isForceLogin", isForceLogin);
		// 设置通用参数
		params.addBodyParameter("commonParam.os", "1");
		params.addBodyParameter("commonParam.osVersion", Build.VERSION.RELEASE);
		params.addBodyParameter("commonParam.netType", ElnApplication.GetNetworkType(this) + "");
		params.addBodyParameter("commonParam.appVersion", ElnApplication.getAppVersionName(this));
		params.addBodyParameter("commonParam.coreVersion", ElnApplication.getKernelVersion());
		params.addBodyParameter("commonParam.imei", JPushInterface.getRegistrationID(this));
		params.addBodyParameter("commonParam.brand", Build.BRAND);
		params.addBodyParameter("commonParam.machineModel", Build.MODEL);
		params.addBodyParameter("commonParam.model", ElnApplication.isPad(this) ? "3" : "2");
		params.addBodyParameter("commonParam.screen", ElnApplication.getDisplayWH(this));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ElnUrl.QUERY_MLN_ACCOUNT_INFO, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG, "发布数据成功返回");
				// The login progress dialog opened in FirstLoging is closed here whatever the
				// reply holds.
				if (null != PromptManagerDialog.progressDialog && PromptManagerDialog.progressDialog.isShowing()) {
					PromptManagerDialog.stopProgressDialog();
				}
				if (TextUtils.isEmpty(responseInfo.result)) {
					// An empty reply only shows a toast and does not reload the page, unlike the
					// JSON parse failure below.
					Otherutil.showToast(JumpActivity.this, "获取数据异常", 800);
				} else {
					// 保存登陆成功数据
					SharePreferenceUtils.setPrefString(JumpActivity.this, LGONG_QUERY_MLN_ACCOUNT_INFO, responseInfo.result);
					LogUtil.d(TAG, "发布数据成功返回");
					try {
						onLoginSuccess(new JSONObject(responseInfo.result));					
					} catch (JSONException e) {
						e.printStackTrace();
						closeDialogAndJump("获取数据异常");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialogAndJump("获取数据异常");
			}
		});
	}

	/**
	 * 登录成功 处理业务流程
	 * 
	 * @param content
	 * 
	 */
	public void onLoginSuccess(JSONObject content) {
		try {
			if(null == content){
				// 返回提示
				closeDialogAndJump("登录失败");
				return;
			}
			if (content.optBoolean("success")) {
				// These fetches throw when "returnObject" or "user" is missing, which lands in the
				// JSONException handler.
				JSONObject jsobj1 = content.getJSONObject("returnObject");
				JSONObject subJsObj = jsobj1.getJSONObject("user");
				ElnApplication.userBean.setSessionId(jsobj1.optString("sessionId"));
				ElnApplication.userBean.setTotalCredit(subJsObj.optString("totalCredit"));
				ElnApplication.userBean.setTotalExp(subJsObj.optString("totalExp"));
				ElnApplication.userBean.setUserId(subJsObj.optString("userId"));
				ElnApplication.userBean.setUserNo(subJsObj.optString("userNo"));
				ElnApplication.userBean.setOrganizeId(subJsObj.optString("organizeId"));
				ElnApplication.userBean.setOrganizeName(subJsObj.optString("organizeName"));
				ElnApplication.userBean.setPhotoUrl(subJsObj.optString("photoUrl"));
				ElnApplication.userBean.setPostName(subJsObj.optString("postName"));
				ElnApplication.userBean.setSex(subJsObj.optString("sex"));
				ElnApplication.userBean.setTotalCredit(subJsObj.optString("totalCredit"));
				ElnApplication.userBean.setTotalExp(subJsObj.optString("totalExp"));
				ElnApplication.userBean.setUserId(subJsObj.optString("userId"));
				ElnApplication.userBean.setUserName(subJsObj.optString("userName"));
				ElnApplication.userBean.setUserNo(subJsObj.optString("userNo"));

				// Each value is committed separately, so two synchronous writes happen.
				ElnApplication.sharePref.edit().putString("userName", subJsObj.optString("userName")).commit();
				ElnApplication.sharePref.edit().putString("userId", subJsObj.optString("userId")).commit();

				// Per-user cache folder and database name both end in the userId: for userId
				// "1024" that is CACHE_FILE_PATH + "1024" and "tellenia_1024".
				File userFile = new File(ElnUrl.CACHE_FILE_PATH + subJsObj.optString("userId"));
				if (!userFile.exists()) {
					userFile.mkdirs();
				}
				String dbName = "tellenia_" + subJsObj.optString("userId");
				Context context = getApplicationContext();
				DbUtils dao = DbUtils.create(context, dbName);
				Log.e("jumpActio>>>>>>>", "" + dao);
				// ApiService and CourseService share the same DbUtils instance, and CourseService
				// must be initialised before chageDwonStatus uses it.
				ApiService.get().init(dao);
				CourseService.get().init(dao);
				CourseService.get().chageDwonStatus();

				// Active downloads are moved to the paused state for the new session.
				DownLoadCourse.getInstance().getDownloadManager().setDownlodingToPasue();

				if (null != PromptManagerDialog.progressDialog && PromptManagerDialog.progressDialog.isShowing()) {
					PromptManagerDialog.stopProgressDialog();
				}

				Intent i = new Intent();
				i.setClass(this, MainHomeActivity.class);
				this.startActivity(i);
				// Returning here skips the failure toast below.
				return;
			}
			String message = content.optString("message");
			if (TextUtils.isEmpty(message)) {
				message = "登录失败";
			}
			Otherutil.showToast(this, message, 800);
		} catch (JSONException e) {
			MobclickAgent.reportError(JumpActivity.this, e);
			e.printStackTrace();
			closeDialogAndJump("登录失败");
		} catch (Exception e) {
			MobclickAgent.reportError(JumpActivity.this, e);
			e.printStackTrace();
			closeDialogAndJump("登录失败");
		}
	}

	/**
	 * Only a back-key press (ACTION_DOWN) stops the progress dialog, and only while the activity
	 * is not finishing. Returning false leaves the event to the dialog's default handling.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			// 返回键按下时关闭进度框
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if ( !isFinishing() && null != PromptManagerDialog.progressDialog
						&& PromptManagerDialog.progressDialog.isShowing()) {
					PromptManagerDialog.stopProgressDialog();
				}
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			return false;
		}

	};

	/**
	 * Shows the welcome layout as a system-level overlay window the full width of the screen. On
	 * phones the height loses the status bar: a 1920 px screen with a 72 px bar gives 1848 px. A
	 * background thread waits 2400 ms and then removes the view on the UI thread.
	 */
	public void showTopWindow(Activity activity) {
		this.topWindowActivity = activity;
		LayoutInflater inflater = LayoutInflater.from(this);
		final View v = inflater.inflate(R.layout.activity_welcome, null);
		// "window" is the value of Context.WINDOW_SERVICE.
		final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");

		WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE; // 设置window type
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		windowManagerParams.x = 0; // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		windowManagerParams.y = 0;
		windowManagerParams.width = screenWidth;
		if (PadUtils.isPad(this)) {
			windowManagerParams.height = screenHeight;
		} else {
			windowManagerParams.height = screenHeight - getStatusHeight(activity);
		}

		windowManager.addView(v, windowManagerParams);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the sleep is interrupted the error is reported and the overlay is never
					// removed by this thread.
					Thread.sleep(2400);
					// A view is removed on the UI thread that added it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clearTopWindow(v);
						}
					});
				} catch (InterruptedException e) {
					MobclickAgent.reportError(JumpActivity.this, e);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Removes the view only when it is non-null and currently shown, so a view that has already
	 * gone is ignored.
	 */
	public void clearTopWindow(View view) {
		if (view != null && view.isShown()) {
			WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");
			windowManager.removeView(view);
		}
	}

	/**
	 * Takes the top of the visible display frame as the status bar height. When that is 0 it reads
	 * the internal "status_bar_height" dimension by reflection. If the reflection fails the error
	 * is reported and 0 is returned.
	 */
	public int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect localRect = new Rect();
		try {
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
			statusHeight = localRect.top;
			if (0 == statusHeight) {
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(i5);
			}
		} catch (Exception e) {
			MobclickAgent.reportError(JumpActivity.this, e);
		}
		return statusHeight;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onResume()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (Activity aactivity : ElnApplication.currentActiviyList) {
				if (!aactivity.isFinishing()) {
					aactivity.finish();
				}
			}
			System.gc();
			System.exit(0);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()");
		// Both analytics SDKs get resume here and the matching pause in onPause.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(TAG, "onPause()");
		MobclickAgent.onPause(this);
		StatService.onPause(this);

	}

}
