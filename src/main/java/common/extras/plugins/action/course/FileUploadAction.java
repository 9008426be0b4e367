/*
 * Uploads a local image to Qiniu cloud storage for the web layer. exec stores the activity and
 * calls queryQiNiuYunConfig, which uses the upload configuration cached on ElnApplication.userBean
 * or first fetches it from the server. setQiNiuYunBean parses and caches the fetched
 * configuration. uploadImgForQiNiuYun then uploads the file under a generated key with the cached
 * token and replies with JSON holding the remote path and file size. Every failure path replies
 * through success() with the same failure message, so the JS side tells results apart by payload.
 */
package common.extras.plugins.action.course;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.QiNiuYunBean;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import common.extras.plugins.IPluginAction;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传
 */
public class FileUploadAction implements IPluginAction {

	private static final String TAG = FileUploadAction.class.getSimpleName();

	/**
	 * Set in exec and read by the callbacks when they build failure messages. A later exec call
	 * replaces it.
	 */
	private Activity mContext;

	/**
	 * Created on the first upload and reused by later uploads on this action instance.
	 */
	private UploadManager uploadManager;

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		LogUtil.d(TAG, "exec-->" +args);
		mContext = cordova.getActivity();
		queryQiNiuYunConfig(args, callbackContext, cordova);
	}
	public void queryQiNiuYunConfig(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova) throws JSONException {
		// With fewer than two arguments the method returns without calling back.
		if (args == null || args.length()< 2) {
			return;
		}
		final String filePath = args.getString(0);
		final String code = args.getString(1); // 任意一串唯一码
		QiNiuYunBean qiNiuYunBean = ElnApplication.userBean.getQiNiuYunBean();
		// A cached configuration skips the network round trip. The cache is filled by
		// setQiNiuYunBean after the first successful fetch.
		if (qiNiuYunBean != null) {
			uploadImgForQiNiuYun(filePath, code,callbackContext);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
			params.addBodyParameter("imei", JPushInterface.getRegistrationID(cordova.getActivity()));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, ElnUrl.QUERY_QINIU_CONFIG, params, new ConnectRequsetCallBack(cordova.getActivity(),new RequestCallBack<String>() {

				@Override
				public void onStart() {
					LogUtil.d(TAG, "start");
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					LogUtil.d(TAG, "queryQiNiuYunConfig-->total:" + total + "  current:" + current + " isUploading:" + isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					LogUtil.d(TAG, "onSuccess:  " + response.result);
					try {
						// setQiNiuYunBean returns false when "success" is missing or false, which
						// produces the failure reply.
						if(setQiNiuYunBean(response.result)){
							uploadImgForQiNiuYun(filePath,code,callbackContext);
						}else{
							callbackContext.success(Otherutil.getFailureMsg(mContext, "图片地址不存在"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callbackContext.success(Otherutil.getFailureMsg(mContext, "图片地址不存在"));
					}catch (Exception e) {
						e.printStackTrace();
						callbackContext.success(Otherutil.getFailureMsg(mContext, "图片地址不存在"));
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.d(TAG, "onFailure" + error.getExceptionCode() + ":" + msg);
					callbackContext.success(Otherutil.getFailureMsg(mContext, "图片地址不存在"));
				}
			}));
		}

	}

	private boolean setQiNiuYunBean(String responseString) throws JSONException, Exception {
		boolean success = false;

		JSONObject resultJson = new JSONObject(responseString);
		// optBoolean defaults to false, so a missing field counts as failure. Non-JSON text throws
		// JSONException from the constructor above.
		success = resultJson.optBoolean("success", false);
		if (success) {
			QiNiuYunBean qiNiuYunBean = new QiNiuYunBean();
			// Fields that are absent become empty strings through optString. If returnObject
			// itself is absent, the next line throws NullPointerException, which onSuccess's
			// generic catch turns into a failure reply.
			JSONObject returnJson = resultJson.optJSONObject("returnObject");
			qiNiuYunBean.setName(returnJson.optString("name"));
			qiNiuYunBean.setDomain(returnJson.optString("domain"));
			qiNiuYunBean.setToken(returnJson.optString("token"));
			qiNiuYunBean.setCode(returnJson.optString("code"));
			qiNiuYunBean.setPipeline(returnJson.optString("pipeline"));
			qiNiuYunBean.setFileExtensionByAvthumb(returnJson.optString("fileExtensionByAvthumb"));
			qiNiuYunBean.setAccessControl(returnJson.optString("accessControl"));
			qiNiuYunBean.setUsageScene(returnJson.optString("usageScene"));
			qiNiuYunBean.setBucket(returnJson.optString("bucket"));
			qiNiuYunBean.setAccessKey(returnJson.optString("accessKey"));
			qiNiuYunBean.setSecretKey(returnJson.optString("secretKey"));
			qiNiuYunBean.setNotityUrlDomain(returnJson.optString("notityUrlDomain"));

			// The configuration is cached only on success, so after a failed fetch the next call
			// fetches again.
			ElnApplication.userBean.setQiNiuYunBean(qiNiuYunBean);
		}
		return success;
	}
	/**
	 * 上传图片到七牛云
	 *
	 * @param filePath
	 *            文件路径
	 * @param code
	 *            文件名前缀
	 */
	private void uploadImgForQiNiuYun(final String filePath, final String code,final CallbackContext callbackContext) {
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		// A missing file gets the failure reply before any key or token is used.
		final File file = new File(filePath);
		if (!file.exists()) {
			callbackContext.success(Otherutil.getFailureMsg(mContext, "图片地址不存在"));
			return;
		}
		// Joins code, push registration id, current milliseconds and ".jpg". For example, code
		// "abc", id "R1" and time 1000 give "abcR11000.jpg".
		final String key = code + JPushInterface.getRegistrationID(mContext) + System.currentTimeMillis() + ".jpg";
		final QiNiuYunBean qiNiuYunBean = ElnApplication.userBean.getQiNiuYunBean();
		uploadManager.put(file, key, qiNiuYunBean.getToken(), new UpCompletionHandler() {
			@Override
			public void complete(String arg0, com.qiniu.android.http.ResponseInfo arg1, JSONObject arg2) {
				// A null ResponseInfo or a non-OK status means the upload failed.
				if (arg1 == null || !arg1.isOK()) {
					LogUtil.d(TAG, "uploadImgForQiNiuYun complete: " + arg1);
					callbackContext.success(Otherutil.getFailureMsg(mContext, "图片地址不存在"));
					return;
				}
				try {
					JSONObject resultJason = new JSONObject();
					resultJason.put("success", true);

					JSONObject returnObject = new JSONObject();
					// absolutePath is the domain plus separator plus key, e.g. domain "cdn" gives
					// "cdn/abcR11000.jpg". imagestureName echoes the local path, and fileTotal is
					// its length in bytes.
					returnObject.put("absolutePath", qiNiuYunBean.getDomain() + File.separator + key);
					returnObject.put("imagestureName", filePath);
					returnObject.put("fileTotal", file.length());
					resultJason.put("returnObject", returnObject);

					callbackContext.success(resultJason.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.success(Otherutil.getFailureMsg(mContext, "图片地址不存在"));
				}
			}
		}, new UploadOptions(null, "image/JPEG", true, new UpProgressHandler() {
			@Override
			public void progress(String arg0, double arg1) {
				// The options also set MIME type image/JPEG, CRC checking on and no extra
				// parameters. Progress is only logged here.
				LogUtil.d(TAG, "uploadImgForQiNiuYun———>> UploadOptions:" + arg1);
			}
		}, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				// Always returns false, so an upload runs until it completes or fails.
				return false;
			}
		}));
	}

}
