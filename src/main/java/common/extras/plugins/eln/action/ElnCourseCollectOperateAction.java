/*
 * Toggles a course's favourite state for a Cordova page. exec moves to the UI thread, and
 * courseCollectOperate checks the network and POSTs the course id and action type. The inner
 * RequestCallBack answers the page with "1" or "0", shows a toast and closes the shared progress
 * dialog. On success it also posts an ElnSendResultHtmlEvent and writes the new flag into the
 * local course table. The cordova field is set in exec before any request starts, because the
 * back-key listener reads it later.
 */
package common.extras.plugins.eln.action;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import common.extras.plugins.eln.CoursePlugin;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程收藏
 */
public class ElnCourseCollectOperateAction implements ElnIPluginAction {
    /**
     * TAG is taken from CoursePlugin, so this action's log lines appear under the plugin's name.
     */
    public static final String TAG = CoursePlugin.class.getSimpleName();
    /**
     * Kept as a field so onKeyListener, which is built once per instance rather than per call, can
     * reach the activity.
     */
    private CordovaInterface cordova;

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova,
                     CordovaPlugin plugin) throws Exception {
        this.cordova = cordova;
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    courseCollectOperate(args, callbackContext, cordova);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error while reading args still answers the page through success, with
                    // a failure object, so the page's callback is not left waiting.
                    String errorResultInfo = "{\"success\":false,\"message\":\"服务异常，请稍后请试\"}";
                    callbackContext.success(errorResultInfo);
                }
            }
        });
    }

    private void courseCollectOperate(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova) throws JSONException {
        LogUtil.i(TAG, "courseCollectOperate, args = " + args);
        // 检查网络
        if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
                }
            });
            // With no network the page gets the number 0 at once and no request is sent.
            callbackContext.success(0);
        } else {
            // args[0] is the course id and args[1] the action type, "1" to add a favourite and "0"
            // to remove it; a missing index throws JSONException, which exec turns into the
            // failure object.
            final String courseId = args.getString(0);
            final String actionType = args.getString(1);
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
            params.addBodyParameter("courseId", courseId);
            params.addBodyParameter("actionType", actionType + "");
            params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
            http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_COURSE_COLLECT, params, new ElnConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog is the static one held by ElnPromptManagerDialog; attaching
                    // onKeyListener lets a back press dismiss it while the request runs.
                    ElnPromptManagerDialog.startProgressDialog(cordova.getActivity(), "");
                    ElnPromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        ElnUpLoadLogUtil.getInstance().RecordRegisterTime(cordova.getActivity());// 添加登陆时间
                        JSONObject content = new JSONObject(responseInfo.result);
                        LogUtil.i(TAG, "CoursePlugin,收藏返回结果  content = " + content.toString());
                        // The reply counts as a success only when it has a true "success" key; a
                        // false or missing key sends "0", and unparsable text falls to the catch
                        // below, which also sends "0".
                        if (null != content && content.has("success") && content.getBoolean("success")) {
                            callbackContext.success("1");
                            // actionType doubles as the new favourite flag, so "1" becomes 1 both
                            // in the page event and in the database row.
                            int isFavorite = Integer.valueOf(actionType);
                            // 刷新网页数据
                            EventBus.getDefault().post(
                                    new ElnSendResultHtmlEvent(args.getString(0), "updateFavorite", isFavorite));

                            // 收藏变更，更新数据
                            ElnCourseBean courseBean = ElnDBCourseUtil.get().queryById(courseId);
                            // Only courses already stored locally are updated; an unknown id
                            // leaves the table unchanged.
                            if (courseBean != null) {
                                courseBean.setIsFavorite(isFavorite);
                                ElnDBCourseUtil.get().updateFavorityStatus(courseBean);
                            }
                            if (actionType.equals("1")) {
                                // optString gives "" when returnObject is absent, which is not
                                // "0", so that case still takes the reward wording; a returnObject
                                // of "5" gives the toast with 5 points.
                                String integral = content.optString("returnObject");
                                if (!"0".equals(integral)) {
                                    ElnOtherutil.showToast(cordova.getActivity(), "收藏成功,奖励" + integral + "积分", 800);
                                } else {
                                    ElnOtherutil.showToast(cordova.getActivity(), "收藏成功", 800);
                                }
                            } else if (actionType.equals("0")) {
                                ElnOtherutil.showToast(cordova.getActivity(), "取消收藏成功", 800);
                            }
                        } else {
                            callbackContext.success("0");// 结果失败
                        }
                    } catch (Exception e) {
                        callbackContext.success("0");
                    }
                    // Reached after every success path, including the catch, so the dialog opened
                    // in onStart is closed here.
                    closeDialog();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On 404 or 502 an upgrade notice is shown instead of the failure text; the
                    // page still gets a "0" reply and the dialog is closed.
                    if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
                        ElnOtherutil.showToast(cordova.getActivity(), R.string.network_upgrade, 800);
                        callbackContext.success("0");// 结果失败
                        closeDialog();
                    } else {
                        // Other failure codes get a toast that matches the action; an actionType
                        // other than "1" or "0" gets no toast but still the "0" reply.
                        if (actionType.equals("1")) {
                            ElnOtherutil.showToast(cordova.getActivity(), "收藏失败", 800);
                        } else if (actionType.equals("0")) {
                            ElnOtherutil.showToast(cordova.getActivity(), "取消收藏失败", 800);
                        }
                        callbackContext.success("0");// 结果失败
                        closeDialog();
                    }
                }
            }));
        }
    }

    /**
     * Stops the dialog only when it exists and is showing, so a second call, or a call after a
     * back-press dismissal, does nothing.
     */
    private void closeDialog() {
        if (null != ElnPromptManagerDialog.progressDialog && ElnPromptManagerDialog.progressDialog.isShowing()) {
            ElnPromptManagerDialog.stopProgressDialog();
        }
    }

    /**
     * On back key-down, dismisses the progress dialog unless the activity is finishing; returning
     * false leaves the event unconsumed.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!cordova.getActivity().isFinishing()) {
                    if (ElnPromptManagerDialog.progressDialog != null && ElnPromptManagerDialog.progressDialog.isShowing()) {
                        ElnPromptManagerDialog.stopProgressDialog();
                    }
                }
            }
            LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
            return false;
        }
    };
}
