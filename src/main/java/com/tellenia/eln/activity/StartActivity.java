/*
 * Launch screen that makes sure a local web bundle is unpacked and current, then lets the user
 * open its index page. onCreate first decides whether to copy and unzip the bundled archive from
 * assets. That happens on first run, when the app's version code has risen, or when the app folder
 * is missing. It then runs a chain of network calls: token, module list, an optional module zip
 * download and unzip, then a version check that may show an update dialog. Most stopping points
 * show start_in and hide pbLoading, the two views every step shares. Separately, carousel ads are
 * loaded from the server or, offline, from a local database.
 */
package com.tellenia.eln.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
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
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.adapter.ImageAdapter;
import com.tellenia.eln.bean.ModulesBean;
import com.tellenia.eln.bean.ShowAdBean;
import com.tellenia.eln.dialog.BaseDialog;
import com.tellenia.eln.service.ADService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.FileUtil;
import com.tellenia.eln.utils.GeneralUtils;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.utils.SharePreferenceUtils;
import com.tellenia.eln.utils.ZipUtils;
import com.tellenia.eln.widget.CircleFlowIndicator;
import com.tellenia.eln.widget.ViewFlow;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher activity. It registers with ElnApplication.activityManager in onCreate and finishes
 * itself when it hands over to JumpActivity.
 */
public class StartActivity extends Activity {

	private static final String TAG = StartActivity.class.getSimpleName();

    /*
     * 标示是否需要记录时间
     */
    public static final String   IS_RECORD_REGISTER_TIME = "isRecordRegisterTime";
    /*
     * 判断需要保存时间
     */
    public static final String   SAVE_OUT_TIME           = "saveOutTime";
    /*
     * 显示广告的条数的sharepreferences
     */
    public static final String   SHOWADBEANLISTSIZE      = "ShowAdBeanListSize";

    /**
     * Preference key that onCreate resets to false on every start; this class never sets it to
     * true.
     */
    public static final String   CLOSE_THE_SOFTWARE      = "close_the_software";
    
	/**
	 * Set to this in onCreate; used as the Context for toasts and for the ad adapter.
	 */
	private Context mContent;
	/**
	 * Enter button. Startup steps reveal or re-enable it when they stop, and its click opens the
	 * unpacked index page.
	 */
	private TextView start_in;
    /**
     * Spinner. It is shown while unzipping or downloading and hidden again whenever a step ends.
     */
    private ProgressBar pbLoading;
	private CircleFlowIndicator indic;
	private ViewFlow viewFlow;
	private ImageAdapter adapter;
    private int fileSize;
    private int downLoadFileSize;
    private String filename;

	private FrameLayout mLayout;
	
