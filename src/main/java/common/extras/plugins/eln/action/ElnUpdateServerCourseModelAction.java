/*
 * Refreshes one course list from the server for a Cordova page and answers with the first page as
 * it is stored locally. exec checks the network, then xUtilsUpdate cancels any request from this
 * object that is still running and POSTs a page-1, 20-item query built from the call arguments.
 * handleResponse saves the returned courses into the local course database for the chosen list
 * kind. It then reads back up to 20 rows and returns them as JSON. Outcomes are reported through
 * success() with a result string, an empty or missing value, or a localized failure message.
 * downLoad caches course images in a per-user folder and posts refresh events for the page.
 */
package common.extras.plugins.eln.action;

import android.text.TextUtils;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.event.ElnSendRefreshHtmlEvent;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件描述：更新课程列表
 * 更新课程列表插件
 */
public class ElnUpdateServerCourseModelAction implements ElnIPluginAction {
	/**
	 * Tag used for every log line written by this action.
	 */
	public static final String TAG = ElnUpdateServerCourseModelAction.class
			.getSimpleName();
	/**
	 * Last request started by xUtilsUpdate, kept so the next call can cancel it while it is still
	 * pending or running.
	 */
	HttpHandler<String> handler = null;
	// 图片的本地路径
	private final String path = ElnUrl.CACHE_FILE_PATH
			+ ElnApplication.userBean.getUserId() + "/imgCache/";
	/**
	 * Replaced with a new, differently configured instance on every xUtilsUpdate call; downLoad
	 * uses whichever instance is current at that moment.
	 */
	private HttpUtils httpUtils = new HttpUtils();

	public ElnUpdateServerCourseModelAction() {
		// This one-thread pool applies only until xUtilsUpdate swaps in an instance configured
		// with 10 threads.
		httpUtils.configRequestThreadPoolSize(1);
	}

