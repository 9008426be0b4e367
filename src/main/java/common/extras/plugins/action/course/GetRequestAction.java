/*
 * Runs a generic GET for the web page: it takes a URL and a cache key, appends the JPush
 * registration id as imei, and fetches the URL through xUtils. The raw response body goes back to
 * JS, and when the body's success flag is true it is also saved under the cache key via
 * ApiService. Every failure that gets a reply uses an OK status with a message string, so the JS
 * side must read the payload to tell results apart; an empty URL gets no reply at all. The static
 * postWithServer helper sends a blocking POST with a UTF-8 body and returns the body only on HTTP
 * 200.
 */
package common.extras.plugins.action.course;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.service.ApiService;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import common.extras.plugins.IPluginAction;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 用来获取服务data数据做处理的
 */
@Instrumented
public class GetRequestAction implements IPluginAction {
    private final String TAG = GetRequestAction.class.getSimpleName();
    
    /**
     * Holds the URL of the latest getData call, including the appended imei; the response
     * callbacks read this field when they run.
     */
    private String url;
    
    private HttpUtils http = null;
    public GetRequestAction() {
        if(http == null){
            http = new HttpUtils();
        }
    }
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        LogUtil.d(TAG, "start:get");
        try {
            LogUtil.d(TAG, "stat:get-->>Run()");
            // Only a JSONException from getData, such as a missing argument 0 or 1, is caught
            // here, and it is answered with the network-abnormal message through success.
            getData(args,callbackContext,  cordova);
            LogUtil.d(TAG, "stop:get-->>Run()");
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.success(Otherutil.getNetWorkAbnormal(cordova.getActivity())); // 网络不给力
            LogUtil.d(TAG, "stop:get-->>error");
        }
        LogUtil.d(TAG, "stop:get");
    }
    
    /**
     * 功能: 用来获取服务data数据做处理的
     * @param args
     * @param callbackContext
     * @param cordova
     * @throws JSONException
     */
    public void getData(JSONArray args,final CallbackContext callbackContext, final CordovaInterface cordova) throws JSONException{
        url = args.getString(0);// 当前的URL链接地址
        // Argument 1 is the cache key; an empty value or the literal text "null" turns off saving
        // of the response.
        final String cache = args.getString(1);
        // An empty URL is only logged, and callbackContext is never completed.
        if(TextUtils.isEmpty(url)){
            LogUtil.d(TAG,"url链接为空");
        }else{
            LogUtil.d(TAG, "start:getData()-->>URL-->"+url+"  cache-->"+cache);
            if( !(CheckNetworkUtil.checkNetWork(cordova.getActivity()))){// 判断网络是否可用
                callbackContext.success(Otherutil.getNoNetWork(cordova.getActivity())); // 网络链接不可用
                LogUtil.d(TAG,"start:get()-->网络链接失败");
            }else {
                // 在URL链接后面添加上唯一标识符（imei）
                if (!(url.contains("&") || url.contains("?"))) {
                    url += "?imei=" + JPushInterface.getRegistrationID(cordova.getActivity());
                } else {
                    url += "&imei=" + JPushInterface.getRegistrationID(cordova.getActivity());
                }
                // Sets a 20000 ms xUtils cache expiry for this HttpUtils before the GET.
                http.configCurrentHttpCacheExpiry(20000);
                http.send(HttpRequest.HttpMethod.GET, url,
                        new ConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                LogUtil.d(TAG, "start:get()-->onStart()-->content-->"+ " 当前的URL: " + url);
                            }
                            @Override
                            public void onLoading(long total, long current,
                                    boolean isUploading) {
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                LogUtil.d(TAG, "stop:get()-->onSuccess()-->content--> "+ " 当前的URL: " + url);
                                String result = responseInfo.result;
                                LogUtil.d(TAG, "onSuccess() --->返回的结果： " + result);
                                //  记录从启动到数据交互的时间--（流程）
                            	UpLoadLogService.getInstance().RecordRegisterTime(cordova.getActivity());
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    boolean success = jsonObject.optBoolean("success");// 是否成功的标识
                                    if (success) {
                                        if (callbackContext != null) {
                                        	callbackContext.success(result);
										}
                                        // 为空的话，不缓存数据
                                        if(!TextUtils.isEmpty(cache) && !"null".equals(cache)){
                                        	ApiService.get().save(cordova.getActivity(), cache, result);
                                        }
                                    }else{
                                        // The failure message still carries an OK status, and
                                        // keepCallback leaves the JS callback open for further
                                        // results.
                                        PluginResult plugin = new PluginResult(PluginResult.Status.OK,Otherutil.getNetWorkAbnormal(cordova.getActivity()));// 网络不给力
                                        plugin.setKeepCallback(true);
                                        callbackContext.sendPluginResult(plugin);
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                    callbackContext.success(Otherutil.getNetWorkAbnormal(cordova.getActivity())); // 网络不给力
                                }
                            }
                            @Override
                            public void onFailure(HttpException errors, String msg) {
                                LogUtil.e(TAG, "stop:get()-->onFailure()-->content-->"+ msg + " "+ " 当前的URL: " + url +" 报出的错误信息： "+errors);
                                // Exception codes of 404 and above get the upgrade message from
                                // R.string.network_upgrade; lower codes get the generic
                                // network-abnormal message.
                                if (errors.getExceptionCode() >= 404) {
                                	callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), R.string.network_upgrade));
								}else{
								    callbackContext.success(Otherutil.getNetWorkAbnormal(cordova.getActivity())); // 网络不给力
								}
                            }
                        }));
                // Logged as soon as the request is queued; xUtils delivers the response later
                // through the callbacks above.
                LogUtil.d(TAG, "stop:getData()");
            }
        }
    }
    
    /**
     * 数据请求, 适用于接口时用网络请求post方法时,直接返回数据在去做解析
     * @param url  链接
     * @param content  格式化的json串
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public static String postWithServer(String url,String content)throws ParseException, IOException {
        // Blocking call: it performs network I/O on the caller's thread, so Android callers must
        // stay off the main thread.
        HttpClient mHttpClient = new DefaultHttpClient();  //此对象用来发送Http请求
        HttpPost post = new HttpPost(url); //此对象用来存储Http消息
        // The request body is encoded as UTF-8 from the given string.
        StringEntity params= new StringEntity(content,HTTP.UTF_8);  //此类用来存储最终发送的消息
        post.setEntity(params); //设置参数给对象
        HttpResponse response = null;
        // mHttpClient is declared as HttpClient, so this test is false and the request always goes
        // through HttpInstrumentation.execute.
        if (!(mHttpClient instanceof HttpClient)) {
        	response = mHttpClient.execute(post); //此对象发送Http消息，并返回处理结果
		}else {
			response = HttpInstrumentation.execute((HttpClient) mHttpClient, post);
		}

        // Any status other than 200, or a response without a status line, yields null, so callers
        // must handle a null return.
        if(response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            return EntityUtils.toString(response.getEntity());
        }
        return null;
    }
}
