/*
 * Uploads a local image to Qiniu cloud storage and reports the resulting public path to the
 * JavaScript caller. exec stores the activity and hands off to queryQiNiuYunConfig. That method
 * either uses the Qiniu settings already cached on ElnApplication.userBean, or POSTs for them and
 * caches them through setQiNiuYunBean. uploadImgForQiNiuYun then puts the file with the cached
 * token. Every outcome, failures included, is reported through callbackContext.success, so the
 * caller must read the success flag inside the payload.
 */
package common.extras.plugins.eln.action;

import android.app.Activity;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnQiNiuYunBean;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 七牛上传图片
 */
public class ElnFileUploadAction implements ElnIPluginAction{
	/**
	 * Created lazily on the first upload and reused by later uploads through this action instance.
	 */
	private UploadManager uploadManager;
	private static final String TAG = ElnFileUploadAction.class.getSimpleName();
	/**
	 * Set in exec and used by the callbacks to build failure messages, so exec must run before any
	 * of them fire.
	 */
	private Activity mContext;
	public void exec(JSONArray jsonArgs, final CallbackContext callbackContext,CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		LogUtil.d(TAG, "exec-->"+jsonArgs);
		mContext = cordova.getActivity();
		queryQiNiuYunConfig(jsonArgs,callbackContext,cordova);
	}