	@Override
	public void exec(JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova, CordovaPlugin plugin)
			throws Exception {
		// Without a network the page gets the no-network message through success() and no request
		// is sent.
		if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
			callbackContext.success(ElnOtherutil.getNoNetWork(cordova
					.getActivity()));
		} else {
			xUtilsUpdate(args, callbackContext, cordova);
		}
	}

	// 取消未完成的请求，再向服务器请求第一页课程
	private void xUtilsUpdate(final JSONArray args,
			final CallbackContext callbackContext, final CordovaInterface cordova)
			throws Exception {
		// A handler in FAILURE, SUCCESS or CANCELLED state is finished, so only a request still in
		// flight is cancelled, leaving at most one refresh from this object active.
		if (handler != null && handler.getState() != HttpHandler.State.FAILURE
				&& handler.getState() != HttpHandler.State.SUCCESS
				&& handler.getState() != HttpHandler.State.CANCELLED) {
			handler.cancel();
		}
		httpUtils = new HttpUtils();
		// Both cache expiries are set to 0 so every refresh goes to the server instead of reusing
		// a cached list.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");
		final RequestParams params = new RequestParams();
		List<NameValuePair> values = new ArrayList<>();
		// The first argument selects the list kind, which handleResponse uses to pick the database
		// table.
		final String classify = args.getString(0);
		// categoryId is sent only with exactly two arguments whose second is non-empty and not the
		// literal text null, so a missing or null category loads all categories.
		if (args.length() == 2) {
			if (!TextUtils.isEmpty(args.getString(1))
					&& !"null".equals(args.getString(1))) {
				String categoryId = args.getString(1);
				values.add(new BasicNameValuePair("categoryId", categoryId));
			}
		}
		values.add(new BasicNameValuePair("userId",
				ElnApplication.userBean.getUserId()));
		values.add(new BasicNameValuePair("classify", classify));
		// Page number and size are fixed at 1 and 20, matching the offset 0 and limit 20 used when
		// reading back in handleResponse.
		values.add(new BasicNameValuePair("currPageNum", "1"));
		values.add(new BasicNameValuePair("pageSize", "20"));
		values.add(new BasicNameValuePair("imei", ElnApplication.ANDROID_IMIE));
		params.addBodyParameter(values);
		handler = httpUtils.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_COURSE_LIST, params,
				new ElnConnectRequsetCallBack(cordova.getActivity(),
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String content = responseInfo.result;
								// 记录注册时间
								ElnUpLoadLogUtil.getInstance()
										.RecordRegisterTime(
												cordova.getActivity());
								
								handleResponse(content, classify, args, callbackContext, cordova);
								
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								LogUtil.e(TAG, "exec==========================");
								// Codes 404 and 502 produce the network_upgrade message and any
								// other failure produces network_abnormal; both go through
								// success(), so the page tells them apart by content.
								if (error.getExceptionCode() == 404
										|| error.getExceptionCode() == 502) {
									callbackContext.success(ElnOtherutil
											.getFailureMsg(cordova
													.getActivity(),
													R.string.network_upgrade));
								} else {
									callbackContext
											.success(ElnOtherutil
													.getFailureMsg(
															cordova.getActivity(),
															R.string.network_abnormal));
								}
							}
						}));
		
	}

	/**
	 * Parses the server reply, stores the courses by list kind and answers with a JSON result
	 * built by getCallBackResult. An empty body or a success flag other than "true" gives an empty
	 * string.
	 */
	private void handleResponse(String content, final String classify, JSONArray args, CallbackContext callbackContext,  CordovaInterface cordova){
		LogUtil.i(TAG, "更新课程：onSuccess > content = " + content);
		if (TextUtils.isEmpty(content)) {
			callbackContext.success("");
			return;
		}
		Gson gson = new Gson();
		try {
			JSONObject jsobj = new JSONObject(content);
			// optString turns a boolean true or the string "true" into the same text, so either
			// form passes.
			if (!"true".equals(jsobj.optString("success"))) {
				callbackContext.success("");
				return;
			}
			// A missing returnObject or courses key throws JSONException, which lands in the catch
			// below.
			List<ElnCourseBean> list = gson.fromJson(
					jsobj.getJSONObject("returnObject").getJSONArray("courses")
							.toString(),
					new TypeToken<List<ElnCourseBean>>() {
					}.getType());
			// Classify "0" to "3" save into all, not-learned, learned and favorite lists, then
			// replace the server list with up to 20 stored rows filtered by the second argument.
			// Any other value returns the server list unchanged.
			if (classify.equals("0")) {
				ElnDBCourseUtil.get().saveAll(list);
				list.clear();
				list.addAll(ElnDBCourseUtil.get().queryAll(args.optString(1), 0,
						20));
			} else if (classify.equals("1")) {
				ElnDBCourseUtil.get().saveNoLearnList(list);
				list.clear();
				list.addAll(ElnDBCourseUtil.get().queryNoLearnedList(
						args.optString(1), 0, 20));
			} else if (classify.equals("2")) {
				ElnDBCourseUtil.get().saveLearnedList(list);
				list.clear();
				list.addAll(ElnDBCourseUtil.get().queryLearnedList(
						args.optString(1), 0, 20));
			} else if (classify.equals("3")) {
				ElnDBCourseUtil.get().saveFavoriteList(list);
				list.clear();
				list.addAll(ElnDBCourseUtil.get().queryCollectList(
						args.optString(1), 0, 20));
			}
			if (list != null) {
				String json = new Gson().toJson(ElnDBCourseUtil.get()
						.getCallBackResult(list));
				callbackContext.success(json);
				LogUtil.i(TAG, "print to UpdateServerCourse Json --->" + json);
			} else {
				callbackContext.success();
			}
		} catch (Exception e) {
			// Any parse or database exception ends the call with success() and no result.
			callbackContext.success();
		}
	}

	// 取图片地址中最后一个"/"之后的文件名
	private String subImgName(String imgUrl){
		// For "img/c1.png" the last slash is at index 3, giving "c1.png"; with no slash the index
		// is -1 and the whole string is returned.
		return imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
	}
	
	// 下载课程图片并通知页面刷新
	private void downLoad(List<ElnCourseBean> list){
		// Courses without an image URL are skipped. Each other image goes to the per-user cache
		// folder under its URL's file name.
		for (int i = 0; i < list.size(); i++) {
			final String imgUrl = list.get(i).getImageURL();
			if (!TextUtils.isEmpty(imgUrl)) {
				String imgFile = subImgName(imgUrl);
				final String imageFileNamePath = path + imgFile;
				final ElnCourseBean coursebean = list.get(i);
				File file = new File(imageFileNamePath);
				// 如果本地有缓存就不下载了
				if (file.exists()) {
					// A cached file is not fetched again. The database is written only when its
					// stored file name differs, but a refresh event is posted either way.
					String imageFileNameDB = coursebean.getImageFileName();
					if (!imageFileNamePath.equals(imageFileNameDB)) {
						coursebean.setImageFileName(imageFileNamePath);
						ElnDBCourseUtil.get().updateImageFileName(coursebean);
					}
					EventBus.getDefault().post(
							new ElnSendRefreshHtmlEvent(coursebean
									.getCourseId(), coursebean
									.getImageFileName()));
				} else {
					// The two flags are xUtils' autoResume (true) and autoRename (false), so a
					// partial file is resumed at the computed path instead of being saved under a
					// server-given name.
					httpUtils.download(imgUrl, imageFileNamePath, true, false,
							new RequestCallBack<File>() {
								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									// 保存图片路径到数据库
									coursebean
											.setImageFileName(imageFileNamePath);
									// The path is saved before the event is posted, so the page's
									// refresh finds the new file name.
									ElnDBCourseUtil.get().updateImageFileName(
											coursebean);
									LogUtil.v(TAG, "下载完成：" + imgUrl);
									EventBus.getDefault()
											.post(
													new ElnSendRefreshHtmlEvent(
															coursebean
																	.getCourseId(),
															coursebean
																	.getImageFileName()));
								}

								@Override
								public void onStart() {
									super.onStart();
									LogUtil.v(TAG, "开始下载：" + imgUrl);
								}

								// A failed download changes nothing, so the course keeps its
								// previous image file name and no refresh is posted.
								@Override
								public void onFailure(HttpException error,
										String msg) {
								}

							});
				}
			}
		}
	}
}
