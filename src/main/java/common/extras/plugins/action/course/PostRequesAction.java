/*
 * Sends a form POST for the web page and passes the raw response text back through the Cordova
 * callback. exec first checks connectivity and answers offline calls with a no-network message.
 * Otherwise post builds the body from the arguments and sends it with xUtils HttpUtils, wrapped in
 * ConnectRequsetCallBack. Every outcome, including failures, is returned through success, so the
 * page tells results apart by content.
 */
package common.extras.plugins.action.course;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PostRequesAction implements IPluginAction {
	private final String TAG = PostRequesAction.class.getSimpleName();
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin webView) throws Exception {
		LogUtil.d(TAG, "start:get");
		if (!CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
			callbackContext.success(Otherutil.getNoNetWork(cordova.getActivity()));
			LogUtil.d(TAG, "start:get()-->网络链接失败");
		}else {
			post(args, callbackContext,cordova);
		}
	}
	public void post(JSONArray args, final CallbackContext callbackContext,final CordovaInterface cordova) throws JSONException {
		// args is [url, [[name, value], ...]]; for example [["page","1"],["size","10"]] becomes
		// the body fields page=1 and size=10.
		String url = args.getString(0);
		JSONArray array = args.getJSONArray(1);
		RequestParams params = new RequestParams();
		for (int i = 0; i < array.length(); i++) {
			JSONArray arrays = array.getJSONArray(i);
			params.addBodyParameter(arrays.getString(0), arrays.getString(1));
		}
		// The field named imei carries the JPush registration id.
		params.addBodyParameter("imei", JPushInterface.getRegistrationID(cordova.getActivity()));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new ConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onSuccess(
						ResponseInfo<String> responseInfo) {
					LogUtil.d(TAG, "发布数据成功返回的数据：" + responseInfo.result);
					// The register time is recorded only after a successful response.
					UpLoadLogService.getInstance().RecordRegisterTime(cordova.getActivity());
					callbackContext.success(responseInfo.result);
				}
				@Override
				public void onFailure(HttpException error,String msg) {
					// 404 and 502 map to the network_upgrade message; any other failure gets the
					// generic network-abnormal message.
					if(error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
						callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), R.string.network_upgrade));
					}else{
						callbackContext.success(Otherutil.getNetWorkAbnormal(cordova.getActivity()));
					}

				}
		}));
	}

}
