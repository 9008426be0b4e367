/*
 * Backs the web layer's search page. execute dispatches on the action name to read, add or clear
 * locally stored search keywords, or to run a paged course search. Keyword history lives in the
 * database behind ElnDBCourseUtil and is returned as an array-shaped string of keys. A course
 * search calls the search URL with the current user id and device id, saves the returned courses
 * to the database, and answers with the stored search results serialized by Gson. Failures are
 * mostly reported through success with a failure message rather than through the error callback.
 */
package common.extras.plugins.eln;

import android.os.Handler;
import android.text.TextUtils;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBeanSearch;
import com.tellenia.eln.bean.ElnSearchBean;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlugin extends CordovaPlugin {
	private static final String TAG = SearchPlugin.class.getSimpleName();

	/**
	 * Built from the current user's id, e.g. user 42 gives "42get_search"; being static, it takes
	 * the value from the most recently constructed instance.
	 */
	public static String GET_SEARCH = "";

	/**
	 * Requires ElnApplication.userBean to be set when Cordova creates the plugin.
	 */
	public SearchPlugin() {
		GET_SEARCH = ElnApplication.userBean.getUserId() + "get_search";
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		LogUtil.d(TAG, "execute--> action: " + action + " args:" + args);
		// Unknown actions and the randomHotCourse case reach the final return true with no
		// callback reply.
		switch (action) {
		case "querySearchKeyHistory":
			querySearchKeyHistory(args, callbackContext);
			break;
		case "clearSearchKeyHistory":
			clearSearchKeyHistory(args, callbackContext);
			break;
		case "loadSearchCourseList":
			// When offline, the no-network payload is sent as a success and execute returns false
			// after that reply.
			if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
				callbackContext.success(ElnOtherutil.getNoNetWork(cordova
						.getActivity()));
				return false;
			}
			loadSearchCourseList(args, callbackContext);
			break;
		case "randomHotCourse":
			break;
		case "addSearchKey":
			addSearchKey(args, callbackContext);
			break;
		}

		return true;
	}

	private void querySearchKeyHistory(JSONArray args,
			CallbackContext callbackContext) {
		// Keys keep the order getSearchAll returns; example: keys A and B give ["A","B"], and an
		// empty history gives [].
		List<ElnSearchBean> list = ElnDBCourseUtil.get().getSearchAll();
		/**
		 * 处理数据将数据转化成字符串返回[“英语”，“文化”]
		 */
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (int i = 0; i < list.size(); i++) {
			builder.append("\"");
			builder.append(list.get(i).getSearchKey());
			builder.append("\"");
			if (i != list.size() - 1) {
				builder.append(",");
			}
		}
		builder.append("]");
		callbackContext.success(builder.toString());
	}

	private void addSearchKey(JSONArray args, CallbackContext callbackContext) {
		/**
		 * 在本地保存查询的关键字
		 */
		try {
			// An empty args array gets no reply at all; otherwise the key is stored with the
			// current time in milliseconds and echoed back.
			if (args.length() > 0) {
				ElnSearchBean bean = new ElnSearchBean();
				bean.setCrateTime(System.currentTimeMillis());
				bean.setSearchKey(args.getString(0));
				ElnDBCourseUtil.get().addSearch(bean);
				callbackContext.success(args.getString(0));
			}
		} catch (JSONException e) {
			// If reading the argument fails, the web side still receives an empty success.
			callbackContext.success();
			e.printStackTrace();
		}
	}

	private void clearSearchKeyHistory(JSONArray args,
			CallbackContext callbackContext) {
		// Removes every stored key, then replies with an empty success.
		ElnDBCourseUtil.get().dropSearchBean();
		callbackContext.success();
	}

	private void loadSearchCourseList(JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// Arguments are page number, page size and keyword; a missing index throws JSONException
		// out through execute, and an empty value gets an empty success with no request.
		String currentNum = args.getString(0);
		String pageSize = args.getString(1);
		String keyword = args.getString(2);
		if (TextUtils.isEmpty(currentNum) || TextUtils.isEmpty(pageSize)
				|| TextUtils.isEmpty(keyword)) {
			callbackContext.success();
			return;
		}
		String url = null;
		try {
			// Example: page 1, size 10, keyword math gives
			// ...?userId=<id>&type=0&currPageNum=1&pageSize=10&keyword=math&imei=<device id>; only
			// the keyword is URL-encoded, as UTF-8.
			url = ElnUrl.URL_SEARCH + "?userId="
					+ ElnApplication.userBean.getUserId() + "&type=0"
					+ "&currPageNum=" + currentNum + "&pageSize=" + pageSize
					+ "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&"
					+ "imei" + "=" + ElnApplication.ANDROID_IMIE;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new ElnConnectRequsetCallBack(
				cordova.getActivity(), new RequestCallBack<String>() {

					// Shared by the timer and the callbacks: onSuccess and onFailure clear it, so
					// the 20-second timer replies with the network-abnormal message only if
					// neither has run yet.
					boolean isTimeOut = true;

					@Override
					public void onStart() {
						// A Handler created with no arguments posts to the looper of the thread
						// running onStart.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								if (isTimeOut) {
									isTimeOut = false;
									callbackContext
											.success(ElnOtherutil
													.getFailureMsg(
															cordova.getActivity(),
															R.string.network_abnormal));
								}
							}
						}, 20000);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isTimeOut = false;
						String result = responseInfo.result;
						LogUtil.d(TAG, "getShowDate()-->result: " + result);
						// An empty body or a success field other than "true" is answered with an
						// empty string.
						if (TextUtils.isEmpty(result)) {
							callbackContext.success("");
						} else {
							Gson gson = new Gson();
							try {
								JSONObject jsobj = new JSONObject(result);
								String success = jsobj.optString("success");
								if (!"true".equals(success)) {
									callbackContext.success("");
									return;
								}

								// Parses returnObject.courses into beans; a missing key throws
								// into the catch below, which answers an empty success.
								List<ElnCourseBeanSearch> list = gson
										.fromJson(
												jsobj.getJSONObject(
														"returnObject")
														.getJSONArray("courses")
														.toString(),
												new TypeToken<List<ElnCourseBeanSearch>>() {
												}.getType());

								// The reply is built from the database rather than from this list:
								// getCallBackResult over queryAllSearch is serialized by Gson
								// after the beans are saved.
								ElnDBCourseUtil.get().saveCourseBeanSearchSAll(
										list);
								list.clear();
								/** 加载数据集合 */
								if (list != null) {

									String json = new Gson()
											.toJson(ElnDBCourseUtil
													.get()
													.getCallBackResult(
															ElnDBCourseUtil
																	.get()
																	.queryAllSearch()));
									callbackContext.success(json);
									LogUtil.i(
											TAG,
											"print to UpdateServerCourse Json --->"
													+ json);
								}
							} catch (Exception e) {
								callbackContext.success();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						isTimeOut = false;
						// 404 and 502 only show a toast and send no reply to the web side; any
						// other error sends a failure message.
						if (error.getExceptionCode() == 404
								|| error.getExceptionCode() == 502) {
							ElnOtherutil.showToast(cordova.getActivity(),
									R.string.network_upgrade,
									800);
						} else {
							LogUtil.d(
									TAG,
									"stop:get()-->onFailure()-->content-->"
											+ msg);
							callbackContext.success(ElnOtherutil
									.getFailureMsg(cordova.getActivity(),
											"解析数据失败"));
						}
					}
				}));
	}

	/**
	 * POSTs the user and device ids to the all-courses URL and replies with up to five course
	 * titles as an array string; without network it only shows a toast.
	 */
	private void randomHotCourse(JSONArray args,
			final CallbackContext callbackContext) {
		if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
			ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no,
					800);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
			params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_ALL_COURSE_BY_USER_ID,
					params, new ElnConnectRequsetCallBack(
							cordova.getActivity(), new RequestCallBack<String>() {

								@Override
								public void onStart() {

								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									LogUtil.d(TAG,
											"onLoading-->total:" + total
													+ "  current:" + current
													+ " isUploading:"
													+ isUploading);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									LogUtil.d(TAG, "onSuccess:  "
											+ responseInfo.result);
									String result = responseInfo.result;
									try {
										JSONObject object = new JSONObject(
												result);
										String success = object
												.optString("success");

										if ("true".equals(success)) {
											JSONArray jsonArray = object
													.optJSONArray("returnObject");
											/** 随机获取5个课程 */
											int size = jsonArray.length();
											if (size > 0) {
												/** 如果大于5就随机获取课程 */
												if (size > 5) {
													/** 集合中保存随机获取出来的索引 */
													List<Integer> list = new ArrayList<Integer>();
													// Draws indexes until five distinct ones are held;
													// size exceeds 5 here, so the loop ends. Example:
													// random 0.73 with size 8 gives 5.84, cast to index
													// 5.
													while (list.size() < 5) {
														// 得到0至size的随机数,int强制转换,取得整数部分
														int start = (int) (Math
																.random() * size);
														if (!list
																.contains(start)) {
															list.add(start);
														}
													}
													StringBuilder builder = new StringBuilder();
													builder.append("[");
													// Titles follow the order in which their indexes
													// were drawn, so the output order is random.
													for (int i = 0; i < list
															.size(); i++) {
														builder.append("\"");
														builder.append(jsonArray
																.getJSONObject(
																		list.get(i))
																.optString(
																		"title"));
														builder.append("\"");
														if (i != list.size() - 1) {
															builder.append(",");
														}
													}
													builder.append("]");
													callbackContext
															.success(builder
																	.toString());
												} else {
													/** 如果不大于5 就全部拼接 */
													StringBuilder builder = new StringBuilder();
													builder.append("[");
													// Five or fewer courses are all returned in server
													// order, e.g. two titles give ["T1","T2"].
													for (int i = 0; i < size; i++) {
														builder.append("\"");
														builder.append(jsonArray
																.getJSONObject(i)
																.optString(
																		"title"));
														builder.append("\"");
														if (i != size - 1) {
															builder.append(",");
														}
													}
													builder.append("]");
													callbackContext
															.success(builder
																	.toString());
												}
											} else {
												// An empty course list only shows a toast and sends
												// no reply.
												ElnOtherutil.showToast(cordova
														.getActivity(),
														"没有热门课程搜索",
														800);
											}
										} else {
											callbackContext
													.success(ElnOtherutil
															.getFailureMsg(
																	cordova.getActivity(),
																	"解析数据失败"));
										}
									} catch (JSONException e) {
										callbackContext.success(ElnOtherutil
												.getFailureMsg(
														cordova.getActivity(),
														"解析数据失败"));
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtil.d(TAG,
											"onFailure"
													+ error.getExceptionCode()
													+ ":" + msg);
									// 404 or 502 only shows a toast; other errors answer with the
									// network-abnormal failure message.
									if (error.getExceptionCode() == 404
											|| error.getExceptionCode() == 502) {
										ElnOtherutil.showToast(
												cordova.getActivity(),
												R.string.network_upgrade,
												800);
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
	}

}
