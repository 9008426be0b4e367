/*
 * Runs the app's login hand-off inside a Cordova web view and, when login succeeds, opens
 * ElnMainHomeActivity. onCreate sets up the web view, then takes one of three paths: it loads the
 * login page from the intent's "url" extra, logs in again over the network, or replays cached
 * server responses when offline. FirstLoging posts the stored credentials, fills the shared
 * ElnApplication.userBean and chains to getCountInfo, whose response goes to onLoginSuccess. Each
 * failure path ends in closeDialogAndJump, which closes the shared progress dialog and falls back
 * to the login page. Both raw responses are cached in preferences under the two key constants so
 * the offline path can reuse them.
 */
package com.tellenia.eln.activity;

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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.PadUtils;
import com.selnotro.chameleon.util.Preferences;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.fragment.ElnTelleniaWebViewClient;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBApiUtil;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.mato.sdk.proxy.Proxy;

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova activity that owns appView. It drives the two-step login (login request, then
 * account-info request) and also offers a temporary full-screen overlay through showTopWindow and
 * clearTopWindow.
 */
@Instrumented
public class ElnJumpActivity extends CordovaActivity {
	private static final String TAG = ElnJumpActivity.class.getSimpleName();

	/**
	 * Preference key for the raw JSON body from the login endpoint. FirstLoging's onSuccess writes
	 * it and onCreate's offline branch reads it.
	 */
	public static final String LOGING_URL_LOGINACTION = "url_loginaction";

