/*
 * Handles a collect or cancel-collect request from the web layer for one course. exec records a
 * stats event and moves to the UI thread, and courseCollectOperate checks the network, then POSTs
 * the user id, course id, action type and push registration id to the server. The callback replies
 * "1" or "0" to JavaScript. On success it also posts an EventBus event and updates the stored
 * course's favorite flag, so web pages and local storage match the server. One shared progress
 * dialog is shown while the request runs, and both the back-key listener and closeDialog dismiss
 * it.
 */
package common.extras.plugins.action.course;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.dialog.PromptManagerDialog;
import com.tellenia.eln.event.SendResultHtmlEvent;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import common.extras.plugins.CoursePlugin;
import common.extras.plugins.IPluginAction;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCollectOperateAction implements IPluginAction {

	/** log标记 */
	public final static String TAG = CoursePlugin.class.getSimpleName();
	/**
	 * Set by each exec call and read by onKeyListener, so the listener always uses the activity
	 * from the most recent call.
	 */
	private CordovaInterface cordova;

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		this.cordova = cordova;
		// The whole operation runs on the UI thread, so the toasts and the progress dialog below
		// can be created directly.
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					StatService.onEvent(cordova.getActivity(), "clickCollection", "点击收藏");
					courseCollectOperate(args, callbackContext, cordova);

				} catch (JSONException e) {
					e.printStackTrace();
					// A JSONException from reading args ends up here, and the error JSON is still
					// sent through success(), so the JS side must check the payload rather than
					// wait for an error callback.
					String error = "{\"success\":false,\"message\":\"" + "服务异常，请稍后请试" + "\"}";
					callbackContext.success(error);
				}
			}
		});
	}

	/**
	 * 课程收藏操作，收藏、取消收藏
	 * 
	 * @param args
	 * @throws JSONException
	 */
	private void courseCollectOperate(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova) throws JSONException {
		LogUtil.i(TAG, "courseCollectOperate, args = " + args);
		// With no network, a toast is shown and the number 0 is returned before any request is
		// built. The HTTP callbacks send the string "0" instead.
		if (!CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Otherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
				}
			});
			callbackContext.success(0);
			return;
		}
		// args[0] is the course id and args[1] the action type. A missing index throws
		// JSONException, which exec catches.
		final String courseId = args.getString(0);
		final String actionType = args.getString(1);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
		params.addBodyParameter("courseId", courseId);
		params.addBodyParameter("actionType", actionType + ""); // 操作类型: 0-取消收藏, 1-收藏
		params.addBodyParameter("imei", JPushInterface.getRegistrationID(cordova.getActivity()));
		httpUtils.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_COURSE_COLLECT, params, new ConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is started before the request is sent. The key listener lets Back
				// close it, but the HTTP request itself keeps running.
				PromptManagerDialog.startProgressDialog(cordova.getActivity(), "");
				PromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					UpLoadLogService.getInstance().RecordRegisterTime(cordova.getActivity());
					JSONObject returnJson = new JSONObject(response.result);
					LogUtil.i(TAG, "CoursePlugin,收藏返回结果  content = " + returnJson.toString());
					// Only a response whose "success" field is true counts. A missing field,
					// false, or any parse exception leads to a "0" reply.
					if (returnJson != null && returnJson.has("success") && returnJson.getBoolean("success")) {
						callbackContext.success("1");
						// isFavorite carries 1 for collect and 0 for cancel to both the web event
						// and the stored course.
						int isFavorite = Integer.valueOf(actionType); // 1 是收藏
						EventBus.getDefault().post(new SendResultHtmlEvent(args.getString(0), "updateFavorite", isFavorite));

						// 更新数据库中课程的收藏状态
						CourseBean courseBean = CourseService.get().queryById(courseId);
						// Only courses already in local storage are updated. An unknown id leaves
						// storage unchanged.
						if (courseBean != null) {
							courseBean.setIsFavorite(isFavorite);
							CourseService.get().updateFavorityStatus(courseBean);
						}

						if (actionType.equals("1")) {
							// returnObject holds the points awarded, e.g. "5" gives a toast naming
							// 5 points, while "0" gives the plain success toast.
							String jiFenCount = returnJson.optString("returnObject");
							if (!"0".equals(jiFenCount)) {
								Otherutil.showToast(cordova.getActivity(), "收藏成功,奖励" + jiFenCount + "积分", 800);
							} else {
								Otherutil.showToast(cordova.getActivity(), "收藏成功", 800);
							}
						} else if (actionType.equals("0")) {
							Otherutil.showToast(cordova.getActivity(), "取消收藏成功", 800);
						}
					} else {
						callbackContext.success("0");
					}
				} catch (Exception e) {
					callbackContext.success("0");
				}
				// Reached after every outcome of onSuccess, including the exception path, so the
				// dialog never stays open after a response.
				closeDialog();
			}

			public void onFailure(HttpException exception, String arg1) {
				// HTTP 404 and 502 show the network_upgrade message instead of the action-specific
				// failure toast. Both branches reply "0" and close the dialog.
				if (exception.getExceptionCode() == 404 || exception.getExceptionCode() == 502) {
					Otherutil.showToast(cordova.getActivity(), R.string.network_upgrade, 800);
					callbackContext.success("0");
					closeDialog();
				} else {
					if (actionType.equals("1")) {
						Otherutil.showToast(cordova.getActivity(), "收藏失败", 800);
					} else if (actionType.equals("0")) {
						Otherutil.showToast(cordova.getActivity(), "取消收藏失败", 800);
					}
					callbackContext.success("0");
					closeDialog();
				}
			}
		}));
	}

	/**
	 * Shared by every request's dialog. On Back key-down it dismisses the progress dialog unless
	 * the activity is finishing. Returning false lets the dialog process the key as well.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!cordova.getActivity().isFinishing()) {
					if (PromptManagerDialog.progressDialog != null && PromptManagerDialog.progressDialog.isShowing()) {
						PromptManagerDialog.stopProgressDialog();
					}
				}
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			return false;
		}
	};

	/**
	 * The isShowing check makes this a no-op when Back has already dismissed the dialog.
	 */
	private void closeDialog() {
		if (PromptManagerDialog.progressDialog != null && PromptManagerDialog.progressDialog.isShowing()) {
			PromptManagerDialog.stopProgressDialog();
		}
	}
}
