/*
 * Runs the splash screen's startup chain, where each asynchronous step calls the next from its
 * callback. First a service-status check, then unpacking of a bundled HTML zip, a token request,
 * and a module build comparison that may download and unpack a newer zip. The chain ends with an
 * app version check that may offer an APK download. In parallel, getShowDate fills the image
 * carousel from the network or from a local database. Most failures end by showing start_in and
 * hiding pbLoading; tapping start_in opens the unpacked index.html in ElnJumpActivity and finishes
 * this screen.
 */
package com.tellenia.eln.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.ServiceStopTool;
import com.tellenia.ServiceStopTool.ReuqestCallback;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.adapter.ElnImageAdapter;
import com.tellenia.eln.bean.ElnModulesBean;
import com.tellenia.eln.bean.ElnShowAdBean;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.dialog.ElnDownLoadApkDialog;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnFileUtil;
import com.tellenia.eln.utils.ElnGeneralUtils;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.ElnZipUtils;
import com.tellenia.eln.utils.db.ElnDBStartImgUtil;
import com.tellenia.eln.widget.ElnCircleFlowIndicator;
import com.tellenia.eln.widget.ElnViewFlow;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.DbUtils.DbUpgradeListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.mato.sdk.proxy.Proxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ElnStartActivity extends Activity {

	private static final String TAG = ElnStartActivity.class.getSimpleName();
	/**
	 * Holds this activity itself, assigned in onCreate, so that anonymous callbacks can pass it to
	 * toasts and adapters.
	 */
	private Context mContent;
	private FrameLayout mLayout;
	private ElnViewFlow viewFlow;
	private ElnCircleFlowIndicator indic;
	private ElnImageAdapter adapter;
	private TextView start_in;
	private ProgressBar pbLoading;
	/**
	 * Preference key that onCreate sets to true on every creation of this screen.
	 */
	public final static String CLOSE_THE_SOFTWARE = "close_the_software";
	public static final String IS_RECORD_REGISTER_TIME = "isRecordRegisterTime";
	public static final String SAVE_OUT_TIME = "saveOutTime";
	/**
	 * Preference key under which showAdapter stores how many carousel images were shown.
	 */
	public static final String SHOWADBEANLISTSIZE = "ShowAdBeanListSize";
	/**
	 * Intent extra key that carries the URL read by onPushMessage.
	 */
	public static final String START_NEW_ACTION_VIEW = "start_new_action_view";
	/**
	 * Intent action that makes onPushMessage open a URL; any other action is ignored.
	 */
	public static final String START_NEW_ACTION_VIEW_ACTION = "start_new_action_view_action";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Message 1 is posted by the module zip download's success callback, with the directory
		// holding app.zip as obj; the unzip then runs on a background task rather than on the
		// download callback.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String filepath = (String) msg.obj;
				new ULoadZipAsync().execute(new String[] { filepath });
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 点击图标重新启动判断
		ElnSharePreferenceUtils.setPrefBoolean(this,
				ElnStartActivity.CLOSE_THE_SOFTWARE, true);
		// When the launcher icon is tapped while the app already has a task whose root is another
		// activity, this copy finishes at once, so the user returns to the running task instead of
		// starting again.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eln_activity_start);
		mContent = this;

		start_in = (TextView) findViewById(R.id.start_in);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		mLayout = (FrameLayout) this.findViewById(R.id.framelayout);
		viewFlow = (ElnViewFlow) findViewById(R.id.viewflow);
		indic = ((ElnCircleFlowIndicator) findViewById(R.id.viewflowindic));
		// The proxy is started before any network request in this class is sent, since every
		// request path begins later from showStopTool's callback.
		Proxy.supportWebview(getApplication());
		Proxy.start(getApplication());
		
		// The spinner stays visible until a step of the startup chain either fails or reaches a
		// point where the user must act.
		pbLoading.setVisibility(View.VISIBLE);
		
		   showStopTool();
	        
	        // Handles a URL-opening intent that arrives with the launch; onNewIntent covers
	        // intents delivered while the activity already exists.
	        onPushMessage(getIntent());
	}
	
	public void  showStopTool() {
		   // The whole startup chain waits for this check; onResult is the only route into
		   // onServiceStopResult and from there into init.
		   ServiceStopTool.getInstance(this).asyncSerWhenLaunch(new ReuqestCallback() {
			   
			   @Override
			   public void onResult() {
				   onServiceStopResult();
			   }
		   });
	   }
	   
	   @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        
	        onPushMessage(intent);
	    }
	
	public void onPushMessage(Intent intent) {
		 // Acts only when both the action matches and the URL extra is non-empty; the URL then
		 // replaces the default and is opened by whatever app handles ACTION_VIEW, in a new task
		 // with CLEAR_TOP.
		 if (intent != null && START_NEW_ACTION_VIEW_ACTION.equals(intent.getAction())) {
			 String url = intent.getStringExtra(START_NEW_ACTION_VIEW);
			 if (!TextUtils.isEmpty(url)) {
				 String defultUrl = "https://portal.example/front/emcs-server-newMobile/guest/quickResponseCode/list";
				 if (!TextUtils.isEmpty(url)) {
					 defultUrl = url;
				 }
				 Uri uri = Uri.parse(defultUrl);
				 Intent intents = new Intent(Intent.ACTION_VIEW, uri);
				 intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(intents);
			 }
		 }
	}

	/**
	 * Called exactly once per service check from onServiceStopResult, either at once or after the
	 * user dismisses the notice. It starts the bundle unzip and token chain, registers this
	 * activity, wires the start button and opens the image database before loading the carousel.
	 */
	private void init() {
		unzipBundleIfNeeded();

		ElnApplication.activityManager.pushActivity(this);

		start_in.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToFirstModule();
			}
		});
		// Opens database DBStartIMG at version 2; the upgrade listener does nothing, so a version
		// change keeps the existing tables as they are.
		DbUtils db = DbUtils.create(ElnStartActivity.this, "DBStartIMG", 2,
				new DbUpgradeListener() {

					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {
					}
				});
		// The database helper must be initialised here before getShowDate, which queries and saves
		// advertisements through it.
		ElnDBStartImgUtil.get().init(db);
		getShowDate();

	}

	protected void onServiceStopResult() {
		// Three outcomes: if the service is over, the stop screen is shown and the chain ends
		// here. If a notice is pending, init runs only after its button is clicked, posted to the
		// UI thread. Otherwise init runs at once.
		if (ServiceStopTool.getInstance(this).isServiceOver()) {
			ServiceStopTool.getInstance(this).startStopUi(this);
			pbLoading.setVisibility(View.GONE);
		} else if (ServiceStopTool.getInstance(this).isServiceNotice()) {
			ServiceStopTool.getInstance(this).onNotice(this, new OnClickListener() {

				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						public void run() {
							init();
						}
					});
				}
			});
		} else {
			init();
		}
	}
	
	/**
	 * First network step after the local bundle is ready; only a non-empty token continues the
	 * chain to requestModule, and every other outcome shows the start button so the already
	 * unpacked bundle can still be opened.
	 */
	private void requestToken() {
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(mContent, R.string.network_no, 800);
			start_in.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("appKey", ElnUrl.APPKEY);
			params.addBodyParameter("secret", ElnUrl.SECRET);

			HttpUtils http = new HttpUtils();
			
			PackageManager manager;
			PackageInfo info = null;
			manager = this.getPackageManager();
			String versionName = null;
			try {
				info = manager.getPackageInfo(this.getPackageName(), 0);
				// An empty versionName falls back to 1.0.8, so the request URL becomes URL_TOKEN
				// plus /1.0.8/validate.
				if (TextUtils.isEmpty(info.versionName)) {
					versionName = "1.0.8";
				} else {
					versionName = info.versionName;
				}
				LogUtil.d(TAG, info.versionName);
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			String url = ElnUrl.URL_TOKEN + "/" + versionName + "/validate";
			http.send(HttpMethod.POST, url, params,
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
							LogUtil.d(TAG, "onSuccess");
							String result = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(result);
								// optString returns an empty string when the token key is missing,
								// which this branch treats the same as a failed validation.
								String token = jsonObject.optString("token");
								if (!TextUtils.isEmpty(token)) {
									requestModule(token);
								} else {
									start_in.setVisibility(View.VISIBLE);
									pbLoading.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								e.printStackTrace();
								start_in.setVisibility(View.VISIBLE);
								pbLoading.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// 404 and 502 get the upgrade message and every other error gets the
							// generic network message; both paths restore the start button.
							if (error.getExceptionCode() == 404
									|| error.getExceptionCode() == 502) {
								ElnOtherutil.showToast(ElnStartActivity.this,
										R.string.network_upgrade, 800);
								start_in.setVisibility(View.VISIBLE);
								pbLoading.setVisibility(View.GONE);
							} else {
								ElnOtherutil.showToast(ElnStartActivity.this,
										R.string.network_abnormal, 800);
								start_in.setVisibility(View.VISIBLE);
								pbLoading.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * Fetches the module list for the token and compares the first module's build number with the
	 * one stored in CubeModule.json under SDCARD_APP_PATH.
	 */
	private void requestModule(String token) {
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(mContent, R.string.network_no, 800);
			start_in.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		} else {
			HttpUtils http = new HttpUtils();
			String url = ElnUrl.URL_MODULES + token;
			http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);

					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						Gson gson = new Gson();
						List<ElnModulesBean> modulesList = gson.fromJson(
								jsonObject.getJSONArray("modules").toString(),
								new TypeToken<List<ElnModulesBean>>() {
								}.getType());
						// Only the first module in the list is considered; an empty or missing
						// list ends the chain at the start button.
						if (modulesList != null && modulesList.size() > 0) {
							int build = modulesList.get(0).getBuild();
							String bundle = modulesList.get(0).getBundle();
							String oldConfig = ElnFileUtil
									.readFileSdcard(ElnUrl.SDCARD_APP_PATH
											+ "CubeModule.json");
							// With no local CubeModule.json, buildHtml stays 0, so any positive
							// server build triggers a download. For example, server build 12
							// against a local build of 10 downloads the zip, while 10 against 10
							// skips straight to the version check.
							int buildHtml = 0;
							if (!TextUtils.isEmpty(oldConfig)) {
								jsonObject = new JSONObject(oldConfig);
								buildHtml = jsonObject.optInt("build");
							}
							if (build > buildHtml) {
								// The download URL is URL_DOWNLOAD_MODULE followed by the module's
								// bundle name and the app key as a query parameter.
								String downLoadUrl = ElnUrl.URL_DOWNLOAD_MODULE
										+ bundle + "?appKey=" + ElnUrl.APPKEY;
								downLoadAppZip(downLoadUrl);
							} else {
								requestNewVersion();
							}

						} else {
							start_in.setVisibility(View.VISIBLE);
							pbLoading.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (error.getExceptionCode() == 404
							|| error.getExceptionCode() == 502) {
						ElnOtherutil.showToast(ElnStartActivity.this,
								R.string.network_upgrade, 800);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					} else {
						ElnOtherutil.showToast(ElnStartActivity.this,
								R.string.network_abnormal, 800);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Downloads the module zip to SDCARD_APP_PATH/app.zip, which ULoadZipAsync later unpacks in
	 * place.
	 */
	private void downLoadAppZip(String url) {
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(mContent, R.string.network_no, 800);
			start_in.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		} else {
			File file = new File(ElnUrl.SDCARD_APP_PATH + "app.zip");
			// Any app.zip left from an earlier run is deleted first, so the download writes a new
			// file.
			if (file.exists()) {
				file.delete();
			}
			HttpUtils http = new HttpUtils();
			http.download(url, file.toString(), true, false,
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
							pbLoading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						// The unzip is handed to the handler with the directory path, not the file
						// path; ULoadZipAsync appends app.zip itself.
						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							String filepath = ElnUrl.SDCARD_APP_PATH;
							Message msg = new Message();
							msg.obj = filepath;
							msg.what = 1;
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (error.getExceptionCode() == 404
									|| error.getExceptionCode() == 502) {
								ElnOtherutil.showToast(ElnStartActivity.this,
										R.string.network_upgrade, 800);

							} else if (error.getExceptionCode() == 500) {
								ElnOtherutil.showToast(ElnStartActivity.this,
										"下载H5地址出错!", 800);
							} else {
								ElnOtherutil.showToast(ElnStartActivity.this,
										R.string.network_abnormal, 800);
							}
							start_in.setVisibility(View.VISIBLE);
							pbLoading.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Last step of the chain; sends the installed versionName as the versionCode parameter and
	 * acts on updateFlag from the response.
	 */
	private void requestNewVersion() {
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(this, R.string.network_no, 500);
			start_in.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		} else {
			PackageInfo packInfo = null;
			try {
				PackageManager packageManager = getPackageManager();
				packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			} catch (Exception e) {
				// If the package lookup throws, packInfo stays null and the next read of
				// packInfo.versionName throws.
				e.getMessage();
			}
			HttpUtils http = new HttpUtils();
			String url = ElnUrl.URL_UPDATE_VERSION + "?versionCode="
					+ packInfo.versionName + "&operateSystem=andriod";
			LogUtil.d(TAG, url);
			http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.d(TAG, "requestNewVersion---onSuccess:  "
							+ responseInfo.result);

					String result = responseInfo.result;
					// An empty body, or a body whose returnObject is missing, only re-enables
					// start_in and hides the spinner; it does not change start_in's visibility.
					if (TextUtils.isEmpty(result)) {
						ElnOtherutil.showToast(mContent, "升级数据解析错误", 800);
						start_in.setEnabled(true);
						pbLoading.setVisibility(View.GONE);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							final boolean isSuccessed = jsonObject
									.optBoolean("success");
							JSONObject returnObject = jsonObject
									.optJSONObject("returnObject");
							if (null == returnObject) {
								ElnOtherutil
										.showToast(mContent, "升级数据解析错误", 800);
								start_in.setEnabled(true);
								pbLoading.setVisibility(View.GONE);
							} else {
								final int updateFlag = returnObject
										.optInt("updateFlag");
								returnObject.optString("versionCode");
								String versionDesc = returnObject
										.optString("versionDesc");
								final String linkUrl = returnObject
										.optString("linkUrl");
								if (isSuccessed) {
									// updateFlag 1 offers an optional update whose second button
									// shows the start button. Flag 2 disables start_in and offers
									// only the update button. Any other flag shows the start
									// button directly.
									if (updateFlag == 1) {
										ElnBaseDialog diaglog = ElnBaseDialog
												.getDialog(
														ElnStartActivity.this,
														"有新版本啦！",
														versionDesc,
														"立即更新",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
																try {
																	downLoadAppApk(linkUrl);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														},
														"下次再说",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																start_in.setVisibility(View.VISIBLE);
																pbLoading
																		.setVisibility(View.GONE);
																dialog.cancel();
															}
														});
										// getDialog's result is checked before showing, so no
										// dialog appears when it returns null.
										if (diaglog != null) {
											diaglog.show();
										}
									} else if (updateFlag == 2) {
										start_in.setEnabled(false);
										ElnBaseDialog diaglog = ElnBaseDialog
												.getDialog(
														ElnStartActivity.this,
														"有新版本啦！",
														versionDesc,
														"立即更新",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
																try {
																	downLoadAppApk(linkUrl);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														});
										if (diaglog != null) {
											diaglog.show();
										}
									} else {
										start_in.setVisibility(View.VISIBLE);
										pbLoading.setVisibility(View.GONE);
									}
								} else {
									start_in.setEnabled(true);
									pbLoading.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							start_in.setVisibility(View.VISIBLE);
							pbLoading.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (error.getExceptionCode() == 404
							|| error.getExceptionCode() == 502) {
						ElnOtherutil.showToast(ElnStartActivity.this,
								R.string.network_upgrade, 800);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					} else {
						ElnOtherutil.showToast(ElnStartActivity.this,
								R.string.network_abnormal, 800);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					}

				}
			});
		}
	}

	/**
	 * Downloads the APK to CACHE_FILE_PATH/ApkPackage/eln.apk behind a progress dialog, then hands
	 * the file to the system package installer.
	 */
	private void downLoadAppApk(String url) throws Exception {
		if (!ElnCheckNetworkUtil.checkNetWork(this)) {
			ElnOtherutil.showToast(mContent, R.string.network_no, 800);
			start_in.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		} else {
			final File file = new File(ElnUrl.CACHE_FILE_PATH + File.separator
					+ "ApkPackage" + File.separator + "eln.apk");
			// The file can only exist if its directory does, so the old APK is deleted only in the
			// branch where the directory is already there.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			} else {
				if (file.exists()) {
					file.delete();
				}
			}
			final ElnDownLoadApkDialog diaglog = new ElnDownLoadApkDialog(this);
			diaglog.setTitle("升级下载中");
			// The dialog cannot be cancelled; the key listener consumes keyCode 84 and passes
			// every other key on.
			diaglog.setCancelable(false);
			diaglog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == 84) {
						return true;
					} else {
						return false;
					}
				}
			});
			HttpUtils http = new HttpUtils();
			http.download(url, file.toString(), true, false,
					new RequestCallBack<File>() {
						@Override
						public void onStart() {
							diaglog.show();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Dividing as doubles before scaling avoids integer division; for
							// example, current 512 of total 2048 gives 0.25, shown as 25%.
							int p = (int) ((double) current / total * 100);
							LogUtil.v(TAG, "下载进度：" + p);
							diaglog.setProgressValue(p + "%");
							diaglog.setProgressBar(p);
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							LogUtil.v(TAG, "下载完成");
							diaglog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// ACTION_VIEW with the package-archive MIME type and a file URI asks
							// the system to install the downloaded APK.
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							startActivity(intent);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							diaglog.dismiss();
							ElnOtherutil.showToast(mContent, "安装包下载出错",
									800);
							start_in.setVisibility(View.VISIBLE);
							pbLoading.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Decides whether the bundled zip must be copied from assets and unpacked before the token
	 * request. hasUnZip starts true and becomes false when the app directory is missing, on first
	 * run, or when the installed version code is higher than the stored one.
	 */
	private void unzipBundleIfNeeded() {
		Boolean isFirstTime = Preferences
				.getFirsttime(ElnApplication.sharePref);
		boolean hasUnZip = true;
		File file = new File(ElnUrl.SDCARD_APP_PATH);
		if (!file.exists()) {
			file.mkdirs();
			hasUnZip = false;
		}
		// On first run the first-run flag is cleared and the current version code is stored, so
		// later starts compare against it.
		if (isFirstTime) {
			Preferences.saveFirsttime(false, ElnApplication.sharePref);
			hasUnZip = false;
			Preferences.saveVersionCode(ElnApplication.sharePref,
					ElnGeneralUtils.getVersionCode(this));
		} else {
			int userVersionCode = Preferences
					.getVersionCode(ElnApplication.sharePref);
			// For example, a stored version code of 5 with an installed one of 6 stores 6 and
			// unpacks again; equal codes keep the existing files.
			if (userVersionCode < ElnGeneralUtils.getVersionCode(this)) {
				Preferences.saveVersionCode(ElnApplication.sharePref,
						ElnGeneralUtils.getVersionCode(this));
				hasUnZip = false;
			}
		}
		if (!hasUnZip) {
			UnZipAsynTask asynTask = new UnZipAsynTask(this);
			// Arguments are the asset path, the copy target on the SD card and the unzip
			// destination under CACHE_FILE_PATH, read as params[0], params[1] and params[2] in
			// doInBackground.
			asynTask.execute(new String[] { "app/app.zip",
					ElnUrl.SDCARD_APP_PATH + "app.zip",
					ElnUrl.CACHE_FILE_PATH + "app" });
		} else {
			requestToken();
			LogUtil.d(TAG, "既不是首次运行也没有新版本");
		}
	}

	/**
	 * Opens the unpacked bundle's index.html through ElnJumpActivity with isPad false and finishes
	 * this screen, so Back does not return to the splash.
	 */
	private void goToFirstModule() {
		Intent i = new Intent(ElnStartActivity.this, ElnJumpActivity.class);
		String url = "file:///" + ElnUrl.SDCARD_APP_PATH + "index.html";
		i.putExtra("url", url);
		i.putExtra("isPad", false);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * Offline, the carousel is filled from advertisements saved on an earlier run; online, the
	 * fresh list is saved to the database before being shown.
	 */
	private void getShowDate() {
		HttpUtils http = new HttpUtils();
		if (!ElnCheckNetworkUtil.checkNetWork(ElnStartActivity.this)) {
			ElnOtherutil.showToast(ElnStartActivity.this, R.string.network_no,
					500);
			List<ElnShowAdBean> sb = ElnDBStartImgUtil.get().queryAllShowad();
			Log.e("sbssssssss>>>>", sb + "--------<>" + sb.size());
			// showAdapter is reached only with a non-empty list, which its modulo index needs.
			if (sb.size() == 0) {
				LogUtil.d(TAG, "广告轮播无图片");
			} else {
				List<ElnShowAdBean> showeAdbean = new ArrayList<ElnShowAdBean>();
				showeAdbean.addAll(ElnDBStartImgUtil.get().queryAllShowad());
				showAdapter(showeAdbean);
			}
		} else {
			http.send(HttpRequest.HttpMethod.GET, ElnUrl.URL_COURSE_SHOWAD,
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
							String result = responseInfo.result;
							LogUtil.d(TAG, "getShowDate()-->result: " + result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								// optString turns a JSON boolean true into the string "true", so
								// both a boolean and a string success value pass this check.
								String code = jsonObject.optString("success");

								if ("true".equals(code)) {
									JSONObject subJsobj = jsonObject
											.getJSONObject("returnObject");

									Gson gson = new Gson();
									List<ElnShowAdBean> beans = gson
											.fromJson(
													subJsobj.getJSONArray(
															"advertisementes")
															.toString(),
													new TypeToken<List<ElnShowAdBean>>() {
													}.getType());
									// The fetched list is saved before the null and size checks,
									// so the offline branch later reads whatever this response
									// contained.
									ElnDBStartImgUtil.get().saveADVList(beans);

									if (beans != null) {
										int size = beans.size();
										if (size <= 0) {
											LogUtil.d(TAG, "广告轮播无图片");

										} else {
											showAdapter(beans);
										}
									}
								} else {
									Toast.makeText(mContent, "数据解析错误",
											800).show();
								}

							} catch (JSONException e) {
								Toast.makeText(mContent, "数据解析错误", 800)
										.show();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Only 404 and 502 restore the start button here; other errors only
							// show a toast, leaving the button to the main startup chain.
							if (error.getExceptionCode() == 404
									|| error.getExceptionCode() == 502) {
								ElnOtherutil.showToast(ElnStartActivity.this,
										R.string.network_upgrade, 800);
								start_in.setVisibility(View.VISIBLE);
								pbLoading.setVisibility(View.GONE);
							} else {
								ElnOtherutil.showToast(ElnStartActivity.this,
										R.string.network_abnormal, 800);
							}

						}
					});
		}
	}

	/**
	 * Sizes the indicator for the image count, stores that count, binds the adapter and starts
	 * auto-scrolling only when there is more than one image. The caller must pass a non-empty
	 * list.
	 */
	private void showAdapter(List<ElnShowAdBean> showeAdbean) {
		LayoutParams layout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.CENTER;
		layout.width = indic.getWidht_(showeAdbean.size());
		indic.setLayoutParams(layout);
		ElnSharePreferenceUtils.setPrefInt(mContent, SHOWADBEANLISTSIZE,
				showeAdbean.size());
		adapter = new ElnImageAdapter(mContent, showeAdbean);
		viewFlow.setAdapter(adapter);
		viewFlow.setmSideBuffer(showeAdbean.size());
		viewFlow.setShowAdList(showeAdbean);
		viewFlow.setFlowIndicator(indic);
		// The scroll interval is the duration of the image at index 3000 modulo the list size; for
		// example, with 4 images it uses index 0, and with 7 images it uses index 4. The duration
		// string must parse as a long.
		viewFlow.setTimeSpan(Long.parseLong(showeAdbean.get(3000
				% showeAdbean.size()).getDuration()));
		// With a single image the indicator is hidden and the auto-flow timer stopped.
		if (showeAdbean.size() > 1) {
			viewFlow.startAutoFlowTimer();
		} else {
			indic.setVisibility(View.GONE);
			viewFlow.stopAutoFlowTimer();
		}
	}

	/**
	 * Copies the bundled asset zip to the SD card, then unpacks it; true only if both the copy and
	 * the unzip succeed.
	 */
	class UnZipAsynTask extends AsyncTask<String, Integer, Boolean> {

		protected Context context;

		public UnZipAsynTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			System.out.println(System.currentTimeMillis() + "");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the first-run flag is cleared again and the chain continues with
			// requestToken; on failure the activity closes.
			if (result) {
				System.out.println(System.currentTimeMillis() + "");
				Preferences.saveFirsttime(false,ElnApplication.sharePref);
				requestToken();
				Log.i(TAG, "解压成功");
			} else {
				// The next start unzips again.
				Preferences.saveFirsttime(true, ElnApplication.sharePref);
				ElnOtherutil.showToast(ElnStartActivity.this, "初始化失败", 800);
				finish();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Log.i(TAG, "params[0] = " + params[0] + ", params[1] = "+ params[1]);
				boolean copy = ElnOtherutil.CopyAssetsFile(context, params[0],
						params[1]);
				if (copy) {
					// The unzip runs only after a successful copy; a failed copy falls through to
					// return false.
					return ElnZipUtils.unZipFile(params[1], params[2]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}
	}

	/**
	 * Unpacks the downloaded module zip into the directory it was saved in, then continues with
	 * the version check.
	 */
	class ULoadZipAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isOK = true;
			try {
				// The result depends only on whether unZipFile throws, since its return value is
				// not read.
				ElnZipUtils.unZipFile(params[0] + "app.zip", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
			}
			return isOK;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {

				requestNewVersion();
			} else {
				start_in.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the shared flag shows the app was not in the foreground, the service check runs
		// again and the flag is set back to true before the next pause.
		boolean isAppOnForeground = ServiceStopTool.getInstance(this).isAppOnForeground;
		if (!isAppOnForeground) {
			   showStopTool();
			   ServiceStopTool.getInstance(this).isAppOnForeground = true;
		   }
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 10000);
		// Forwards the resume to the push and statistics SDKs, matching the calls in onPause.
		JPushInterface.onResume(mContent);
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 // Lets ServiceStopTool record the pause alongside the push and statistics SDKs' own pause
		 // calls.
		 ServiceStopTool.getInstance(this).onPause(this);
		JPushInterface.onPause(mContent);
		StatService.onPause(this);
	}
}