	/**
	 * 
	 * 获取七牛云上传配置
	 */
	public void queryQiNiuYunConfig(final JSONArray jsonArgs, final CallbackContext callbackContext,final CordovaInterface cordova) throws JSONException{
		// With a null array or fewer than two entries it returns without calling callbackContext.
		if ((jsonArgs == null)||(jsonArgs.length() < 2)) {
			return ;
		}
		// The first argument is the local image path and the second is a code that becomes the
		// prefix of the storage key.
		final String filePath = jsonArgs.getString(0);
		final String code = jsonArgs.getString(1);
		
		//已有七牛云配置时直接上传，否则先获取配置
		if (ElnApplication.userBean.getQiNiuYunBean() != null) {
			uploadImgForQiNiuYun(filePath,code,callbackContext);
			return ;
		}
		RequestParams params = new RequestParams();
		// The configuration request identifies the caller by user id and device IMEI.
		params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
		params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
		HttpUtils http = new HttpUtils();
		// The anonymous callback is passed wrapped in ElnConnectRequsetCallBack together with the
		// activity.
		http.send(HttpRequest.HttpMethod.POST,ElnUrl.QUERY_QINIU_CONFIG, params, new ElnConnectRequsetCallBack(cordova.getActivity(),new RequestCallBack<String>(){
			public void onStart() {
				LogUtil.d(TAG, "start");
			}

			public void onLoading(long total, long current, boolean isUploading) {
				LogUtil.d(TAG, "queryQiNiuYunConfig-->total:" + total+ "  current:" + current + " isUploading:" + isUploading);
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 返回内容含上传凭证和密钥，不写入日志
				LogUtil.d(TAG, "onSuccess");
				try {
					// A true result means the settings were parsed and cached, so the upload can
					// read the token from userBean.
					if(setQiNiuYunBean(responseInfo.result)){
						uploadImgForQiNiuYun(filePath,code,callbackContext);
					}else{
						callbackContext.success(ElnOtherutil.getFailureMsg(mContext, "图片地址不存在"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.success(ElnOtherutil.getFailureMsg(mContext, "图片地址不存在"));
					
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.success(ElnOtherutil.getFailureMsg(mContext, "图片地址不存在"));
				}
			}

			public void onFailure(HttpException error, String msg) {
				LogUtil.d(TAG, "onFailure" + error.getExceptionCode() + ":" + msg);
				callbackContext.success(ElnOtherutil.getFailureMsg(mContext, "图片地址不存在"));
			}
		}));
	}

	/**
	 * 
	 * 解析七牛云配置
	 */
	private boolean setQiNiuYunBean(String result) throws JSONException, Exception {
		// Returns false and leaves the cache untouched unless the response carries "success":
		// true. Absent string fields are stored as empty strings by optString.
		boolean isSuccess = false;
		JSONObject jsonObject = new JSONObject(result);
		isSuccess = jsonObject.optBoolean("success", false);
		if (isSuccess) {
			ElnQiNiuYunBean qiNiuYunBean = new ElnQiNiuYunBean();
			JSONObject returnObject = jsonObject.optJSONObject("returnObject");
			qiNiuYunBean.setName(returnObject.optString("name"));
			qiNiuYunBean.setDomain(returnObject.optString("domain"));
			qiNiuYunBean.setToken(returnObject.optString("token"));
			qiNiuYunBean.setCode(returnObject.optString("code"));
			qiNiuYunBean.setPipeline(returnObject.optString("pipeline"));
			qiNiuYunBean.setFileExtensionByAvthumb(returnObject.optString("fileExtensionByAvthumb"));
			qiNiuYunBean.setAccessControl(returnObject.optString("accessControl"));
			qiNiuYunBean.setUsageScene(returnObject.optString("usageScene"));
			qiNiuYunBean.setBucket(returnObject.optString("bucket"));
			qiNiuYunBean.setAccessKey(returnObject.optString("accessKey"));
			qiNiuYunBean.setSecretKey(returnObject.optString("secretKey"));
			qiNiuYunBean.setNotityUrlDomain(returnObject.optString("notityUrlDomain"));
			// After this, later calls to queryQiNiuYunConfig skip the network request.
			ElnApplication.userBean.setQiNiuYunBean(qiNiuYunBean);
		}
		return isSuccess;
	}
	
	/**
	 * 
	 * 七牛云上传图片
	 */
	private void uploadImgForQiNiuYun(final String filePath,String code,final CallbackContext callbackContext) {
		// 重用uploadManager。一般地，只需要创建一个uploadManager对象
		// The system property "eln.qiniu" (host:port) names an upload host reached over plain HTTP; unset, the SDK's default zone.
		if (uploadManager == null) {
			String upHost = System.getProperty("eln.qiniu");
			uploadManager = upHost == null ? new UploadManager()
					: new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[] {upHost})).useHttps(false).build());
		}
		// A missing file gets the failure message, and no upload is attempted.
		final File file = new File(filePath);
		if (!file.exists()) {
			callbackContext.success(ElnOtherutil.getFailureMsg(mContext, "图片地址不存在"));
		}else{
			// The key is code + IMEI + current milliseconds + ".jpg". For example, code "A1", IMEI
			// "X" and time 123 give "A1X123.jpg".
			final String key = new StringBuilder(String.valueOf(code)).append(ElnApplication.ANDROID_IMIE).append(System.currentTimeMillis()).append(".jpg").toString();
			// This is read from the cache, which the caller has filled before this method runs.
			final ElnQiNiuYunBean qiNiuYunBean = ElnApplication.userBean.getQiNiuYunBean();
			// The upload is authorised only by the cached token. The key, rather than the SDK's
			// returned uploadKey, is used for the reply path.
			uploadManager.put(file,key,qiNiuYunBean.getToken(),new UpCompletionHandler() {
				@Override
				public void complete(String uploadKey, com.qiniu.android.http.ResponseInfo info,JSONObject res) {
					// A null info or a non-OK response counts as failure and gets the generic
					// failure message.
					if (info == null || !info.isOK()) {
						LogUtil.d(TAG, "uploadImgForQiNiuYun upload failed: " + info);
						callbackContext.success(ElnOtherutil.getFailureMsg(mContext, "图片地址不存在"));
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("success", true);
						JSONObject restultJson = new JSONObject();
						// The public path is domain + separator + key. Domain "d" and key
						// "A1X123.jpg" give "d/A1X123.jpg" on Android.
						restultJson.put("absolutePath",new StringBuilder(String.valueOf(qiNiuYunBean.getDomain())).append(File.separator).append(key).toString());
						restultJson.put("imagestureName",filePath);
						// The reported size is the local file's length in bytes.
						restultJson.put("fileTotal",file.length());
						jsonObject.put("returnObject",restultJson);
						callbackContext.success(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						callbackContext.success(ElnOtherutil.getFailureMsg(mContext, "图片地址不存在"));
					}
				}
			},new UploadOptions(null, "image/JPEG", true, new UpProgressHandler() {
				@Override
				public void progress(String key, double percent) {
					LogUtil.d(TAG, "uploadImgForQiNiuYun———>> UploadOptions:" + percent);
				}
			}, new UpCancellationSignal() {
				@Override
				public boolean isCancelled() {
					// The upload can never be cancelled from this side.
					return false;
				}
			})
			);
		}
	}
}
