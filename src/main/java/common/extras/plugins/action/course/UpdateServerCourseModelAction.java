/*
 * Fetches the first page of courses for a JavaScript filter from the server, stores it locally and
 * returns the locally re-read list to the Cordova caller. exec checks connectivity, xUtilsUpdate
 * builds and sends the POST, and its callback hands the body to handleResponse, which saves the
 * courses through the CourseService store that matches the classify value and then queries up to
 * 20 of them back. Every outcome, including no network, HTTP failure and a malformed body, is
 * reported through callbackContext.success, not error. downLoad caches course images under a
 * per-user folder and posts a SendRefreshHtmlEvent for each course whose image is on disk.
 */
package common.extras.plugins.action.course;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.event.SendRefreshHtmlEvent;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.LogUtil;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import common.extras.plugins.IPluginAction;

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

public class UpdateServerCourseModelAction implements IPluginAction {

	public static final String TAG = UpdateServerCourseModelAction.class
			.getSimpleName();
	/**
	 * Holds the most recent request across calls so that a new call can cancel one that is still
	 * running.
	 */
	HttpHandler<String> handler = null;
	/**
	 * Built once per instance from the current user's id, so the image cache folder stays tied to
	 * whichever user was signed in when the action was created.
	 */
	private final String path = ElnUrl.CACHE_FILE_PATH
			+ ElnApplication.userBean.getUserId() + "/imgCache/";
	/**
	 * xUtilsUpdate replaces this instance with a ten-thread client, and downLoad uses whichever
	 * instance is current at that moment.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	{
		httpUtils.configRequestThreadPoolSize(1);
	}

	/**
	 * 词范例： params:["1"] categoryId:1:课件中心模块分类ID classify=0:全部, 1:未学, 2:已学,
	 * 3:收藏
	 *
	 */
	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		//no network
		boolean isNet = CheckNetworkUtil.checkNetWork(cordova.getActivity());
		// Without a connection the no-network message goes back as a success result and no request
		// is sent.
		if (!isNet) {
			callbackContext.success(Otherutil.getNoNetWork(cordova.getActivity()));
			return;
		}

