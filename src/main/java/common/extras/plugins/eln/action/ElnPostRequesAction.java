/*
 * Sends a form POST chosen by the page and returns the raw response body to it. exec checks
 * connectivity first and, with no network, answers with a no-network message instead of sending.
 * post builds the body from name/value pairs, adds the device id, and sends it with xUtils. Both
 * response handlers switch to the UI thread before answering, and failures are mapped to one of
 * two localized messages, all delivered through callbackContext.success.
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

public class ElnPostRequesAction implements ElnIPluginAction {
	private final String TAG = ElnPostRequesAction.class.getSimpleName();

	@Override
	public void exec(final JSONArray args,
			final CallbackContext callbackContext, final CordovaInterface cordova,
			final CordovaPlugin plugin) throws Exception {

		LogUtil.d(TAG, "start:get");
		if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
			callbackContext.success(ElnOtherutil.getNoNetWork(cordova
					.getActivity()));
			LogUtil.d(TAG, "start:get()-->网络链接失败");
		} else {
			post(args, callbackContext, cordova);
		}
	}

	public void post(JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova) throws JSONException {

		// Expects args as [url, [[name, value], ...]]; for example ["/save",
		// [["id","7"],["score","90"]]] posts id=7 and score=90 plus imei. A malformed pair throws
		// JSONException before anything is sent.
		String requestURL = args.getString(0);
		JSONArray paramsArrays = args.getJSONArray(1);
		RequestParams params = new RequestParams();
		for (int i = 0; i < paramsArrays.length(); i++) {
			JSONArray jsonArray = paramsArrays.getJSONArray(i);
			params.addBodyParameter(jsonArray.getString(0),
					jsonArray.getString(1));
		}
		// Added after the page's own pairs, so every request carries the device id.
		params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, requestURL, params,
				new ElnConnectRequsetCallBack(cordova.getActivity(),
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							// ResponseInfo.result 中返回的就是请求URL
							// 返回的字符串。（一般是JSON字符串）。在这里，我用crodova的callback
							@Override
							public void onSuccess(final ResponseInfo<String> responseInfo) {
								LogUtil.d(TAG, "发布数据成功返回的数据："
										+ responseInfo.result);
								// 回调
								cordova.getActivity().runOnUiThread(
										new Runnable() {
											@Override
											public void run() {
												// The body is passed through untouched, usually JSON
												// text, and the registration time is recorded only
												// after a successful reply.
												callbackContext
														.success(responseInfo.result);

												ElnUpLoadLogUtil.getInstance()
														.RecordRegisterTime(
																cordova.getActivity());
											}
										});
							}

							// 404、502 返回升级提示，其他返回网络异常
							@Override
							public void onFailure(final HttpException error,
									String msg) {
								cordova.getActivity().runOnUiThread(
										new Runnable() {
											@Override
											public void run() {
												// Status 404 or 502 is answered with the upgrade
												// message from R.string.network_upgrade; any other
												// failure gets the generic network-abnormal message.
												if (error
														.getExceptionCode() == 404
														|| error.getExceptionCode() == 502) {
													callbackContext
															.success(ElnOtherutil
																	.getFailureMsg(
																			cordova.getActivity(),
																			R.string.network_upgrade));
												} else {
													callbackContext
															.success(ElnOtherutil
																	.getNetWorkAbnormal(cordova
																			.getActivity()));
												}
											}
										});
							}

						}));
	}
}