	/**
	 * Preference key for the raw account-info response. getCountInfo writes it, and the offline
	 * branch passes it straight to onLoginSuccess.
	 */
	public static final String LGONG_QUERY_MLN_ACCOUNT_INFO = "query_mln_account_info";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate()");
		// appView is only usable after super.init() creates it, so the proxy hooks and every
		// appView setting below must stay after that call.
		Proxy.start(this);
		super.init();
		Proxy.supportWebview(this);
		// Cordova reads this value in milliseconds, so page loads get 60 seconds before they time
		// out.
		super.setIntegerProperty("loadUrlTimeoutValue", 60000);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.getSettings().setAllowFileAccess(true);
		appView.setVisibility(View.VISIBLE);
		appView.setWebViewClient(new ElnTelleniaWebViewClient(this, appView));
		// The full display size in pixels is handed to the course helper for its course pages.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		ElnDBCourseUtil.get().setCoursePageWidthHeight(width, height);
		// Finishes the home activity from a previous session, which is held in a static field.
		// isDestroyed() exists only from API 17, so older devices finish it without that check.
		if (ElnMainHomeActivity.mContext != null) {
			if (Build.VERSION.SDK_INT < 17
					|| (Build.VERSION.SDK_INT >= 17 && !ElnMainHomeActivity.mContext
							.isDestroyed())) {
				ElnMainHomeActivity.mContext.finish();
			}
		}
		// The push registration ID serves as the device identifier, with
		// ElnApplication.getAndroidIMIE as the fallback when it is empty. The result goes into
		// ANDROID_IMIE, which both request builders send as commonParam.imei.
		String android_imie = JPushInterface.getRegistrationID(this);
		if (TextUtils.isEmpty(android_imie)) {
			android_imie = ElnApplication.getAndroidIMIE(this);
		}
		ElnApplication.ANDROID_IMIE = android_imie;
		// A non-null saved state means the system recreated the activity, so login is repeated
		// with isForceLogin "0" rather than trusting in-memory state.
		if (savedInstanceState != null) {
			LogUtil.d(TAG, "程序被系统回收,需要重新登录!");
			FirstLoging("0");

		} else {
			// With no successful login yet, only the login page from the "url" extra is loaded and
			// no request is sent.
			if (!ElnApplication.getIsLogined()) {
				// 未登陆成功
				String logUrl = getIntent().getStringExtra("url");
				if (!((Object) this instanceof WebView)) {
					super.loadUrl(logUrl);
				} else {
					WebviewInstrumentation.loadUrl((WebView) (Object) this, logUrl);
				}
			} else {
				// Already logged in: with a network the login is redone online, otherwise the
				// cached responses are used.
				if (ElnCheckNetworkUtil.checkNetWork(this)) {
					FirstLoging("0");
				} else {
					String url_loginaction = ElnSharePreferenceUtils
							.getPrefString(this, LOGING_URL_LOGINACTION, "");
					String query_mln_account_info = ElnSharePreferenceUtils
							.getPrefString(this, LGONG_QUERY_MLN_ACCOUNT_INFO,
									"");
					// If either cached response is missing, offline login cannot be rebuilt, so
					// only a failure toast is shown and nothing is loaded.
					if (TextUtils.isEmpty(url_loginaction)
							|| TextUtils.isEmpty(query_mln_account_info)) {
						// 是第一次登陆
						ElnOtherutil.showToast(this, "登录失败", 800);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(
									url_loginaction);
							boolean success = jsonObject
									.optBoolean("success");
							// Applies the same userBean fields as the online login, then passes
							// the cached account-info JSON to onLoginSuccess, which does the
							// navigation. getJSONObject throws when "returnObject" or "user" is
							// missing, which lands in the catch below.
							if (success) {
								JSONObject returnObject = jsonObject
										.getJSONObject("returnObject");
								ElnApplication.userBean.setSessionId(returnObject
										.optString("sessionId"));
								JSONObject subJsObj = returnObject
										.getJSONObject("user");

								ElnApplication.userBean.setTotalCredit(subJsObj
										.optString("totalCredit"));
								ElnApplication.userBean.setTotalExp(subJsObj
										.optString("totalExp"));
								ElnApplication.userBean.setUserId(subJsObj
										.optString("userId"));
								ElnApplication.userBean.setUserNo(subJsObj
										.optString("userNo"));
								onLoginSuccess(new JSONObject(
										query_mln_account_info));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ElnOtherutil.showToast(this, "登录失败", 800);
						}
					}

				}
			}
		}

	}

	/**
	 * First step of the login chain. isForceLogin is "0" for a normal attempt and "1" when the
	 * user confirms the server's resultCode 1 prompt. Without a network it shows a toast and sends
	 * nothing.
	 */
	private void FirstLoging(String isForceLogin) {
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(this, R.string.network_no, 800);
		} else {
			String username = Preferences
					.getUserNo(ElnApplication.sharePref);
			String password = Preferences.getPassword(ElnApplication.sharePref);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userNo", username);
			params.addBodyParameter("userPassword", password);
			params.addBodyParameter("isForceLogin", isForceLogin);
			// This commonParam block is the same one getCountInfo sends. os is "1", and model is
			// "3" on a pad and "2" otherwise; e.g. a phone sends "2". The integer network type
			// becomes a string through concatenation.
			params.addBodyParameter("commonParam.os", "1");
			params.addBodyParameter("commonParam.osVersion", Build.VERSION.RELEASE);
			params.addBodyParameter("commonParam.netType",
					ElnApplication.GetNetworkType(this) + "");
			params.addBodyParameter("commonParam.appVersion",
					ElnApplication.getAppVersionName(this));
			params.addBodyParameter("commonParam.coreVersion",
					ElnApplication.getKernelVersion());
			params.addBodyParameter("commonParam.imei",
					ElnApplication.ANDROID_IMIE);
			params.addBodyParameter("commonParam.brand", Build.BRAND);
			params.addBodyParameter("commonParam.machineModel", Build.MODEL);
			params.addBodyParameter("commonParam.model",
					(ElnApplication.isPad(this) ? "3" : "2"));
			params.addBodyParameter("commonParam.screen",
					ElnApplication.getDisplayWH(this));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_LOGINACTION,
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// The shared progress dialog stays open after this request succeeds
							// and is only closed by getCountInfo's callback or by a failure path.
							// onKeyListener lets Back dismiss it.
							ElnPromptManagerDialog.startProgressDialog(
									ElnJumpActivity.this, " 登录中...");
							ElnPromptManagerDialog.progressDialog
									.setOnKeyListener(onKeyListener);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// 登录返回值含会话标识，不写入日志
							LogUtil.d(TAG, "发布数据成功返回的数据：");
							// An empty body counts as a failed login.
							if (TextUtils.isEmpty(responseInfo.result)) {
								closeDialogAndJump("登录失败");
							} else {
								// The raw body is cached before it is parsed, whatever its success
								// flag says, so the offline branch later re-checks "success"
								// itself.
								ElnSharePreferenceUtils.setPrefString(
										ElnJumpActivity.this,
										LOGING_URL_LOGINACTION,
										responseInfo.result);
								LogUtil.d(TAG, "保存登陆成功返回的值");
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									boolean success = jsonObject
											.optBoolean("success");
									// 登陆返回的状态码
									if (success) {
										JSONObject returnObject = jsonObject
												.getJSONObject("returnObject");
										ElnApplication.userBean
												.setSessionId(returnObject
														.optString("sessionId"));
										JSONObject subJsObj = returnObject
												.getJSONObject("user");

										ElnApplication.userBean
												.setTotalCredit(subJsObj
														.optString("totalCredit"));
										ElnApplication.userBean
												.setTotalExp(subJsObj
														.optString("totalExp"));
										ElnApplication.userBean
												.setUserId(subJsObj
														.optString("userId"));
										ElnApplication.userBean
												.setUserNo(subJsObj
														.optString("userNo"));
										// sessionId and userId are now in userBean, which
										// getCountInfo needs for its request parameters.
										getCountInfo("0");
									} else {
										int resultCode = jsonObject
												.optInt("resultCode");
										String message = jsonObject
												.optString("message");
										// resultCode 1 asks the user to confirm. "Continue"
										// retries with isForceLogin "1", and "Cancel" loads the
										// login page. The progress dialog is closed right after
										// the choice dialog appears.
										if (resultCode == 1) {
											ElnBaseDialog dialog = ElnBaseDialog
													.getDialog(
															ElnJumpActivity.this,
															"提示",
															message,
															"继续",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	FirstLoging("1");
																}
															},
															"取消",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	String logUrl = getIntent()
																			.getStringExtra(
																					"url");
																	if (!((Object) ElnJumpActivity.this instanceof WebView)) {
																		loadUrl(logUrl);
																	} else {
																		WebviewInstrumentation
																				.loadUrl(
																						(WebView) (Object) ElnJumpActivity.this,
																						logUrl);
																	}

																}
															});
											dialog.show();
											clossDialog();

										} else {
											// Any other failure code shows the server's message
											// and returns to the login page.
											closeDialogAndJump(jsonObject
													.optString("message"));
										}
									}
								} catch (JSONException e) {
									// Reached when the body is not valid JSON or lacks
									// "returnObject" or "user".
									e.printStackTrace();
									closeDialogAndJump("登录失败");
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// HTTP 404 and 502 map to the network_upgrade message, and every other
							// failure maps to network_abnormal.
							if (error.getExceptionCode() == 404
									|| error.getExceptionCode() == 502) {
								closeDialogAndJump(R.string.network_upgrade);
							} else {
								closeDialogAndJump(R.string.network_abnormal);
							}

						}
					});
		}

	}

	/**
	 * The dialog is a static field that may never have been created, for example on the offline
	 * path, so it is checked before it is stopped.
	 */
	private void clossDialog() {
		if (ElnPromptManagerDialog.progressDialog != null
				&& ElnPromptManagerDialog.progressDialog.isShowing()) {
			ElnPromptManagerDialog.stopProgressDialog();
		}
	}

	/**
	 * Common failure exit: closes the dialog, shows the message and loads the intent's "url" page.
	 * Any exception is printed and swallowed, so a failure callback does not crash the activity.
	 */
	private void closeDialogAndJump(String content) {
		clossDialog();
		try {
			ElnOtherutil.showToast(this, content, 800);
			String logUrl = getIntent().getStringExtra("url");
			if (!((Object) this instanceof WebView)) {
				loadUrl(logUrl);
			} else {
				WebviewInstrumentation.loadUrl((WebView) (Object) this, logUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overload for string resources, resolved through getString before the same steps run.
	 */
	private void closeDialogAndJump(int id) {
		closeDialogAndJump(getString(id));
	}

	/**
	 * Second step of the login chain. It reads userNo, sessionId and userId from userBean, so it
	 * must run only after the login response has set them.
	 */
	private void getCountInfo(String isForceLogin) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userNo", ElnApplication.userBean.getUserNo());
		params.addBodyParameter("sessionId",
				ElnApplication.userBean.getSessionId());
		params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
		params.addBodyParameter("isForceLogin", isForceLogin);
		params.addBodyParameter("commonParam.os", "1");
		params.addBodyParameter("commonParam.osVersion", Build.VERSION.RELEASE);
		params.addBodyParameter("commonParam.netType",
				ElnApplication.GetNetworkType(this) + "");
		params.addBodyParameter("commonParam.appVersion",
				ElnApplication.getAppVersionName(this));
		params.addBodyParameter("commonParam.coreVersion",
				ElnApplication.getKernelVersion());
		params.addBodyParameter("commonParam.imei", ElnApplication.ANDROID_IMIE);
		params.addBodyParameter("commonParam.brand", Build.BRAND);
		params.addBodyParameter("commonParam.machineModel", Build.MODEL);
		params.addBodyParameter("commonParam.model",
				(ElnApplication.isPad(this) ? "3" : "2"));
		params.addBodyParameter("commonParam.screen",
				ElnApplication.getDisplayWH(this));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				ElnUrl.QUERY_MLN_ACCOUNT_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtil.d(TAG, "发布数据成功返回的数据："
								+ responseInfo.result);
						// The progress dialog is closed before the body is checked, so an empty
						// result leaves only a toast and no page load.
						if (ElnPromptManagerDialog.progressDialog != null
								&& ElnPromptManagerDialog.progressDialog
										.isShowing()) {
							ElnPromptManagerDialog.stopProgressDialog();

						}
						if (TextUtils.isEmpty(responseInfo.result)) {
							ElnOtherutil.showToast(ElnJumpActivity.this,
									"获取数据异常", 800);
						} else {
							// Cached for the offline branch in onCreate, under the same key it
							// reads.
							ElnSharePreferenceUtils.setPrefString(
									ElnJumpActivity.this,
									LGONG_QUERY_MLN_ACCOUNT_INFO,
									responseInfo.result);
							LogUtil.d(TAG, "发布数据成功返回的数据："
									+ responseInfo.result);
							try {
								// Parse errors here fall back to the login page, and a parsed body
								// is checked again by onLoginSuccess.
								onLoginSuccess(new JSONObject(
										responseInfo.result));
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
	 * 登录成功后调转
	 */
	public void onLoginSuccess(JSONObject content) {
		// Takes the account-info response. On success it stores profile fields, prepares per-user
		// storage and opens the home screen. Any other outcome goes through closeDialogAndJump.
		try {
			if (content == null) {
				closeDialogAndJump("登录失败");
				return;
			} else if (content.optBoolean("success")) {
				// 登陆成功
				JSONObject subJsObj = content.getJSONObject("returnObject")
						.getJSONObject("user");
				ElnApplication.userBean
						.setOrganizeId(subJsObj.optString("organizeId"));
				ElnApplication.userBean.setOrganizeName(subJsObj
						.optString("organizeName"));
				ElnApplication.userBean
						.setPhotoUrl(subJsObj.optString("photoUrl"));
				ElnApplication.userBean
						.setPostName(subJsObj.optString("postName"));
				ElnApplication.userBean.setSex(subJsObj.optString("sex"));
				ElnApplication.userBean.setTotalCredit(subJsObj
						.optString("totalCredit"));
				ElnApplication.userBean.setTotalExp(subJsObj
						.optString("totalExp"));
				ElnApplication.userBean.setUserId(subJsObj.optString("userId"));
				ElnApplication.userBean
						.setUserName(subJsObj.optString("userName"));
				ElnApplication.userBean.setUserNo(subJsObj.optString("userNo"));
				// 存储用户名,userId
				ElnApplication.sharePref.edit()
						.putString("userName", subJsObj.optString("userName"))
						.commit();
				ElnApplication.sharePref.edit()
						.putString("userId", subJsObj.optString("userId"))
						.commit();
				// Per-user cache directory named after the userId; mkdirs also creates any missing
				// parent directories.
				File userFile = new File(ElnUrl.CACHE_FILE_PATH
						+ subJsObj.optString("userId"));
				if (!userFile.exists()) {
					userFile.mkdirs();
				}
				/***************** 用户的数据库创建 **********/
				String dbName = "tellenia_" + subJsObj.optString("userId");
				Context context = getApplicationContext();
				DbUtils dao = DbUtils.create(context, dbName, 2,
						new DbUtils.DbUpgradeListener() {

							@Override
							public void onUpgrade(DbUtils db, int oldVersion,
									int newVersion) {
								if (oldVersion < 2) {
									try {
										db.dropTable(ElnCourseBean.class);
										db.dropTable(ElnDownLoadBean.class);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
						});
				Log.e("jumpActio>>>>>>>", "" + dao);
				// Both helpers share this DbUtils instance, and it must be set before
				// chageDwonStatus uses the database.
				ElnDBApiUtil.get().init(dao);
				ElnDBCourseUtil.get().init(dao);
				// 把以前下载中的更改成等待下载
				ElnDBCourseUtil.get().chageDwonStatus();
				// The download manager gets the matching reset for its in-memory tasks.
				ElnDownLoadCourse.getInstance().getDownloadManager()
						.setDownlodingToPasue();
				// Clears the log_out and close_the_software flags for the new session.
				ElnSharePreferenceUtils.setPrefBoolean(this,
						"log_out", false);
				ElnSharePreferenceUtils.setPrefBoolean(this,
						"close_the_software", false);
				// The dialog is closed before the home screen starts so it is not left over it.
				if (ElnPromptManagerDialog.progressDialog != null
						&& ElnPromptManagerDialog.progressDialog.isShowing()) {
					ElnPromptManagerDialog.stopProgressDialog();

				}
				Intent i = new Intent();
				i.setClass(this, ElnMainHomeActivity.class);
				startActivity(i);
				return;
			} else {
				String message = content.optString("message");
				if (TextUtils.isEmpty(message)) {
					message = "登录失败";
				}
				closeDialogAndJump(message);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			closeDialogAndJump("登录失败");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			closeDialogAndJump("登录失败");
		}

	}

	/**
	 * Back on the progress dialog only dismisses it. The HTTP request is not cancelled and its
	 * callbacks still run. Returning false leaves the key to the dialog's default handling.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!isFinishing()) {
					if (ElnPromptManagerDialog.progressDialog != null
							&& ElnPromptManagerDialog.progressDialog
									.isShowing()) {
						ElnPromptManagerDialog.stopProgressDialog();
					}
				}
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			return false;
		}
	};

	/**
	 * Set to the activity passed to the latest showTopWindow call.
	 */
	Activity hostActivity;

	/**
	 * 显示提示框
	 * 
	 * @param activity
	 */
	public void showTopWindow(Activity activity) {
		// Adds the welcome layout as a window over the whole screen, then removes it again on a
		// timer. On phones the height leaves out the status bar, and on pads it covers the full
		// display height.
		hostActivity = activity;
		final View view = LayoutInflater.from(this).inflate(
				R.layout.eln_activity_welcome, null);
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		int with = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = with;
		if (PadUtils.isPad(this)) {
			wmParams.height = height;
		} else {
			// Height minus the status bar, measured from the given activity's window.
			wmParams.height = height - getStatusHeight(activity);
		}
		wm.addView(view, wmParams);
		// After 2400 ms on a background thread, the overlay is removed on the UI thread. If it is no
		// longer shown, clearTopWindow leaves it alone.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2400); // 线程暂停2.4秒，单位毫秒
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clearTopWindow(view);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 清除顶部显示的窗口信息
	 */
	public void clearTopWindow(View view) {
		// Only a view that is currently shown is removed, so a later call on the same view does
		// nothing.
		if (null != view) {
			if (view.isShown()) {
				WindowManager wm = (WindowManager) getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(view);
			}
		}
	}

	/**
	 * Returns the status bar height in pixels. It uses the top of the visible display frame, or
	 * the internal status_bar_height dimension when that top is 0. Any exception leaves the result
	 * at 0.
	 */
	public int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect localRect = new Rect();
		try {
			Window window = activity.getWindow();
			View decorView = window.getDecorView();
			decorView.getWindowVisibleDisplayFrame(localRect);
			statusHeight = localRect.top;
			if (0 == statusHeight) {
				// Reads the resource id of the internal status bar dimension by reflection, then
				// converts it to pixels for this activity.
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int statusBarHeightId = Integer.parseInt(localClass
						.getField("status_bar_height").get(localObject)
						.toString());
				statusHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
			}
		} catch (Exception e) {
		}
		return statusHeight;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onResume()");
	}

	/**
	 * Back finishes every activity in currentActiviyList that is not already finishing, then ends
	 * the process with System.exit(0), so the return after it is not reached.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (Activity activity : ElnApplication.currentActiviyList) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			System.gc();
			System.exit(0);
			return false;
		}

		// Every other key goes to Cordova's default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogUtil.d(TAG, "onResume()");
		// Paired with StatService.onPause so the analytics library can measure time on this page.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(TAG, "onPause()");
		StatService.onPause(this);
	}

}