	private ProgressDialog progress;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the task-root check, so even a duplicate start that finishes at once still
		// clears the flag.
		SharePreferenceUtils.setPrefBoolean(this, CLOSE_THE_SOFTWARE, false);
		// 不是任务根时，由启动器再次打开则直接关闭，避免重新启动程序
		if (!this.isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				// Returning here skips the layout, SDK setup and unzip, so this duplicate instance
				// does none of that work.
				finish();
				return;
			}
		}

		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		mContent = this;
		
		start_in = (TextView)findViewById(R.id.start_in);
		pbLoading = (ProgressBar)findViewById(R.id.pbLoading);
		// Hidden only briefly, because isUnzip below makes it visible again.
		pbLoading.setVisibility(View.GONE);
		mLayout = (FrameLayout)findViewById(R.id.framelayout);
		// Proxy SDK is started with the Application before any request in this class is sent.
		Proxy.supportWebview(getApplication());
		Proxy.start(getApplication());
		
		// Analytics setup: automatic per-activity duration tracking is off, online config is
		// refreshed and log encryption is on.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);

		UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		// Triggers the update SDK's check immediately; requestNewVersion later makes its own
		// separate server check.
		UmengUpdateAgent.forceUpdate(this);
		
		// 判断是否是第一次运行
		isUnzip();
		// isUnzip has already started async work by now; its callbacks use start_in and pbLoading,
		// which were bound above.
		ElnApplication.activityManager.pushActivity(this);
		
		start_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the bundle's index page and finishes this activity, even if the startup
				// chain is still running.
				goToFirstModule();
			}
		});

		// These lookups must come before getShowDate, because its offline path calls showAdapter
		// synchronously and uses viewFlow and indic.
		viewFlow = (ViewFlow) this.findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) this.findViewById(R.id.viewflowindic);
		
		// The database named DBStartIMG caches ads; ADService must be initialised with it before
		// getShowDate queries or saves.
		DbUtils dao = DbUtils.create(this, "DBStartIMG");
		ADService.get().init(dao);
		getShowDate();
	}
	/**
	 * 请求Token
	 */
	private void requestToken() {
			// Offline: the user can still enter using whatever bundle is already unpacked, so the
			// button is revealed.
			if (!CheckNetworkUtil.checkNetWork(this)) {
				Otherutil.showToast(mContent,R.string.network_no,800);
				start_in.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.GONE);
			} else {
				// Credentials are sent as POST body fields, not in the URL.
				RequestParams params = new RequestParams();
				params.addBodyParameter("appKey", ElnUrl.APPKEY);
				params.addBodyParameter("secret", ElnUrl.SECRET);
				HttpUtils http = new HttpUtils();
				PackageManager manager = getPackageManager();
				// If the package lookup throws, versionName stays null and StringBuilder appends
				// the text "null" into the URL.
				String  versionName = null;
				try {
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
					// An empty versionName falls back to "1.0.8"; for example "2.1" yields
					// URL_TOKEN + "/2.1/validate".
					if (TextUtils.isEmpty(info.versionName)) {
						versionName = "1.0.8";
					}else{
						versionName = info.versionName;
					}
					// Logs the raw versionName, not the fallback.
					LogUtil.d(TAG, info.versionName);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				StringBuilder sb = new StringBuilder();
				sb.append(ElnUrl.URL_TOKEN).append("/").append(versionName).append("/validate");
				String url = sb.toString();
				http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 响应中含有token，不写入日志
							LogUtil.d(TAG, "onSuccess");
							String result = responseInfo.result;
							JSONObject jsobj;
							try {
								jsobj = new JSONObject(result);
								// optString returns an empty string when "token" is absent, so a
								// missing token takes the else branch and stops the chain.
								String codeNum = jsobj.optString("token");
								if (!TextUtils.isEmpty(codeNum)) {
									requestModule(codeNum);
								}else{
									start_in.setVisibility(View.VISIBLE);
									pbLoading.setVisibility(View.GONE);
								} 
							} catch (JSONException e) {
								e.printStackTrace();
								MobclickAgent.reportError(StartActivity.this, e);
								e.printStackTrace();
								start_in.setVisibility(View.VISIBLE);
								pbLoading.setVisibility(View.GONE);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							MobclickAgent.reportError(StartActivity.this, msg);
							// 404 and 502 get the upgrade message and every other code gets the
							// generic one; both reveal the button.
							if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
								Otherutil.showToast(StartActivity.this,R.string.network_upgrade,800);
								start_in.setVisibility(View.VISIBLE);
								pbLoading.setVisibility(View.GONE);
							} else {
								Otherutil.showToast(StartActivity.this,R.string.network_abnormal,800);
								start_in.setVisibility(View.VISIBLE);
								pbLoading.setVisibility(View.GONE);
							}
						}
					});
			}
	}
	

	/**
	 * 请求模块
	 * @param token
	 */
	private void requestModule(String token){
		if (!CheckNetworkUtil.checkNetWork(this)) {
			Otherutil.showToast(mContent,R.string.network_no,800);
			start_in.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		}else{
			HttpUtils http = new HttpUtils();
			// The token is appended directly to the module URL with no separator.
			String url = ElnUrl.URL_MODULES+token;
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current,	boolean isUploading) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);
					String result = responseInfo.result;
					try {
						JSONObject jsobj = new JSONObject(result);
						Gson gson = new Gson();
						// getJSONArray throws when "modules" is missing, which lands in the catch
						// below.
						List<ModulesBean> moduleList = gson.fromJson(jsobj.getJSONArray("modules").toString(), new TypeToken<List<ModulesBean>>(){}.getType());
						if (moduleList!=null&&moduleList.size()>0) {
							// Only the first module's build and bundle are used.
							int build = moduleList.get(0).getBuild();
							String bundle = moduleList.get(0).getBundle();
							String string = FileUtil.readFileSdcard(ElnUrl.SDCARD_APP_PATH
									+ "CubeModule.json");
							// If the local CubeModule.json is empty, buildHtml stays 0, so any
							// positive server build triggers a download. Server build 12 against
							// local 10 downloads; 10 against 10 goes to the version check.
							int buildHtml=0;
							if (!TextUtils.isEmpty(string)) {
								JSONObject jsonObject = new JSONObject(string);
								buildHtml = jsonObject.optInt("build");
							}
							if (build > buildHtml) {
								StringBuilder sb = new StringBuilder();
								// Example shape: URL_DOWNLOAD_MODULE + bundle + "?appKey=" +
								// APPKEY.
								sb.append(ElnUrl.URL_DOWNLOAD_MODULE).append(bundle).append("?appKey=").append(ElnUrl.APPKEY);
								String downLoadUrl = sb.toString();
								downLoadAppZip(downLoadUrl);
							}else{
								requestNewVersion();
							}
						} else {
							start_in.setVisibility(View.VISIBLE);
							pbLoading.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						MobclickAgent.reportError(StartActivity.this, e);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					MobclickAgent.reportError(StartActivity.this, msg);
					if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
						Otherutil.showToast(StartActivity.this,R.string.network_upgrade,800);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					} else {
						Otherutil.showToast(StartActivity.this, R.string.network_abnormal,800);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Downloads the module zip to SDCARD_APP_PATH + "app.zip". On success it posts to handler,
	 * which runs ULoadZipAsync to unpack it and then requestNewVersion.
	 */
	private void downLoadAppZip(String url) {
			if (!CheckNetworkUtil.checkNetWork(this)) {
				Otherutil.showToast(mContent,R.string.network_no,800);
				start_in.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.GONE);
			} else {
				
				File file = new File(ElnUrl.SDCARD_APP_PATH + "app.zip");
				// The old archive is removed first, so the resumable download starts from an empty
				// file instead of continuing a stale one.
				if (file.exists()) {
					file.delete();
				}
				HttpUtils http = new HttpUtils();
				// The two flags are the xUtils download options autoResume = true and autoRename =
				// false, so the file keeps the exact target name that ULoadZipAsync expects.
				http.download(url,file.toString(), true, false, new RequestCallBack<File>() {
					@Override
					public void onStart() {
						pbLoading.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<File> finalFile) {
						String filepath = ElnUrl.SDCARD_APP_PATH;
						// what = 1 is the only case the handler acts on; obj carries the folder,
						// and ULoadZipAsync adds "app.zip" to it.
						Message msg = new Message();
						msg.obj = filepath;
						msg.what = 1;
						handler.sendMessage(msg);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						MobclickAgent.reportError(StartActivity.this, msg);
						if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
							Otherutil.showToast(StartActivity.this,R.string.network_upgrade,800);
						} else if(error.getExceptionCode() == 500){
							Otherutil.showToast(StartActivity.this,"下载H5地址出错!", 800);
						} else{
							Otherutil.showToast(StartActivity.this, R.string.network_abnormal,800);
						}
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					}
				});
				
			}
	
	}
	
	/**
	 * 请求新版本
	 */
	private void requestNewVersion() {
		if (!CheckNetworkUtil.checkNetWork(this)) {
			Otherutil.showToast(this,R.string.network_no,500);
			start_in.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		}else{
			// If the lookup fails, packInfo stays null when it is read for the URL below.
			PackageInfo packInfo = null;
			try {
				PackageManager packageManager = getPackageManager();
				packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			} catch (Exception e) {
				MobclickAgent.reportError(this, e);
				e.getMessage();
			}
			HttpUtils http = new HttpUtils();		
			// The installed versionName is sent as the versionCode query parameter.
			String url = ElnUrl.URL_UPDATE_VERSION+"?versionCode="+packInfo.versionName+"&operateSystem=andriod";
			LogUtil.d(TAG, url);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.d(TAG, "requestNewVersion---onSuccess:  "+ responseInfo.result);
					String result = responseInfo.result;
					if (TextUtils.isEmpty(result)) {
						Otherutil.showToast(mContent,"升级数据解析错误",800);
						start_in.setEnabled(true);
						pbLoading.setVisibility(View.GONE);
					}else{
						try {
							JSONObject jsobj = new JSONObject(result);
							// Expected shape: a success flag plus returnObject holding updateFlag,
							// versionCode, versionDesc and linkUrl.
							boolean isSuccessed = jsobj.optBoolean("success");
							JSONObject json = jsobj.optJSONObject("returnObject");
							// Without returnObject, the button is re-enabled (not made visible)
							// and the spinner is hidden.
							if (json==null) {
								Otherutil.showToast(mContent,"升级数据解析错误",800);
								start_in.setEnabled(true);
								pbLoading.setVisibility(View.GONE);
							}else {
								int updateFlag = json.optInt("updateFlag");
								final String versionCode = json.optString("versionCode");
								String versionDesc = json.optString("versionDesc");
								final String linkUrl = json.optString("linkUrl");
								// updateFlag 1 means an optional update and 2 a forced one. Any
								// other value, including 0 from a missing field, means no update
								// and reveals the button.
								if (isSuccessed) {
									if (updateFlag == 1) {
										// Upgrade opens linkUrl in a browser; "later" reveals the
										// button so the user can enter.
										BaseDialog dialog = BaseDialog.getDialog(StartActivity.this, "软件更新", "有新版本是否更新？\n此次更新：版本号:V"+versionCode+",此次更新内容："+versionDesc, "立即升级", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												downLoadAppApk(linkUrl);
												dialog.cancel();
											}
										}, "下次再说", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												start_in.setVisibility(View.VISIBLE);
												pbLoading.setVisibility(View.GONE);
												dialog.cancel();
											}
										});
										if (dialog != null) {
											dialog.show();
										}
									} else if (updateFlag==2) {
										// Forced update: the button is disabled and the dialog
										// offers only the upgrade choice, so startup cannot
										// continue from here.
										start_in.setEnabled(false);
										BaseDialog dialog = BaseDialog.getDialog(StartActivity.this, "软件更新", "此次为重要更新，必须更新才能使用此次更新：版本号:V"+versionCode+",此次更新内容："+versionDesc, "立即升级", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												downLoadAppApk(linkUrl);
												dialog.cancel();
											}
										});
										if (dialog != null) {
											dialog.show();
										}
									} else {
										start_in.setVisibility(View.VISIBLE);
										pbLoading.setVisibility(View.GONE);
									}
								} else {
									// success false only re-enables the button; it does not change
									// its visibility.
									start_in.setEnabled(true);
									pbLoading.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							MobclickAgent.reportError(StartActivity.this, e);
							e.printStackTrace();
							start_in.setVisibility(View.VISIBLE);
							pbLoading.setVisibility(View.GONE);
						}
						
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					MobclickAgent.reportError(StartActivity.this, msg);
					if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
						Otherutil.showToast(StartActivity.this,R.string.network_upgrade,800);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					} else {
						Otherutil.showToast(StartActivity.this, R.string.network_abnormal,800);
						start_in.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	/**
	 * 通过浏览器下载新版本
	 * @param linkUrl
	 */
	private void downLoadAppApk(String linkUrl){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(linkUrl);
		intent.setData(content_url);
		// 指定使用系统浏览器打开
		intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
		// When the stock browser activity is not installed, clearing the component lets any app
		// that handles the URL open it.
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent.setComponent(null);
		}
		startActivity(intent);
	}
	
	/*****************************************解压缩**************************************************/

	/**
	 * 判断是否为第一次运行软件
	 */
	 private void isUnzip() {
		 // Stays visible until the unzip or network chain hides it.
		 pbLoading.setVisibility(View.VISIBLE);
		 Boolean isFirstTime = Preferences.getFirsttime(ElnApplication.sharePref);
		 // A re-unzip is needed if the app folder is missing, on first run, or when the stored
		 // version code is below the installed one.
		 boolean hasUnZip = true;
		 File file = new File(ElnUrl.SDCARD_APP_PATH);
		 if (!file.exists()) {
			 hasUnZip = false;
		 }
		 // First run stores the current version code, so later starts compare against it.
		 if (isFirstTime) {
			 Preferences.saveFirsttime(false,ElnApplication.sharePref);
			 hasUnZip = false;
			 Preferences.saveVersionCode(ElnApplication.sharePref,GeneralUtils.getVersionCode(this));
		 }else {
			 int versionCode = Preferences.getVersionCode(ElnApplication.sharePref);
			 // Stored 7 and installed 8: 8 is stored and the bundle is unpacked again.
			 if (versionCode<GeneralUtils.getVersionCode(this)) {
				 Preferences.saveVersionCode(ElnApplication.sharePref,GeneralUtils.getVersionCode(this));
				 hasUnZip = false;
			 }
		 }
		 
		 if (!hasUnZip) {
			 // Creates the folder before the asset archive is copied into it.
			 file.mkdirs();
			 UnZipAsynTask unZipAsynTask = new UnZipAsynTask(this);
			 // Parameters: asset path, copy target, then unzip destination under CACHE_FILE_PATH.
			 unZipAsynTask.execute("app/app.zip",ElnUrl.SDCARD_APP_PATH+ "app.zip", ElnUrl.CACHE_FILE_PATH+"app");
		 }else {
			 // Nothing needs unpacking, so the chain goes straight to the token request.
			 requestToken();
			 LogUtil.d(TAG, "既不是首次运行也没有新版本");
		 }
	 }
	 
	 /**
	  * 解压zip
	  */
	 class UnZipAsynTask extends AsyncTask<String, Integer, Boolean>{
		 /**
		  * Context used to open the assets and to report errors.
		  */
		 protected Context context;
		 public UnZipAsynTask(Context context) {
			 this.context = context;
		 }
		 @Override
		 protected void onPreExecute() {
			 // Together with the print in onPostExecute, these timestamps bracket the copy and
			 // unzip.
			 System.out.println(System.currentTimeMillis()+"");
		 }
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				System.out.println(System.currentTimeMillis()+"");
				// Also written in isUnzip on first run; here it marks a completed unpack after a
				// failed earlier attempt.
				Preferences.saveFirsttime(false,ElnApplication.sharePref);
				// Only a successful unpack starts the network chain.
				requestToken();
				Log.i(TAG, "解压成功");
			}else{
				// The next start unzips again.
				Preferences.saveFirsttime(true,ElnApplication.sharePref);
				// Failure closes the activity; the saved first-run flag makes the next start retry
				// the unpack.
				Otherutil.showToast(StartActivity.this, "初始化失败",800);
				StartActivity.this.finish();// 退出
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// True only when the copy and the unzip both return true; any exception also gives
			// false.
			boolean result = false;
			try {
				Log.i(TAG, "params[0] = " + params[0] + ", params[1] = " + params[1]);
				boolean copySuccess = Otherutil.CopyAssetsFile(context, params[0],params[1]);
				if (copySuccess) {
					boolean unZipFile = ZipUtils.unZipFile(params[1], params[2]);
					if (unZipFile) {
						result = true;
					}
				}
			}catch (Exception e) {
				MobclickAgent.reportError(context, e);
				result = false;
				e.printStackTrace();
			}
			return result;
		}
	 }
	 
	 /**
	  * 解压下载的模块包
	  */
	 class ULoadZipAsync extends AsyncTask<String, Void, Boolean> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Only a thrown exception marks failure here; the boolean returned by unZipFile is
				// not checked.
				boolean isOK = true;
				try {
					// Unpacks the downloaded archive over the same folder it sits in.
					ZipUtils.unZipFile(params[0] + "app.zip", params[0]);
				} catch (Exception e) {
					MobclickAgent.reportError(StartActivity.this, e);
					e.printStackTrace();
					isOK = false;
				}
				return isOK;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// After a fresh module unpack the chain continues with the version check, as
					// requestModule does when no download is needed.
					requestNewVersion();
				}else{
					start_in.setVisibility(View.VISIBLE);
					pbLoading.setVisibility(View.GONE);
				}
			}
		}
	
	
	//*******************************************解压缩结束
	
	private void goToFirstModule(){
    	Intent i = new Intent(this,JumpActivity.class);
	   	// Points at index.html inside the unpacked app folder; isPad is always false from here.
	   	String url = "file:///"+ElnUrl.SDCARD_APP_PATH+"index.html";
	   	i.putExtra("url", url);
	   	i.putExtra("isPad", false);
	   	// finish() before startActivity still launches JumpActivity, and this screen leaves the
	   	// back stack.
	   	StartActivity.this.finish();
	    startActivity(i);
    	
    }
	
	/**
	 * ********************************获取轮播图片开始*****************************************************
	 */

	private void getShowDate() {
		HttpUtils http = new HttpUtils();
		// Offline: ads come only from the local cache that earlier online runs saved.
		if (!CheckNetworkUtil.checkNetWork(this)) {
			Otherutil.showToast(this, R.string.network_no,500);
			List<ShowAdBean> sb = ADService.get().queryAllShowad();
			Log.e("sbssssssss>>>>", sb + "--------<>" + sb.size());
			if (sb.size() == 0) {
				LogUtil.d(TAG, "广告轮播无图片");
			} else {
				List<ShowAdBean> showeAdbean = new ArrayList<ShowAdBean>();
				// Queries the cache a second time to fill a fresh list.
				showeAdbean.addAll(ADService.get().queryAllShowad());
				showAdapter(showeAdbean);
			}
		} else {
			http.send(HttpRequest.HttpMethod.GET, ElnUrl.URL_COURSE_SHOWAD,	new RequestCallBack<String>() {
							@Override
							public void onStart() {
							}
							@Override
							public void onLoading(long total, long current,	boolean isUploading) {
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								LogUtil.d(TAG, "getShowDate()-->result: "+ result);
								JSONObject jsobj;
								try {
									jsobj = new JSONObject(result);
									// optString turns both a boolean true and the string "true"
									// into "true", so either form passes.
									if ("true".equals(jsobj.optString("success"))) {
										JSONObject subJsobj = jsobj.getJSONObject("returnObject");
										Gson gson = new Gson();
										List<ShowAdBean> beans = gson.fromJson(subJsobj.getJSONArray("advertisementes").toString(), new TypeToken<List<ShowAdBean>>(){}.getType());
										// The list is saved for offline use before it is
										// displayed, even when it is empty.
										ADService.get().saveADVList(beans);
										int size = beans.size();
										if (size <= 0) {
											LogUtil.d(TAG, "广告轮播无图片");
										} else {
											showAdapter(beans);
										}
									} else {
										Toast.makeText(mContent, "数据解析错误",800).show();
									}
								} catch (JSONException e) {
									MobclickAgent.reportError(StartActivity.this, e);
									Toast.makeText(mContent, "数据解析错误", 800).show();
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								MobclickAgent.reportError(StartActivity.this, msg);
								// 404 and 502 also reveal the button; other failures only show a
								// toast.
								if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
									Otherutil.showToast(StartActivity.this,R.string.network_upgrade,800);
									start_in.setVisibility(View.VISIBLE);
									pbLoading.setVisibility(View.GONE);
								} else {
									Otherutil.showToast(StartActivity.this,R.string.network_abnormal,800);
								}
							}
						});
		}
	}

	private void showAdapter(List<ShowAdBean> showeAdbean) {
		// Stores the ad count under SHOWADBEANLISTSIZE.
		SharePreferenceUtils.setPrefInt(mContent, SHOWADBEANLISTSIZE,showeAdbean.size());
		adapter = new ImageAdapter(mContent, showeAdbean);
		viewFlow.setmSideBuffer(showeAdbean.size());
		viewFlow.setShowAdList(showeAdbean);
		// Both callers pass only non-empty lists, so the modulo never divides by zero. Three ads
		// gives index 0; seven gives 3000 % 7 = 4. The chosen duration string must parse as a
		// long.
		viewFlow.setTimeSpan(Long.parseLong(showeAdbean.get(3000 % showeAdbean.size()).getDuration()));
		viewFlow.setAdapter(adapter);
		indic.setFillColor(Color.RED);
		indic.setStrokeColor(Color.WHITE);
		viewFlow.setFlowIndicator(indic);
		indic.setMeasuredDimensionForWH();
		// Auto-scroll only with two or more images; a single image hides the dots and stops the
		// timer.
		if (showeAdbean.size() > 1) {
			// 启动自动播放
			viewFlow.startAutoFlowTimer();
		}else{
			indic.setVisibility(View.GONE);
			viewFlow.stopAutoFlowTimer();  // 停止自动播放
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics resume hooks; each is paired with the matching call in onPause.
		JPushInterface.onResume(mContent);
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContent);
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can start
	 * the AsyncTask.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
    	switch (msg.what) {
		// Sent by downLoadAppZip after a successful download; obj is the app folder path.
		case 1:
			String filepath = (String) msg.obj;
			new ULoadZipAsync().execute(filepath);
			break;
		default:
			break;
    	}
		}
	};
}
