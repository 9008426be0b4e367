/*
 * Hosts the local download page and turns ElnSendDownLoadHtmlEvent events into JavaScript
 * updatePage calls for progress, completion and favorite changes. When a finished download carries
 * a course id, it also fetches that course's detail JSON. The JSON is stored in the local API
 * cache under "course_details_" plus the id, and the request is skipped when that key is already
 * cached. Registering in the constructor and unregistering in onDestroy limits when events can
 * arrive.
 */
package com.tellenia.eln.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnApiBean;
import com.tellenia.eln.event.ElnSendDownLoadHtmlEvent;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBApiUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CordovaWebView;

/**
 * Cube的fragment
 */
@Instrumented
public class ElnDownloadFragment extends ElnBaseFragment {

	private Handler mHandler = null;
	/**
	 * 获取课程详情的网络http请求
	 */
	private HttpUtils http = null;

	/**
	 * 注册订阅事件
	 */
	public ElnDownloadFragment() {
		// Delivery is bound to the method name "SendDownHtml", so it must keep that exact
		// spelling.
		EventBus.getDefault().register(this, "SendDownHtml",
				ElnSendDownLoadHtmlEvent.class);
	}

	@Override
	protected void lodUrl() {
		if (webView instanceof WebView) {
			WebviewInstrumentation.loadUrl((WebView) webView,
					"file:///" + ElnUrl.SDCARD_APP_PATH
							+ "index.html#/download");
		} else {
			webView.loadUrl("file:///" + ElnUrl.SDCARD_APP_PATH
					+ "index.html#/download");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 刷新删除或者下载
	 */
	public void SendDownHtml(ElnSendDownLoadHtmlEvent result) {
		LogUtil.d(TAG, "sendDown");
		// getType() must not return null, because every branch calls equals on it; a type that
		// matches none of the strings does nothing.
		if (result.getType().equals("DownloadOk")) {
			// 下载完成
			if (mHandler == null) {
				mHandler = new Handler();
			}

			if (webView != null) {
				LogUtil.d(TAG, "sendDown-->webView!=null");
				// An empty or null index sends only the plain completion call. With an index, the
				// page first gets the detailed form: index "12" and size 300 give
				// updatePage('download','ok',{'courseId':'12','fileSize':300}), followed by the
				// plain call.
				if (TextUtils.isEmpty(result.getIndex())) {
					LogUtil.d(TAG, "sendDown-->result.getIndex==null");
					webView.sendJavascript("updatePage('download','ok')");
				}else {
					LogUtil.d(TAG, "sendDown-->result.getIndex!=null");
					LogUtil.d(
							TAG,
							"updatePage('download','ok',{'courseId':'"
									+ result.getIndex() + "','fileSize':"
									+ result.getFileSize() + "})");
					webView.sendJavascript("updatePage('download','ok',{'courseId':'"
							+ result.getIndex()
							+ "','fileSize':"
							+ result.getFileSize() + "})");
					webView.sendJavascript("updatePage('download','ok')");

					// The detail request carries the current user id, the course id and the device
					// id as query parameters.
					String url = ElnUrl.URL_COURSE_DETAIL + "?userId="
							+ ElnApplication.userBean.getUserId()
							+ "&courseId="
							+ result.getIndex() + "&"
							+ "imei" + "="
							+ ElnApplication.ANDROID_IMIE;
					// The second argument is the course id, which getCourseDetails uses as its
					// cache key.
					getCourseDetails(url, result.getIndex());
				}
			}

		}
		// These checks are separate ifs rather than else-ifs, but a type string can equal only one
		// of the literals, so at most one branch runs.
		if (result.getType().equals("updateFavorite")) {
			if (webView != null) {
				webView.sendJavascript("updatePage('course_list', 'updateFavorite', {'courseId':'"
						+ result.getIndex()
						+ "','isFavorite':'"
						+ result.getFavorite() + "'})");
			}

		}
		if (result.getType().equals("download")) {
			if (webView != null) {
				LogUtil.d(TAG, "sendDown:download:-->courseId" + result.getIndex()+"fileSize:"+result.getFileSize()+"process:"+result.getProcess()+"status:"+result.getState());
				// fileSize and process are inserted unquoted, so they must print as JavaScript
				// number literals for the object to parse; courseId and status are quoted strings.
				webView.sendJavascript("updatePage('download','ing',{'courseId':'"
						+ result.getIndex() + "','fileSize':"
						+ result.getFileSize() + ","
						+ "'process':" + result.getProcess() + ",'status':'"
						+ result.getState() + "'})");
				// Each progress update is followed by a request for the page to redraw its bottom
				// buttons.
				webView.sendJavascript("updatePage('download','refreshBottombtn')");
			}
		}
		if (result.getType().equals("refreshBottombtn")) {
		}
	}

	/**
	 * 获取课程详情json数据并缓存
	 */
	private void getCourseDetails(String url, final String userID) {
		// A cached entry for this course suppresses the network call entirely, so cached details
		// are never refreshed here.
		ElnApiBean cache = ElnDBApiUtil.get().getByKey(
				"course_details_" + userID);
		if (cache == null) {
			if (http == null) {
				http = new HttpUtils();
			}
			http.send(HttpRequest.HttpMethod.GET, url, new ElnConnectRequsetCallBack(
					getActivity(), new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 缓存数据
							String result = responseInfo.result;
							LogUtil.d(TAG, "getShowDate()-->result: " + result);
							// The raw response body is stored without parsing, and only when the
							// id is non-empty, so an empty id still triggers a request but caches
							// nothing.
							if (!TextUtils.isEmpty(userID)) {
								ElnDBApiUtil.get().save(getActivity(),
										"course_details_" + userID, result);
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A failed request leaves the cache unchanged, so the next completed
							// download of the same course tries again.
							Toast.makeText(getActivity(), "数据解析错误", 800).show();
						}
					}));
		}
	}
}
