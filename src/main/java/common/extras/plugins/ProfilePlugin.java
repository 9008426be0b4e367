/*
 * Serves profile-page requests from the web layer: it reads and stores the Wi-Fi preference flag,
 * returns the installed version name, forwards credit and experience totals as a TotalScoreEvent
 * on EventBus, and checks the server for a newer app version. execute hands every action to
 * setProfile, which answers most actions at once through the CallbackContext. For checkAppVersion
 * it replies with an empty string first, then requestNewVersion sends an HTTP GET whose JSON reply
 * selects one of three dialogs. The upgrade button in those dialogs hands the link to
 * downLoadAppApk, which opens it in a browser.
 */
package common.extras.plugins;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.MainHomeActivity;
import com.tellenia.eln.dialog.BaseDialog;
import com.tellenia.eln.event.TotalScoreEvent;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.utils.SharePreferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePlugin extends CordovaPlugin{
	
	private String TAG = "ProfilePlugin";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Every action, known or not, is routed here; unknown names fall through all branches and
		// get no callback reply.
		setProfile(action, args, callbackContext);
		// Returning true for every action means Cordova never reports an action as invalid.
		return true;
	}
	
	/**
	 * wifi设置以及版本更新
	 * @param action 
	 * @param args
	 * @param callbackContext 回调上下文
	 */
	private void setProfile(String action,JSONArray args,CallbackContext callbackContext){
		
		LogUtil.d(TAG, "action: "+action+"  args:  "+args.toString());
	    // The preference defaults to false when it was never stored, and the reply is the string
	    // "true" or "false", not a JSON boolean.
	    if (action.equals("getWifiSetting")) { // 记忆wifi设置
	    	  boolean isStartWifi = SharePreferenceUtils.getPrefBoolean(cordova.getActivity(), MainHomeActivity.SETTING_WIFI, false);
	    	  callbackContext.success(String.valueOf(isStartWifi));
        }else if (action.equals("checkAppVersion")) {
        	  // The web side gets an empty success before the request starts, so the result of the
        	  // check reaches the user only through the dialogs, never through this callback.
        	  callbackContext.success("");
        	  requestNewVersion();
        	  
        }else if (action.equals("setWifiSetting")) { // 记忆wifi设置
        	try {
				// Only "0" and "1" change the stored flag; any other value, or a missing argument
				// (JSONException, caught below), leaves it unchanged.
				String wifiState = args.getString(0);
				if("0".equals(wifiState)){
					 SharePreferenceUtils.setPrefBoolean(cordova.getActivity(), MainHomeActivity.SETTING_WIFI, false);
				}else if("1".equals(wifiState)){
					SharePreferenceUtils.setPrefBoolean(cordova.getActivity(), MainHomeActivity.SETTING_WIFI, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	// Reading the flag back after the write means the reply always reports what is stored,
        	// e.g. argument "1" gives "true", and argument "x" gives whatever was there before.
        	boolean isStartWifi = SharePreferenceUtils.getPrefBoolean(cordova.getActivity(), MainHomeActivity.SETTING_WIFI, false);
        	callbackContext.success(String.valueOf(isStartWifi));	
        }else if ("localAppVersion".equals(action)) {// 获取版本号
			PackageManager manager = cordova.getActivity().getPackageManager();
			PackageInfo info;
			try {
				
				info = manager.getPackageInfo(cordova.getActivity().getPackageName(), 0);
				LogUtil.d(TAG, info.versionName);
				callbackContext.success(info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// The failure also goes through success(), carrying a message built by
				// Otherutil.getFailureMsg, so the caller must inspect the payload rather than wait
				// for an error callback.
				callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), "版本号异常！"));
			}
		}else if ("userTotalScore".equals(action)) {// 获取积分
			try {
				// args[0] is the credit total and args[1] the experience total, both passed on as
				// strings; this action sends no reply on either path.
				String totalCredit = args.getString(0);
				String totalExp = args.getString(1);
				EventBus.getDefault().post(new TotalScoreEvent(totalCredit, totalExp));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 版本升级
	 */
	private void requestNewVersion() {
		 // packInfo stays null when the package lookup throws; the exception is only reported
		 // through MobclickAgent.
		 PackageInfo packInfo = null;
         try { 
        	PackageManager packageManager = cordova.getActivity().getPackageManager();;    	         
            packInfo = packageManager.getPackageInfo(cordova.getActivity().getPackageName(), 0); 
         } catch (Exception e) {
        	 MobclickAgent.reportError(cordova.getActivity(), e);
        	 e.getMessage();
         }
	
         HttpUtils http = new HttpUtils();
 		 // The installed versionName is sent as the versionCode query parameter, together with a
 		 // fixed operating-system value.
 		 String url = ElnUrl.URL_UPDATE_VERSION +"?versionCode="+packInfo.versionName+"&operateSystem=andriod";
 		 LogUtil.d(TAG, url);
		 http.send(HttpRequest.HttpMethod.GET, url, new ConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.d(TAG, "requestNewVersion---onSuccess:  "+responseInfo.result);
						String result = responseInfo.result;
						// 解析服务器端返回的json数据
						try {
							JSONObject object = new JSONObject(result);
							// optBoolean yields false when "success" is absent or not a boolean,
							// and then no dialog is shown at all.
							boolean isSuccessed = object.optBoolean("success");
							JSONObject returnObject = object
									.optJSONObject("returnObject");
							// A response without a returnObject ends silently, with no dialog.
							if (returnObject == null) {
								return;
							}
							// 更新标志：updateFlag：1.版本号不一致，更新不强制；2.版本号不一致，更新强制；3.版本号一致不更新
							final int updateFlag = returnObject
									.optInt("updateFlag");
							final String versionCode = returnObject
									.optString("versionCode");
							final String versionDesc = returnObject
									.optString("versionDesc");
							final String linkUrl = returnObject
									.optString("linkUrl");
							if (isSuccessed) {
								// Flag 1 (optional update) gets two buttons: upgrade opens the
								// download link, the second button only closes the dialog.
								if (updateFlag == 1) {
									BaseDialog dialog=BaseDialog.getDialog(cordova.getActivity(),"软件更新", "有新版本是否更新？\n此次更新：版本号:V"
											+ versionCode
											+ ",此次更新内容："
											+ versionDesc , "立即升级", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											                     downLoadAppApk(linkUrl);
																 dialog.cancel();
											
										}

										
									}, "下次再说", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									dialog.show();
								} else if (updateFlag == 2) {
									// Flag 2 (forced update) gets only the upgrade button, so the
									// dialog offers no decline choice.
									BaseDialog dialog=BaseDialog.getDialog(cordova.getActivity(),"软件更新", "此次为重要更新，必须更新" + "才能"  +"使用此次更新："
											+ "版本号:V"
											+ versionCode
											+ ",此次更新内容："
											+ versionDesc , "立即升级", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {

											                     downLoadAppApk(linkUrl);
																 dialog.cancel();
											
										}

										
									});
									dialog.show();
								} else {
									// Every other flag value, 3 as well as 0 or any unexpected
									// number, shows the "already latest" notice.
									BaseDialog dialog=BaseDialog.getDialog(cordova.getActivity()
									,"提示", "当前已是最新版本", "确定", new  DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									dialog.show();
								}
							}
						} catch (JSONException e) {
							MobclickAgent.reportError(cordova.getActivity(), e);
							e.printStackTrace();
						}
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {;
					// A failed request is only reported through MobclickAgent; the user sees
					// nothing.
					MobclickAgent.reportError(cordova.getActivity(), msg);
				}
			}));         
	}
	
	
	/**
	 * 下载apk
	 * 
	 * @param url
	 */
	private void downLoadAppApk(String url) {
		// Builds an ACTION_VIEW intent for the link and aims it at the stock browser activity
		// first.
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		mIntent.setData(content_url);
		mIntent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		// When the stock browser does not resolve on this device, clearing the component turns the
		// intent implicit so the system picks any activity that can view the URL.
		if (mIntent.resolveActivity(cordova.getActivity().getPackageManager()) == null) {
			mIntent.setComponent(null);
		}
		cordova.getActivity().startActivity(mIntent);
	}
	

}
