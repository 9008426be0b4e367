/*
 * Opens a course's details page in WebViewActivity for a course id passed from the web page, after
 * checking that the course can be shown. With no network, the locally stored page opens only when
 * a successfully downloaded copy of the course exists; otherwise a no-network toast appears. With
 * a network, it asks the course-detail endpoint for the course status while a progress dialog is
 * shown. It opens the page only for an ACTIVE status and otherwise toasts that the course was
 * taken down. The shared PromptManagerDialog progress dialog is closed on each response path, and
 * a back-key press can dismiss it early.
 */
package common.extras.plugins.action.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.WebViewActivity;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.dialog.PromptManagerDialog;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断课程是否已经下架,没有下架,就跳转到详情
 */
public class GetCourseIdJumpToDetailsAction implements IPluginAction {

	public static final String TAG = GetCourseIdJumpToDetailsAction.class
			.getSimpleName();
	private HttpUtils http = null;
	/**
	 * Set by exec and read by dismissDialog, so dismissDialog relies on exec having run first.
	 */
	private CordovaInterface cordova;

	public GetCourseIdJumpToDetailsAction() {
		if (http == null) {
			http = new HttpUtils();
		}
	}

	@Override
	public void exec(JSONArray args, final CallbackContext callbackContext,
			CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		this.cordova = cordova;
		// Argument 0 is the course id; if it is missing, getString throws JSONException out of
		// exec.
		String courceId = args.getString(0);
		DownLoadBean bean = CourseService.get().queryDownLoadStatusBeanById(courceId, CourseBean.Status.Success.status);
		// The no-network toast is shown only when there is no connection and no successfully
		// downloaded copy of this course exists; with a local copy the details page opens offline.
		if(!CheckNetworkUtil.checkNetWork(cordova.getActivity()) && bean == null )// 判断网络是否可用
		{
			Otherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
		}else if(!CheckNetworkUtil.checkNetWork(cordova.getActivity())){
			Intent i = new Intent();
			// The course id is appended unencoded to a hash route under the local app path, e.g.
			// id 42 gives "...index.html#/course/details?courseId=42".
			i.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH + "index.html#/course/details?courseId=" + courceId);
			i.putExtra("isLearnDetail", true);
			i.setClass(cordova.getActivity(), WebViewActivity.class);
			cordova.getActivity().startActivity(i);
			callbackContext.success();
		}else {
			// Online path: the callback is completed later from the HTTP response, not here.
			getDate(args, callbackContext, cordova);
		}
	}

	/**
	 * Starts the shared progress dialog and attaches the back-key listener; onStart of the detail
	 * request calls it.
	 */
	private void showDialog(CordovaInterface cordova) {
		PromptManagerDialog.startProgressDialog(cordova.getActivity(), "");
		PromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
	}

	/**
	 * 获取数据
	 * @param args
	 *            传递的参数
	 * @param callbackContext
	 *            回调
	 * @param cordova
	 *            接口
	 * @throws JSONException
	 */
	private void getDate(JSONArray args,final CallbackContext callbackContext,
			final CordovaInterface cordova) throws JSONException {
		// Needs a logged-in user in ElnApplication.userBean; all three query values go in
		// unencoded, e.g. user u1, course c9, registration id r give
		// "...?userId=u1&courseId=c9&imei=r".
		String userid = ElnApplication.userBean.getUserId();
		final String cource = args.getString(0);
		String imei = JPushInterface.getRegistrationID(cordova.getActivity());
		final String url = ElnUrl.URL_COURSE_DETAIL + "?" + "userId" + "="
				+ userid + "&" + "courseId" + "=" + cource + "&"+ "imei"
				+ "=" +imei ;
		// Sets the xUtils response-cache expiry for this HttpUtils to 20000 ms before sending.
		http.configCurrentHttpCacheExpiry(20000);
		http.send(HttpRequest.HttpMethod.GET, url, new ConnectRequsetCallBack(cordova.getActivity(),new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtil.d(TAG,
								"start:get()-->onStart()-->content-->" + " 当前的URL: " + url );
						showDialog(cordova);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG,"stop:get()-->onSuccess()-->content--> "+ " 当前的URL: " + url + " 后台成功返回的数据： " + responseInfo.result);
						String result = responseInfo.result;
						LogUtil.d(TAG,"onSuccess() --->返回的结果： " + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean success = jsonObject.optBoolean("success");
							if (success) {
								JSONObject json = jsonObject.optJSONObject("returnObject");
								String status = json.optString("courseStatus");
								// The comparison ignores case, so "active" also opens the page;
								// any other status, including an empty one, gives the taken-down
								// toast.
								if("ACTIVE".equalsIgnoreCase(status)) {
									String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html#/course/details?courseId=" + cource;
									LogUtil.e("subUrl", "subUrl = " + subUrl + "url>>>>" + url);
									closeDialog();
									Intent i = new Intent();
									i.putExtra("subStringUrl", subUrl);
									i.putExtra("isLearnDetail", true);
									i.setClass(cordova.getActivity(), WebViewActivity.class);
									cordova.getActivity().startActivity(i);
								}else {
									closeDialog();
									Otherutil.showToast(cordova.getActivity(), "课程已经下架", 800);
								}
								// Both the ACTIVE and the taken-down outcomes report success; JS
								// only gets an error for a false success flag, unparsable JSON or
								// a failed request.
								callbackContext.success();
							}else {
								// The progress dialog is closed on this path and on the failure
								// paths below.
								closeDialog();
								callbackContext.error(Otherutil.getNetWorkAbnormal(cordova.getActivity()));
						}
					}catch(JSONException e){
						e.printStackTrace();
						closeDialog();
						// 网络不给力，请稍后再试
						callbackContext.error(Otherutil.getNetWorkAbnormal(cordova.getActivity()));
					}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
					LogUtil.d(TAG, "stop:get()-->onFailure()-->content-->"+ msg + " "
									+ " 当前的URL: " + url + " 报出的错误信息： "
									+ error );
					closeDialog();
					callbackContext.error(Otherutil.getNetWorkAbnormal(cordova.getActivity()));
				}
			}));
	}

	/**
	 * Stops the dialog only when it exists and is showing, so calling this twice or before any
	 * dialog is harmless.
	 */
	private void closeDialog() {
		if (PromptManagerDialog.progressDialog != null) {
			if (PromptManagerDialog.progressDialog.isShowing()) {
				PromptManagerDialog.stopProgressDialog();
			}
		}
	}


	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialogInterface, int i,
				KeyEvent keyEvent) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			if (i == KeyEvent.KEYCODE_BACK
					&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				// Acts only on the key-down of Back, so the matching key-up does not dismiss a
				// second time.
				dismissDialog();
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			// Returning false leaves the key event unconsumed, so the dialog's own Back handling
			// still runs.
			return false;
		}
	};

	public void dismissDialog() {
		LogUtil.i(TAG, "start:dismissDialog");
		// Skips dismissal when the activity is finishing.
		if (!cordova.getActivity().isFinishing()) {
			if (PromptManagerDialog.progressDialog != null) {
				if (PromptManagerDialog.progressDialog.isShowing()) {
					PromptManagerDialog.stopProgressDialog();
				}
			}
			LogUtil.i(TAG, "end:dismissDialog");
		}
	}
}
