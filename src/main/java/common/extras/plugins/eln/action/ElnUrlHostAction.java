/*
 * Sends an arbitrary POST for a Cordova page and returns the raw response text. exec checks the
 * network, then post builds the body from the call arguments, adds the device id and sends it with
 * a new HttpUtils. Success and failure are both delivered through success() on the UI thread: the
 * response body, or an upgrade or abnormal-network message.
 */
package common.extras.plugins.eln.action;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 统一请求服务器数据插件
 * 
 */
public class ElnUrlHostAction implements ElnIPluginAction {
	/**
	 * Tag used for this action's log lines.
	 */
	private final String TAG = ElnUrlHostAction.class.getSimpleName();

	@Override
	public void exec(JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova, CordovaPlugin plugin)
			throws Exception {
		LogUtil.d(TAG, "start:get");
		// Without a network the page gets the no-network message and post is never called.
		if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
			callbackContext.success(ElnOtherutil.getNoNetWork(cordova
					.getActivity()));
			LogUtil.d(TAG, "start:get()-->网络链接失败");
		} else {
			post(args, callbackContext, cordova);
		}
	}

	// 以 POST 方式把参数发送到给定地址，并把结果交回页面
	public void post(JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova) throws JSONException {
		// 地址
		String url = args.getString(0);
		
		// 参数
		JSONArray array = args.getJSONArray(1);
		RequestParams params = new RequestParams();
		for (int i = 0; i < array.length(); i++) {
			// Each parameter must be a JSON array whose first two items are name and value; any
			// other shape throws JSONException out of exec before a request is sent.
			JSONArray arrays = array.getJSONArray(i);
			params.addBodyParameter(arrays.getString(0), arrays.getString(1));
		}
		// The device id is added after the caller's pairs on every request.
		params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
		
		// A new instance per call means earlier posts are never cancelled and may still answer
		// their own callbacks.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new ElnConnectRequsetCallBack(
				cordova.getActivity(), new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						// 返回回调
						LogUtil.d(TAG, "发布数据成功返回的数据：" + responseInfo.result);
						// The reply is delivered on the UI thread, and the registration time is
						// recorded only after the page has its result.
						cordova.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								callbackContext.success(responseInfo.result);
								// 记录注册时间
								ElnUpLoadLogUtil.getInstance().RecordRegisterTime(
										cordova.getActivity());
								
							}
						});
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cordova.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								  
								// Codes 404 and 502 give the network_upgrade message; every other
								// failure code gives the generic abnormal-network message.
								if( error.getExceptionCode() == 404
										|| error.getExceptionCode() == 502){
									 callbackContext.success(ElnOtherutil.getFailureMsg(
												cordova.getActivity(), R.string.network_upgrade));
								}else{
									 callbackContext.success(ElnOtherutil.getNetWorkAbnormal(cordova
												.getActivity()));
								}

								
							}
						});
						
					}
				}));
	}
}
