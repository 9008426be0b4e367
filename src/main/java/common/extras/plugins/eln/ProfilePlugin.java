/*
 * Serves profile-page calls from the Cordova web layer. execute stores the current activity and
 * passes every action to setProfile, which reads or writes the Wi-Fi preference flag, reports the
 * installed version name, forwards credit and experience totals through the default EventBus, or
 * starts an update check. The update check sends a GET with the installed version name, and the
 * server's updateFlag chooses one of three dialogs: an optional upgrade, a mandatory upgrade or an
 * up-to-date notice. Choosing upgrade calls downLoadAppApk, which downloads to a fixed cache file
 * behind a progress dialog and then opens the package installer; it relies on mContext having been
 * set by execute.
 */
package common.extras.plugins.eln;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.dialog.ElnDownLoadApkDialog;
import com.tellenia.eln.event.ElnTotalScoreEvent;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePlugin extends CordovaPlugin {
	private String TAG = "ProfilePlugin";
	/**
	 * Set on every execute call and read later from dialog and download callbacks, so it holds the
	 * activity of the most recent call.
	 */
	private Activity mContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		mContext = cordova.getActivity();
		setProfile(action, args, callbackContext);
		// Returns true for any action, including unknown ones, which fall through setProfile
		// without any callback reply.
		return true;
	}

	private void setProfile(String action, JSONArray args,
			CallbackContext callbackContext) {
		LogUtil.d(TAG, "action: " + action + "  args:  " + args.toString());

		// Replies with the string "true" or "false"; it is "false" when the preference was never
		// written.
		if (action.equals("getWifiSetting")) {
			/** 是否开启wifi设置 */
			boolean isStartWifi = ElnSharePreferenceUtils.getPrefBoolean(
					cordova.getActivity(), ElnMainHomeActivity.SETTING_WIFI,
					false);
			callbackContext.success(String.valueOf(isStartWifi));
		} else if (action.equals("checkAppVersion")) {
			// Answers the web side at once with an empty string; the version result is shown later
			// only through native dialogs, never through this callback.
			callbackContext.success("");
			requestNewVersion();
		} else if (action.equals("setWifiSetting")) {
			try {
				String wifiState = args.getString(0);
				// Only "0" and "1" change the preference; any other value leaves it unchanged, and
				// a missing argument is only printed, yet the reply below still reports the stored
				// value.
				if ("0".equals(wifiState)) {
					ElnSharePreferenceUtils.setPrefBoolean(
							cordova.getActivity(),
							ElnMainHomeActivity.SETTING_WIFI, false);
				} else if ("1".equals(wifiState)) {
					ElnSharePreferenceUtils.setPrefBoolean(
							cordova.getActivity(),
							ElnMainHomeActivity.SETTING_WIFI, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			/** 重置后返回设置wifi开关值 */
			boolean isStartWifi = ElnSharePreferenceUtils.getPrefBoolean(
					cordova.getActivity(), ElnMainHomeActivity.SETTING_WIFI,
					false);
			callbackContext.success(String.valueOf(isStartWifi));
		} else if ("localAppVersion".equals(action)) {
			PackageManager manager = cordova.getActivity().getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(cordova
						.getActivity().getPackageName(), 0);
				LogUtil.d(TAG, info.versionName);
				callbackContext.success(info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// A lookup failure still goes through success, carrying the getFailureMsg payload,
				// so the web side must inspect the payload rather than wait for an error callback.
				callbackContext.success(ElnOtherutil.getFailureMsg(cordova
						.getActivity(), "版本号异常！"));
			}
		} else if ("userTotalScore".equals(action)) {
			try {
				// Expects credit at index 0 and experience at index 1; subscribers to
				// ElnTotalScoreEvent receive both strings, and this path sends no callback reply.
				String totalCredit = args.getString(0);
				String totalExp = args.getString(1);
				EventBus.getDefault().post(
						new ElnTotalScoreEvent(totalCredit, totalExp));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the server for a newer build and shows the matching dialog; its outcome reaches the
	 * user only through native UI, with nothing returned to JavaScript.
	 */
	private void requestNewVersion() {
		// 获取packagemanager的实例
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = cordova.getActivity()
					.getPackageManager();
			// getPackageName()是当前应用的包名
			packInfo = packageManager.getPackageInfo(cordova.getActivity()
					.getPackageName(), 0);
		} catch (Exception e) {
			e.getMessage();
		}

		HttpUtils http = new HttpUtils();
		// Example: versionName 2.1.0 yields
		// URL_UPDATE_VERSION?versionCode=2.1.0&operateSystem=andriod, so the parameter named
		// versionCode carries the version name.
		String url = ElnUrl.URL_UPDATE_VERSION + "?versionCode="
				+ packInfo.versionName + "&operateSystem=andriod";
		LogUtil.d(TAG, url);
		// onStart, onLoading and onFailure are empty, so a failed request shows nothing to the
		// user.
		http.send(HttpRequest.HttpMethod.GET, url, new ElnConnectRequsetCallBack(
				cordova.getActivity(), new RequestCallBack<String>() {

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
						try {
							JSONObject object = new JSONObject(result);
							// optBoolean and optJSONObject give false and null for missing keys;
							// with no returnObject no dialog appears, and with success false the
							// fields are read but ignored.
							boolean isSuccessed = object.optBoolean("success");
							JSONObject returnObject = object
									.optJSONObject("returnObject");
							if (returnObject != null) {
								final int updateFlag = returnObject
										.optInt("updateFlag");
								final String versionCode = returnObject
										.optString("versionCode");
								final String versionDesc = returnObject
										.optString("versionDesc");
								final String linkUrl = returnObject
										.optString("linkUrl");
								if (isSuccessed) {
									// updateFlag 1 shows upgrade and postpone buttons, 2 shows
									// only the upgrade button, and any other value, including 0
									// when the key is absent, reports the current version as
									// latest.
									if (updateFlag == 1) {
										/** lite升级 */
										ElnBaseDialog dialog = ElnBaseDialog
												.getDialog(
														cordova.getActivity(),
														"软件更新",
														"有新版本是否更新？"
																+ "\n"
																+ "此次更新：版本号:V"
																+ versionCode
																+ ",此次更新内容："
																+ versionDesc,
														"立即升级",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// The download runs asynchronously, so the dialog is
																// cancelled right after it starts.
																downLoadAppApk(linkUrl);
																dialog.cancel();
															}
														}, "下次再说",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
															}
														});
										dialog.show();
									} else if (updateFlag == 2) {
										/** 强制升级 */
										ElnBaseDialog dialog = ElnBaseDialog
												.getDialog(
														cordova.getActivity(),
														"软件更新",
														"此次为重要更新，必须更新才能使用此次更新："
																+ "版本号:V"
																+ versionCode
																+ ",此次更新内容："
																+ versionDesc,
														"立即升级",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// This dialog receives only the upgrade listener,
																// unlike the optional one above, which also gets a
																// postpone button.
																downLoadAppApk(linkUrl);
																dialog.cancel();
															}
														});
										dialog.show();
									} else {
										/** 已是最新版本 */
										ElnBaseDialog dialog = ElnBaseDialog
												.getDialog(
														cordova.getActivity(),
														"提示", "当前已是最新版本",
														"确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
															}
														});
										dialog.show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}));

	}

	/**
	 * Downloads the package at url into a fixed file with a progress dialog, then hands the file
	 * to the system installer; without network it only shows a short toast.
	 */
	private void downLoadAppApk(String url) {
		if (!ElnCheckNetworkUtil.checkNetWork(mContext)) {
			ElnOtherutil.showToast(mContext, R.string.network_no, 800);
		} else {
			/** 定义下载文件的保存文件夹 */
			final File file = new File(ElnUrl.CACHE_FILE_PATH + File.separator
					+ "ApkPackage" + File.separator + "eln" + ".apk");
			// Creates the folder when it is absent; otherwise deletes any earlier file there, so
			// each download begins with no leftover file at the target.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();// make dir
			} else {
				/** 已经有存储 */
				if (file.exists()) {
					file.delete();
				}
			}
			final ElnDownLoadApkDialog diaglog = new ElnDownLoadApkDialog(
					mContext);
			diaglog.setTitle("升级下载中");
			// The dialog cannot be cancelled, and the key listener also consumes the search key,
			// so it stays up until onSuccess or onFailure dismisses it.
			diaglog.setCancelable(false);
			diaglog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});
			final HttpUtils http = new HttpUtils();
			// autoResume is true and autoRename is false, so the file keeps the fixed name that
			// the install intent below points to.
			http.download(url, file.toString(), true, false,
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
							diaglog.show();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Example: current 512000 of total 2048000 gives 0.25 × 100 = 25;
							// integer division would give 0 for every step before completion.
							int p = (int) ((double) current / total * 100);// 进度必须转换为double型进行计算，否则可能计算错误
							LogUtil.v(TAG, "下载进度：" + p);
							diaglog.setProgressValue(p + "%");
							diaglog.setProgressBar(p);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							LogUtil.v(TAG, "下载完成");
							diaglog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The MIME type makes the view intent open the downloaded file with
							// the package installer.
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							mContext.startActivity(intent);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							diaglog.dismiss();
							// Download errors only dismiss the dialog and show a short toast; the
							// stale file is not removed here.
							ElnOtherutil.showToast(mContext, "安装包下载出错", 800);
						}
					});
		}
	}
}
