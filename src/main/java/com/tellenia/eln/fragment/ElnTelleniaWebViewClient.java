/*
 * A Cordova web view client that intercepts navigations from the local HTML app and checks each
 * URL against an ordered chain of substring markers such as "course_details/#" or "pop/#". Each
 * match becomes a native action: opening ElnWebViewActivity on a route under the local index.html,
 * ending the current web activity, sending a broadcast, or running a server-side check. Requests
 * whose URL contains "getUserInfo" are answered with a JSON body built from the logged-in user.
 * Page start, finish and error callbacks are passed on to an optional listener.
 */
package com.tellenia.eln.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.ElnCourseWebViewActivity;
import com.tellenia.eln.activity.ElnLRRemindListActivity;
import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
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

public class ElnTelleniaWebViewClient extends CordovaWebViewClient {

    /**
     * The listener's start and finish calls come after Cordova's own handling, while errors go
     * only to the listener.
     */
    public interface CubeWebViewClientListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onPageFinished(WebView view, String url);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }
    private static final String TAG = ElnTelleniaWebViewClient.class.getName();
    /**
     * Stays null with the two-argument constructor, which is why every forwarding callback checks
     * it first.
     */
    private CubeWebViewClientListener listner;

    public ElnTelleniaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }

    public ElnTelleniaWebViewClient(CordovaInterface cordova, CordovaWebView view, CubeWebViewClientListener listner) {
        this(cordova, view);
        this.listner = listner;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	LogUtil.d(TAG, "start:shouldOverrideUrlLoading-->截取到h5->url = " + url);
        // The result starts as true, and only the pop, close, course_main, download and qa
        // branches set it to false; every other matched branch reports the URL as consumed.
        boolean handled = true;
        final Context context = view.getContext();
        // The checks are substring tests tried in order, so the first marker found anywhere in the
        // URL wins. For example, a URL containing both "pop/#" and "qa/#" is handled as pop.
        if (url.contains("course_details/#")) {
            // 课程详情页面进入
            view.stopLoading();
            // The course id is everything after the last "=", so
            // "...course_details/#/detail?courseId=42" gives "42". Without any "=", lastIndexOf
            // returns -1 and the whole URL becomes the id.
            String courseId = url.substring(url.lastIndexOf("=") + 1);
            ElnDownLoadBean mDownLoadBean = ElnDBCourseUtil.get()
                    .queryDownLoadStatusBeanById(courseId,
                            ElnCourseBean.Status.Success.status);
            // Offline navigation is allowed only when a download record with Success status exists
            // for that course.
            if (!ElnCheckNetworkUtil.checkNetWork(context) && mDownLoadBean == null) {
                // 断网情况下点开的课程详情需要判断是否已经下载
                ElnOtherutil.showToast(context, R.string.network_no, 800);
            } else {
                //在线或已下载时正常处理
                String subUrl = url.substring(url.indexOf("course_details/#") + "course_details/#".length());
                // The text after the marker becomes a route on the local index.html, so
                // "course_details/#/course/7" turns into SDCARD_APP_PATH + "index.html#/course/7".
                subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#" + subUrl;
                LogUtil.e("subUrl", "subUrl = " + subUrl + "url>>>>" + url);
                Intent i = new Intent();
                i.putExtra("subStringUrl", subUrl);
                i.putExtra("isLearnDetail", true);
                i.setClass(context, ElnWebViewActivity.class);
                context.startActivity(i);
            }
        } else if (url.contains("pop/#") || url.contains("pop_dismiss/#")) {
            // Both type checks run, but only the one matching the hosting activity applies.
            // ElnWebViewActivity also has any visible progress dialog dismissed before it ends.
            if (context instanceof ElnWebViewActivity) {
                view.stopLoading();

                // 结束当前界面
                if (ElnPromptManagerDialog.progressDialog != null && ElnPromptManagerDialog.progressDialog.isShowing()) {
                    ElnPromptManagerDialog.stopProgressDialog();
                }

                ((ElnWebViewActivity) context).endActivity();
            }
            if (context instanceof ElnCourseWebViewActivity) {
                view.stopLoading();
                ((ElnCourseWebViewActivity) context).endActivity();
            }
            handled = false;
        } else if(url.contains("close://action")){
            if (context instanceof ElnWebViewActivity) {
                view.stopLoading();
                if(ElnPromptManagerDialog.progressDialog!=null && ElnPromptManagerDialog.progressDialog.isShowing()){
                    ElnPromptManagerDialog.stopProgressDialog();
                }
                ((ElnWebViewActivity) context).endActivity();
            }
            if (context instanceof ElnCourseWebViewActivity) {
                view.stopLoading();
                ((ElnCourseWebViewActivity) context).endActivity();
            }
            handled = false;
        } else if (url.contains("course_main/#")){
            view.stopLoading();
            StatService.onEvent(context,"clickCourseStudy","点击学习-资讯页打开");
            Intent intent = new Intent();
            // These three branches only record a stats event and broadcast an action string. What
            // happens next depends on whichever receiver is registered for that action.
            intent.setAction("com.tellenia.eln.course");
            context.sendBroadcast(intent);
            handled = false;
        } else if (url.contains("download/#")) {
            view.stopLoading();
            StatService.onEvent(context,"clickDownload","点击下载-资讯页打开");
            Intent intent = new Intent();
            intent.setAction("com.tellenia.eln.download");
            context.sendBroadcast(intent);
            handled = false;
        } else if (url.contains("qa/#")) {
            view.stopLoading();
            StatService.onEvent(context,"clickQuestionAnswer","点击问答-资讯页打开");
            Intent intent = new Intent();
            intent.setAction("com.tellenia.eln.qa");
            context.sendBroadcast(intent);
            handled = false;
        } else if (url.contains("study_remind/#")) {
            // From here on, the branches start activities without calling stopLoading first.
            StatService.onEvent(context,"openStudyRemind","打开学习提醒-资讯页打开");
            Intent intent = new Intent();
            intent.setClass(context, ElnLRRemindListActivity.class);
            context.startActivity(intent);
        } else if (url.contains("message_notice/#")) {
            //消息公告-打开本地html路径
            StatService.onEvent(context,"checkMessageNotice","查看消息公告-资讯页打开");
            Intent intent = new Intent();
            intent.setClass(context, ElnWebViewActivity.class);
            String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#/information/main";
            intent.putExtra("subStringUrl", subUrl);
            context.startActivity(intent);
        } else if (url.contains("cube-page/#")) {
            StatService.onEvent(context,"openAskDetails","打开问答详情");
            // As in the course-detail branch, whatever follows the marker is appended to
            // "index.html#" under the local app path.
            String subUrl = url.substring(url.indexOf("cube-page/#") + "cube-page/#".length());
            subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#" + subUrl;

            Intent intent = new Intent();
            intent.setClass(context, ElnWebViewActivity.class);
            intent.putExtra("subStringUrl", subUrl);
            context.startActivity(intent);
        } else if (url.contains("ranking/#")) {
            //资讯跳转排行模块
            StatService.onEvent(context,"checkRanking","查看排行榜-资讯页打开");
            String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#/user/ranking";
            Intent intent = new Intent();
            intent.setClass(context, ElnWebViewActivity.class);
            intent.putExtra("subStringUrl", subUrl);
            context.startActivity(intent);
        } else if (url.contains("investigation/#")) {
            //问卷调查-打开本地html路径
            StatService.onEvent(context,"checkRanking","查看排行榜-资讯页打开");
            String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#/information/investigation";
            Intent intent = new Intent();
            intent.setClass(context, ElnWebViewActivity.class);
            intent.putExtra("subStringUrl", subUrl);
            context.startActivity(intent);
        } else if (url.contains("visit/#")) {

            // Whether anything opens is decided asynchronously by checkNetWork, after this method
            // has already returned true.
            checkNetWork(context);

        } else {
            // URLs with no marker fall through to Cordova's default handling, and its return value
            // is passed back.
            handled = super.shouldOverrideUrlLoading(view, url);
        }

        return handled;
    }

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = null;
		// A URL containing "getUserInfo" anywhere, query string included, gets a generated
		// response; every other request returns null, and the WebView loads it normally.
		if (url.contains("getUserInfo")) {
			JSONObject json = new JSONObject();
			try {
				json.put("account_code", ElnApplication.userBean.getUserNo());
				json.put("person_name", ElnApplication.userBean.getUserName());
				// If building the JSON or encoding it fails, response stays null and the request
				// goes to the network as usual.
				InputStream inputStream = new ByteArrayInputStream(json.toString().getBytes("UTF-8"));
				// The MIME type is given literally as "json" and the encoding as "utf-8".
				response = new WebResourceResponse("json", "utf-8", inputStream);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	LogUtil.d(TAG, "start:onPageStarted-->url = " + url);
        super.onPageStarted(view, url, favicon);

        if (listner != null) {
            listner.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (listner != null) {
            listner.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Cordova's own error handling is not called here, so only the listener reacts to load
        // errors.
        if (listner != null) {
            listner.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * 是否要判断注册
     */
    private void checkNetWork(final Context mContext) {
        // When offline, only a toast appears and no request is sent.
        if (!ElnCheckNetworkUtil.checkNetWork(mContext)) {
            ElnOtherutil.showToast(mContext, R.string.network_no, 800);
            LogUtil.d(TAG, "start:get()-->网络链接失败");
        } else {
            // The check sends the current user id and the device id as query parameters.
            String url = ElnUrl.CHECKNET + "?" + "userId"
                    + "=" + ElnApplication.userBean.getUserId() + "&"
                    + "imei" + "="
                    + ElnApplication.ANDROID_IMIE;
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new ElnConnectRequsetCallBack(mContext,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject reply = new JSONObject(
                                        responseInfo.result);
                                // A missing "success" field counts as false, which shows the same
                                // upgrade toast as an explicit refusal.
                                if (reply.optBoolean("success", false)) {
                                    StatService.onEvent(mContext,"clickVisitRegistration","点击参观报名");

                                    Intent intent = new Intent();
                                    intent.setClass(mContext,ElnWebViewActivity.class);
                                    // This start uses the "pathURL" extra with the static
                                    // ElnUrl.subUrl, unlike the other branches, which pass
                                    // "subStringUrl".
                                    intent.putExtra("pathURL", ElnUrl.subUrl);
                                    mContext.startActivity(intent);
                                } else {
                                    ElnOtherutil.showToast(mContext, R.string.network_upgrade, 800);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ElnOtherutil.showToast(mContext, R.string.network_upgrade, 800);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Within this callback, only HTTP 404 and 502 produce a message; other
                            // failures show nothing here.
                            if (error.getExceptionCode() == 404
                                    || error.getExceptionCode() == 502) {
                                ElnOtherutil.showToast(mContext, R.string.network_upgrade, 800);
                            }
                        }
                    }));
        }
    }
}
