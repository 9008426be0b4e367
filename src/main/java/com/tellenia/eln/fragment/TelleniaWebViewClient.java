/*
 * Routes in-app navigation from the hybrid H5 pages to native screens and broadcasts. Every
 * intercepted link is logged to the analytics service before it is acted on.
 * shouldOverrideUrlLoading tests the URL against fixed path markers in a set order, so the first
 * marker found wins. shouldInterceptRequest answers "getUserInfo" requests locally with the
 * current user's account code and name as JSON. The visit-registration link runs an HTTP GET in
 * checkNetWork; only a success flag in the reply opens the registration page in WebViewActivity.
 */
package com.tellenia.eln.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.CourseWebViewActivity;
import com.tellenia.eln.activity.WebViewActivity;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.learning.remind.activity.LearningToRemind;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webview client that intercepts the h5 page navigation links.
 */
public class TelleniaWebViewClient extends CordovaWebViewClient {

    /**
     * Log tag; this is the fully qualified class name, not the simple name.
     */
    private static final String TAG = TelleniaWebViewClient.class.getName();

    public TelleniaWebViewClient(CordovaInterface cordova,
                                  CordovaWebView webView) {
        super(cordova, webView);
    }

    /**
     * The Context is the hosting activity, which is used to start activities, send broadcasts and
     * finish the screen. URLs with no known marker fall through to Cordova's default handling.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        LogUtil.d(TAG, "start:shouldOverrideUrlLoading-->截取到h5->url = " + url);
        final Context context = view.getContext();
        if (url.contains("course_details/#")) {// 课程点击
            view.stopLoading();
            StatService.onEvent(context, "openCourseDetails", "打开课程详情");
            // The course id is the text after the last '='; for "…course_details/#/detail?id=42"
            // it is "42". If there is no '=', lastIndexOf returns -1 and the whole URL becomes the
            // id.
            String id = url.substring(url.lastIndexOf("=") + 1);
            DownLoadBean download = CourseService.get().queryDownLoadStatusBeanById(id, CourseBean.Status.Success.status);
            // The course opens when the device is online, or when a finished download for this id
            // exists so it can be viewed offline.
            if (CheckNetworkUtil.checkNetWork(context) || download != null) {
                // The marker is 16 characters long. For "…course_details/#/detail?id=42" the
                // fragment "/detail?id=42" is kept and rebased onto the local bundle as
                // SDCARD_APP_PATH + "index.html#/detail?id=42".
                String subUrl = url.substring(url.indexOf("course_details/#") + "course_details/#".length());
                subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#" + subUrl;
                LogUtil.e("subUrl", "subUrl = " + subUrl + "url>>>>" + url);

                Intent i = new Intent();
                i.putExtra("subStringUrl", subUrl);
                i.putExtra("isLearnDetail", true);
                i.setClass(context, WebViewActivity.class);
                context.startActivity(i);
            } else {
                Otherutil.showToast(context, R.string.network_no, 800);
            }
            // Returning false hands loading back to the WebView, but stopLoading above has already
            // halted the current page.
            return false;
        } else if (url.contains("pop/#")
                || url.contains("pop_dismiss/#")
                || url.contains("close://action")) { // 关闭页面
            StatService.onEvent(context, "clickBack", "点击返回按钮");
            // Only these two activity types are closed. With any other host the click is only
            // logged.
            if (context instanceof WebViewActivity) {
                view.stopLoading();
                ((WebViewActivity) context).finish();
            }
            if (context instanceof CourseWebViewActivity) {
                view.stopLoading();
                ((CourseWebViewActivity) context).finish();
            }
            return false;
        } else if (url.contains("course_main/#")) { // 点击学习拦截
            // The study, download and Q&A links open nothing here. Each one sends a broadcast with
            // its own action string, and whichever receiver is registered for that action decides
            // what to show.
            view.stopLoading();
            StatService.onEvent(context, "clickCourseStudy", "点击学习-资讯页打开");
            Intent intent = new Intent();
            intent.setAction("com.tellenia.eln.course");
            context.sendBroadcast(intent);
            return false;
        } else if (url.contains("download/#")) { // 点击下载拦截
            view.stopLoading();
            StatService.onEvent(context, "clickDownload", "点击下载-资讯页打开");
            Intent intent = new Intent();
            intent.setAction("com.tellenia.eln.download");
            context.sendBroadcast(intent);
            return false;
        } else if (url.contains("qa/#")) { // 点击问答拦截
            view.stopLoading();
            StatService.onEvent(context, "clickQuestionAnswer", "点击问答-资讯页打开");
            Intent intent = new Intent();
            intent.setAction("com.tellenia.eln.qa");
            context.sendBroadcast(intent);
            return false;
        } else if (url.contains("study_remind/#")) { // 点击学习提醒拦截
            StatService.onEvent(context, "openStudyRemind", "打开学习提醒-资讯页打开");
            Intent intent = new Intent();
            intent.setClass(context, LearningToRemind.class);
            context.startActivity(intent);
            // Returning true tells the WebView the URL is consumed, so the current page stays as
            // it is.
            return true;
        } else if (url.contains("message_notice/#")) { // 点击消息公告拦截
            StatService.onEvent(context, "checkMessageNotice", "查看消息公告-资讯页打开");
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            // Message notices always open a fixed route in the local bundle, whatever follows the
            // marker.
            String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#/information/main";
            intent.putExtra("subStringUrl", subUrl);
            context.startActivity(intent);
            return true;
        } else if (url.contains("cube-page/#")) { // 问答页跳转
            StatService.onEvent(context, "openAskDetails", "打开问答详情");
            // The marker is 11 characters long, and the rest of the URL becomes the local route.
            // For example, "…cube-page/#/qa/7" becomes SDCARD_APP_PATH + "index.html#/qa/7".
            String subUrl = url.substring(url.indexOf("cube-page/#") + "cube-page/#".length());
            subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#" + subUrl;
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("subStringUrl", subUrl);
            context.startActivity(intent);
            return true;
        } else if (url.contains("ranking/#")) { // 排行榜跳转
            StatService.onEvent(context, "checkRanking", "查看排行榜-资讯页打开");
            String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#/user/ranking";
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("subStringUrl", subUrl);
            context.startActivity(intent);
            return true;
        } else if (url.contains("visit/#")) { // 参观报名
            // The registration page is opened later and asynchronously, only if the server check
            // succeeds. The URL is consumed immediately either way.
            checkNetWork(context);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Returning null lets the WebView fetch the resource normally. A non-null response replaces
     * the network load for that request.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = null;
        // The response body looks like {"account_code":…,"person_name":…}, taken from the user
        // held by the application.
        if (url.contains("getUserInfo")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account_code", ElnApplication.userBean.getUserNo());
                jsonObject.put("person_name", ElnApplication.userBean.getUserName());
                InputStream in = new ByteArrayInputStream(jsonObject.toString().getBytes("UTF-8"));
                // This is built with the mime type "json" and utf-8 encoding, matching the bytes
                // encoded just above.
                webResourceResponse = new WebResourceResponse("json", "utf-8", in);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        }

        // If JSON building or encoding fails, the exception is only printed and null is returned,
        // so the request goes to the network.
        return webResourceResponse;
    }

    /**
     * This only adds logging before Cordova's own page-start handling.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        LogUtil.d(TAG, "start:onPageStarted-->url = " + url);
        super.onPageStarted(view, url, favicon);
    }

    /**
     * 点击参观报名时访问该链接
     */
    private void checkNetWork(final Context mContext) {

        // When offline, a toast is shown and no request is sent.
        if (!CheckNetworkUtil.checkNetWork(mContext)) {
            Otherutil.showToast(mContext, R.string.network_no, 800);
            LogUtil.d(TAG, "start:get()-->网络链接失败");
            return;
        }
        // The query carries the user id and the push registration id under the "imei" key, for
        // example CHECKNET + "?userId=5&imei=abc".
        String checkUrl = ElnUrl.CHECKNET + "?" + "userId" + "=" + ElnApplication.userBean.getUserId() + "&" + "imei" + "=" + JPushInterface.getRegistrationID(mContext);
        HttpUtils httpUtils = new HttpUtils();
        // The reply callback is wrapped in ConnectRequsetCallBack, and both branches run on
        // whatever thread that wrapper and xUtils deliver to.
        ConnectRequsetCallBack connect = new ConnectRequsetCallBack(mContext, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jobj = new JSONObject(responseInfo.result);
                    // A missing or non-boolean "success" field counts as false and shows the
                    // upgrade toast.
                    boolean isSuccess = jobj.optBoolean("success", false);
                    if (isSuccess) {
                        StatService.onEvent(mContext, "clickVisitRegistration", "点击参观报名");
                        String subUrl = "http://wechat.portal.example/wechat-front/html5/Viewer/index.html";
                        Intent intent = new Intent();
                        intent.setClass(mContext, WebViewActivity.class);
                        // The page is passed under "pathURL", not "subStringUrl" as the local
                        // routes are, because it is a remote page rather than a bundle route.
                        intent.putExtra("pathURL", subUrl);
                        mContext.startActivity(intent);
                    } else {
                        Otherutil.showToast(mContext, R.string.network_upgrade, 800);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is treated the same as a failed check.
                    e.printStackTrace();
                    Otherutil.showToast(mContext, R.string.network_upgrade, 800);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only HTTP 404 and 502 produce a toast; other failures end silently.
                if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
                    Otherutil.showToast(mContext, R.string.network_upgrade, 800);
                }
            }
        });
        httpUtils.send(HttpRequest.HttpMethod.GET, checkUrl, connect);
    }
}
