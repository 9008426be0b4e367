/*
 * Opens a course's detail page in ElnWebViewActivity from a course id. exec chooses the route.
 * When offline with no completed download it shows a toast and returns. When offline with a
 * completed download it opens the local page at once. When online it calls getDate, which queries
 * the server. The server request shows a progress dialog on start and closes it on every outcome.
 * An ACTIVE course then opens the page, and other states show a toast. The progress dialog is held
 * statically by ElnPromptManagerDialog. exec stores cordova, which the Back-key handler needs
 * before it can run dismissDialog.
 */
package common.extras.plugins.eln.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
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

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 跳转课程详情
 */
public class ElnGetCourseIdJumpToDetailsAction implements ElnIPluginAction{
	public final static String TAG = ElnGetCourseIdJumpToDetailsAction.class.getSimpleName();
	/**
	 * Set on each exec call and read later by dismissDialog.
	 */
	private CordovaInterface cordova;

	/**
	 * A single HttpUtils per action instance, shared by every getDate call on it.
	 */
	private HttpUtils http = null;

	public ElnGetCourseIdJumpToDetailsAction(){
		if (http == null) {
			http = new HttpUtils();
		}
	}

	@Override
	public void exec(JSONArray jsonArgs, CallbackContext callbackContext,CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		this.cordova = cordova;
		String courseId = jsonArgs.getString(0);
		// A non-null record means this course has a completed download available for offline
		// viewing.
		ElnDownLoadBean elnDownLoadBean = ElnDBCourseUtil.get().queryDownLoadStatusBeanById(courseId, ElnCourseBean.Status.Success.status);
		// The network is checked first. Only a device that is both offline and without a completed
		// download gets the toast, and callbackContext is never answered on that path.
		if(!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity()) && elnDownLoadBean==null){
			ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
			return;
		}else if(!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())){
			// For courseId "42" this gives SDCARD_APP_PATH +
			// "index.html#/course/details?courseId=42".
			String subUrl = new StringBuilder(String.valueOf(ElnUrl.SDCARD_APP_PATH)).append("index.html#/course/details?courseId=").append(courseId).toString();
			Intent i = new Intent();
			i.putExtra("subStringUrl", subUrl);
			i.putExtra("isLearnDetail", true);
			i.setClass(cordova.getActivity(), ElnWebViewActivity.class);
			cordova.getActivity().startActivity(i);
			callbackContext.success();
		}else{
			getDate(jsonArgs,callbackContext,cordova);
		}
	}

	/**
	 * 
	 * 提示框
	 */
	private void showDialog(CordovaInterface cordova) {
		ElnPromptManagerDialog.startProgressDialog(cordova.getActivity(), "");
		// Lets the Back key close the dialog while the request is pending.
		ElnPromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
	}

	private void getDate(final JSONArray jsonArgs,final CallbackContext callbackContext,final CordovaInterface cordova) throws JSONException {
		String userId = ElnApplication.userBean.getUserId();
		final String courseId = jsonArgs.getString(0);
		// For userId "u", courseId "42" and IMEI "I" the result is URL_COURSE_DETAIL +
		// "?userId=u&courseId=42&imei=I", with values appended unencoded.
		final String url = new StringBuilder(String.valueOf(ElnUrl.URL_COURSE_DETAIL)).append("?userId=").append(userId).append("&courseId=").append(courseId).append("&").append("imei").append("=").append(ElnApplication.ANDROID_IMIE).toString();
		// xUtils may answer a repeated GET for the same URL from its cache for 20 * 1000 = 20000
		// ms.
		http.configCurrentHttpCacheExpiry(20 * 1000);
		http.send( HttpRequest.HttpMethod.GET,url,new ElnConnectRequsetCallBack(cordova.getActivity(),new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current,boolean isUploading){};
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG,"stop:get()-->onSuccess()-->content-->  当前的URL: "+url+" 后台成功返回的数据： " + responseInfo.result);
				String result = responseInfo.result;
				LogUtil.d(TAG, "onSuccess() --->返回的结果： " +result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.optBoolean("success");
					// A response without "success": true is reported as a network error through
					// callbackContext.error.
					if(success){
						JSONObject data = jsonObject.optJSONObject("returnObject");
						String courseState =  data.optString("courseStatus");
						String subUrl = new StringBuilder(String.valueOf(ElnUrl.SDCARD_APP_PATH)).append("index.html#/course/details?courseId=").append(courseId).toString();
						// The comparison ignores case. Both the ACTIVE and the inactive branch end
						// with callbackContext.success, so the caller cannot tell them apart.
						if("ACTIVE".equalsIgnoreCase(courseState)){
							LogUtil.e("subUrl", "subUrl = "+subUrl+"url>>>>"+url);
							closeDialog();
							Intent i = new Intent();
							i.putExtra("subStringUrl", subUrl);
							i.putExtra("isLearnDetail", true);
							i.setClass(cordova.getActivity(), ElnWebViewActivity.class);
							cordova.getActivity().startActivity(i);
						}else{
							closeDialog();
							ElnOtherutil.showToast(cordova.getActivity(), "课程已经下架", 800);
						}
						callbackContext.success();
					}else{
						closeDialog();
						callbackContext.error(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					closeDialog();
					callbackContext.error(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
				}
			}
			@Override
			public void onStart() {
				LogUtil.d(TAG, "start:get()-->onStart()-->content--> 当前的URL: "+url);
				// 访问服务器之前显示提示框
				showDialog(cordova);
			}
			@Override
			public void onFailure(HttpException errors, String msg) {
				LogUtil.d(TAG, "stop:get()-->onFailure()-->content-->"+msg+"  当前的URL: "+url+" 报出的错误信息： " +errors);
				closeDialog();
				callbackContext.error(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
			}
		}));
	}

	/**
	 * 
	 * 关闭提示框
	 */
	private void closeDialog() {
		// Stops the dialog only while it is showing, so calling this again after it closed does
		// nothing.
		if (ElnPromptManagerDialog.progressDialog != null &&ElnPromptManagerDialog.progressDialog.isShowing()) {
			ElnPromptManagerDialog.stopProgressDialog();
		}
	}

	/**
	 * 
	 * 键盘事件
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			// 监听到返回按钮按下时
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				dismissDialog();
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			//默认返回 false
			return false;
		}
	};

	public void dismissDialog() {
		LogUtil.i(TAG, "start:dismissDialog");
		// Skips the dismissal if the host activity is already finishing. This relies on cordova
		// having been set by exec.
		if((cordova.getActivity()).isFinishing()){return ;}
		if (ElnPromptManagerDialog.progressDialog != null &&ElnPromptManagerDialog.progressDialog.isShowing()) {
			ElnPromptManagerDialog.stopProgressDialog();
		}
		LogUtil.i(TAG, "end:dismissDialog");
	}

}
