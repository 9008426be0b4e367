/*
 * Handles an H5 GET request through Cordova. exec delegates to getData, which reads a URL and a
 * cache key from the arguments, checks connectivity, appends the device imei to the query, and
 * sends the request asynchronously through one shared HttpUtils. The xUtils callback parses the
 * JSON reply and answers the same CallbackContext. A reply with success true is also saved to the
 * local database under the cache key. Failures also reach H5 through success or an OK
 * PluginResult, so the caller must inspect the payload. postWithServer is a separate, blocking
 * POST helper.
 */
package common.extras.plugins.eln.action;

import android.text.TextUtils;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.db.ElnDBApiUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.ApacheHttpClientInstrumentation;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该Action实现了GET 请求的接口调用
 * 
 */
@Instrumented
public class ElnGetRequestAction implements ElnIPluginAction {

	private final String TAG = ElnGetRequestAction.class.getSimpleName();
	/**
	 * Created once per action instance in the constructor and reused by every getData call.
	 */
	private HttpUtils http = null;
	/**
	 * Holds the URL of the latest getData call; the asynchronous callbacks read this field for
	 * their log lines when they eventually run.
	 */
	private String url;

	public ElnGetRequestAction() {
		if (http == null) {
			http = new HttpUtils();
		}
	}

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova,
			final CordovaPlugin plugin) throws Exception {
		
		LogUtil.d(TAG, "start:get");
		try {
			LogUtil.d(TAG, "stat:get-->>Run()");
			getData(args, callbackContext, cordova);
			LogUtil.d(TAG, "stop:get-->>Run()");
		} catch(JSONException e) {
			e.printStackTrace();
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					callbackContext.success(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
				}
			});
			LogUtil.d(TAG, "stop:get-->>error");
		}
		LogUtil.d(TAG, "stop:get");
	}

	/**
	 * 该方法实现了URL的数据请求
	 * 
	 * @param args
	 * @param callbackContext
	 * @param cordova
	 */
	public synchronized void getData(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova) throws JSONException {
		// getString throws JSONException if the index is missing, which exec turns into a
		// network-abnormal reply.
		url = args.getString(0);
		final String cache = args.getString(1);
		// An empty URL ends the call without sending any result to callbackContext.
		if (TextUtils.isEmpty(url)) {
			LogUtil.d(TAG, "url\u94fe\u63a5\u4e3a\u7a7a");
			return;
		}
		LogUtil.d(TAG, "start:getData()-->>URL-->" + url + "  cache-->" + cache);
		// Without a network the request is not sent, and H5 gets the no-network message as a
		// success payload.
		if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					callbackContext.success(ElnOtherutil.getNoNetWork(cordova.getActivity()));
				}
			});
			LogUtil.d(TAG, "start:get()-->\u7f51\u7edc\u94fe\u63a5\u5931\u8d25");
			return;
		}
		if (url.contains("&") || url.contains("?")) {
			url += "&imei=" + ElnApplication.ANDROID_IMIE;
		} else {
			url += "?imei=" + ElnApplication.ANDROID_IMIE;
		}

		// 20 * 1000 = 20000 milliseconds, the cache expiry HttpUtils applies to this GET.
		http.configCurrentHttpCacheExpiry(20 * 1000);

		// The send is asynchronous: getData returns right after queuing, and the result arrives
		// later in the callbacks below, wrapped by ElnConnectRequsetCallBack.
		http.send(HttpRequest.HttpMethod.GET, url, new ElnConnectRequsetCallBack(cordova.getActivity(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtil.d(TAG, "start:get()-->onStart()-->content--> \u5f53\u524d\u7684URL: " + url);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG, "stop:get()-->onSuccess()-->content-->  \u5f53\u524d\u7684URL: " + url);
						final String result = responseInfo.result;
						LogUtil.d(TAG, "onSuccess() --->\u8fd4\u56de\u7684\u7ed3\u679c\uff1a " + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// optBoolean yields false when the key is absent, so a reply without
							// success is handled as a failure.
							boolean success = jsonObject.optBoolean("success");
							if (success) {
								if (callbackContext != null) {
									PluginResult plugin = new PluginResult(PluginResult.Status.OK, result);
									// Keeping the callback lets the same callback id accept
									// further results.
									plugin.setKeepCallback(true);
									callbackContext.sendPluginResult(plugin);
								}	
								
								// The reply is cached only when a key was given; an empty key or
								// the literal text "null" skips saving.
								if (!TextUtils.isEmpty(cache) && !"null".equals(cache)) {
									ElnDBApiUtil.get().save(cordova.getActivity(), cache, result);
								}
							} else {
								// errorMessage is preferred, and message is the fallback when
								// errorMessage is missing or empty.
								String massage = jsonObject.optString("errorMessage");
								if(TextUtils.isEmpty(massage)) {
									massage = jsonObject.optString("message");
								}
								PluginResult plugin = new PluginResult(PluginResult.Status.OK, ElnOtherutil.getFailureMsg(cordova.getActivity(), massage));
								plugin.setKeepCallback(true);
								callbackContext.sendPluginResult(plugin);
							}
						} catch (JSONException e) {
							// A body that is not a JSON object lands here and is reported as a
							// network-abnormal result.
							e.printStackTrace();
							callbackContext.success(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
						}
						// Runs after every successful HTTP response, whether or not its JSON
						// parsed.
						ElnUpLoadLogUtil.getInstance().RecordRegisterTime(cordova.getActivity());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.e(TAG, "stop:get()-->onFailure()-->content-->" + msg + "  \u5f53\u524d\u7684URL: " + url + " \u62a5\u51fa\u7684\u9519\u8bef\u4fe1\u606f\uff1a " + error);
						cordova.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// 404 and 502 map to the network_upgrade text; any other failure
								// code maps to the generic network-abnormal message.
								if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
									callbackContext.success(ElnOtherutil.getFailureMsg(cordova.getActivity(), R.string.network_upgrade));
								} else {
									callbackContext.success(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
								}
								
							}
						});

					}
				}));
		LogUtil.d(TAG, "stop:getData()");
	}


	/**
	 * Post请求获取数据
	 * 
	 * @param url
	 * @param requestParams
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String postWithServer(String url , String requestParams) throws ParseException, IOException {
		// Blocks the calling thread, sends requestParams as a UTF-8 string body, and returns the
		// body text only for status 200; otherwise it returns null.
		HttpClient hClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		StringEntity entity = new StringEntity(requestParams, "UTF-8");
		httpPost.setEntity(entity);
		HttpResponse httpResponse = null;
		// hClient is a non-null HttpClient, so this test is false and execution always goes
		// through ApacheHttpClientInstrumentation.
		if (!(hClient instanceof HttpClient)) {
			httpResponse = hClient.execute(httpPost);
		} else {
			httpResponse = ApacheHttpClientInstrumentation.execute((HttpClient) hClient, httpPost);
		}
		if (httpResponse != null && httpResponse.getStatusLine() != null) {
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String response = EntityUtils.toString(httpResponse.getEntity());
				return response;
			}
		}
		return null;
	}
}