		// 有网络情况
		xUtilsUpdate(args, callbackContext, cordova);
	}

	@SuppressWarnings("unchecked")
	private void xUtilsUpdate(final JSONArray args,
			final CallbackContext callbackContext,
			final CordovaInterface cordova) throws Exception {
		// Only a request still in a non-terminal state is cancelled; finished, failed or cancelled
		// handlers are left alone.
		if (handler != null && handler.getState() != HttpHandler.State.FAILURE
				&& handler.getState() != HttpHandler.State.SUCCESS
				&& handler.getState() != HttpHandler.State.CANCELLED) {
			handler.cancel();// 上次的请求尚未结束时先取消
		}
		// Both cache expiries are set to zero so each call fetches the list fresh rather than
		// reusing a cached response.
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");
		RequestParams params = new RequestParams();

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		// args[0] is required: getString throws if it is absent, and exec passes that exception to
		// its caller.
		final String classify = args.getString(0);
		// categoryId is sent only when exactly two arguments arrive and the second is neither
		// empty nor the literal text "null", so ["1","null"] sends no category filter.
		if (args.length() == 2
				&& !TextUtils.isEmpty(args.getString(1))
				&& !"null".equals(args.getString(1))) {
			String categoryId = args.getString(1);
			values.add(new BasicNameValuePair("categoryId", categoryId));
		}
		values.add(new BasicNameValuePair("userId",
				ElnApplication.userBean.getUserId()));
		values.add(new BasicNameValuePair("classify", classify));
		// Always page 1 of 20, which matches the offset 0 and limit 20 used when handleResponse
		// re-reads the local store.
		values.add(new BasicNameValuePair("currPageNum", "1"));
		values.add(new BasicNameValuePair("pageSize", "20"));
		values.add(new BasicNameValuePair("imei", JPushInterface
				.getRegistrationID(cordova.getActivity())));
		params.addBodyParameter(values);
		handler = httpUtils.send(HttpRequest.HttpMethod.POST,
				ElnUrl.URL_COURSE_LIST, params, new ConnectRequsetCallBack(
						cordova.getActivity(), new RequestCallBack<String>() {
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
						// ====================== Upload Register Time.
						UpLoadLogService.getInstance().RecordRegisterTime(
								cordova.getActivity());

						handleResponse(content, classify, args, callbackContext, cordova);
					}


					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.e(TAG, "exec==========================");
						if (error.getExceptionCode() == 404
								|| error.getExceptionCode() == 502) {
							// A 404 or 502 is reported as a server upgrade; any other failure code
							// gets the generic network-abnormal message.
							callbackContext.success(Otherutil
									.getFailureMsg(cordova.getActivity(),
											R.string.network_upgrade));// 服务器升级
						} else {
							callbackContext.success(Otherutil
									.getFailureMsg(cordova.getActivity(),
											R.string.network_abnormal));// 网络异常
						}
					}
				}));
	}

	private void handleResponse (String content, final String classify,
								final JSONArray args, final CallbackContext callbackContext,
								final CordovaInterface cordova) {
		LogUtil.i(TAG, "更新课程：onSuccess > " + "content = " + content);
		//没有数据返回为空字符串
		if(TextUtils.isEmpty(content)) {
			callbackContext.success("");
			return;
		}

		Gson gson = new Gson();
		try {
			JSONObject jsobj = new JSONObject(content);
			String isSuccess = jsobj.optString("success");
			// optString turns a JSON boolean true into "true", so either a boolean or a string
			// flag passes this check.
			if ("true".equals(isSuccess)) {
				List<CourseBean> datas;

				JSONObject returnObject = jsobj.getJSONObject("returnObject");
				JSONArray jsonArrayCourse = returnObject
						.getJSONArray("courses");
				final String courseListStr = jsonArrayCourse.toString();
				datas = gson.fromJson(courseListStr,
						new TypeToken<List<CourseBean>>() {
						}.getType());
				// Each classify value has its own save and query pair. Any other value, such as
				// "4", skips storage and returns the server's list unchanged.
				if("0".equals(classify)) {
					CourseService.get().saveAll(datas);
					datas.clear();
					// Reads args[1] with optString; if only one argument was passed the category
					// is an empty string.
					datas.addAll(CourseService.get().queryAll(
							args.optString(1), 0, 20));
				} else if("1".equals(classify)) {
					CourseService.get().saveNoLearnList(datas);
					datas.clear();
					datas.addAll(CourseService.get().queryNoLearnedList(
							args.optString(1), 0, 20));
				} else if("2".equals(classify)) {
					CourseService.get().saveLearnedList(datas);
					datas.clear();
					datas.addAll(CourseService.get().queryLearnedList(
							args.optString(1), 0, 20));
				} else if("3".equals(classify)) {
					CourseService.get().saveFavoriteList(datas);
					datas.clear();
					datas.addAll(CourseService.get().queryCollectList(
							args.optString(1), 0, 20));
				}

				if (datas != null) {
					// The list is wrapped by getCallBackResult before Gson serialises it into the
					// JSON string handed to JavaScript.
					String json = new Gson().toJson(CourseService.get()
							.getCallBackResult(datas));
					callbackContext.success(json);
					LogUtil.i(TAG,
							"print to UpdateServerCourse Json --->" + json);
				} else {
					callbackContext.success();
				}

			} else {
				// 没有数据
				callbackContext.success("");
			}

		} catch (Exception e) {
			// 如果服务端返回的字符串不是json字符串而是什么都没有，走successCallbackContext，
			// 不走error回调，否则会导致当出现没数据的时候调不通js方法
			callbackContext.success();
		}
	}

	/**
	 * 根据图片地址截图图片名字
	 */
	private String subImgName(String imgUrl) {
		// Takes everything after the last slash, so "a/b/c.png" gives "c.png"; a URL with no slash
		// is returned whole because lastIndexOf gives -1.
		return imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
	}

	/**
	 * Courses with an empty image URL are skipped. Each remaining image is stored at path plus its
	 * file name, so two URLs that end in the same name share one file.
	 */
	private void downLoad(List<CourseBean> data) {
		for (int i = 0; i < data.size(); i++) {
			final String imgUrl = data.get(i).getImageURL();
			if (TextUtils.isEmpty(imgUrl)) {
				continue;
			}
			String imgFile = subImgName(imgUrl);
			final String imageFileNamePath = path + imgFile;
			final CourseBean coursebean = data.get(i);
			File file = new File(imageFileNamePath);
			// An image already on disk needs no download; the stored file name is written only
			// when it differs, and the refresh event is posted either way.
			if (file.exists()) {
				String imageFileNameDB = coursebean.getImageFileName();
				if (!imageFileNamePath.equals(imageFileNameDB)) {
					coursebean.setImageFileName(imageFileNamePath);
					CourseService.get().updateImageFileName(coursebean);
				}

				EventBus.getDefault().post(
						new SendRefreshHtmlEvent(coursebean.getCourseId(),
								coursebean.getImageFileName()));
			} else {
				// Resume is on and auto-rename is off, so the file lands at exactly
				// imageFileNamePath, the path saved on the bean.
				httpUtils.download(imgUrl, imageFileNamePath, true,// 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
						false,// 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
						new RequestCallBack<File>() {
							@Override
							public void onStart() {
								super.onStart();
								LogUtil.v(TAG, "开始下载：" + imgUrl);
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// The course is linked to its file only after the download
								// succeeds, and the page is told to refresh for that course id.
								coursebean.setImageFileName(imageFileNamePath);
								CourseService.get().updateImageFileName(
										coursebean);
								LogUtil.v(TAG, "下载完成：" + imgUrl);

								EventBus.getDefault().post(
										new SendRefreshHtmlEvent(coursebean
												.getCourseId(), coursebean
												.getImageFileName()));
							}

							// A failed download leaves the stored file name unchanged and posts no
							// refresh event.
							@Override
							public void onFailure(HttpException error,
												  String msg) {

							}
						});

			}
		}
	}

}
