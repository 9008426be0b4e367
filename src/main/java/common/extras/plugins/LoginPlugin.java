/*
 * Handles the page's "login" call as a two-step sign-in. execute stores the typed user number and
 * password in fields and preferences, and FirstLoging posts them with device details to the login
 * URL. A successful reply fills ElnApplication.userBean and triggers getCountInfo, which posts the
 * session data to the account-info URL. onLoginSuccess then copies the full profile into userBean
 * and preferences, creates the user's cache folder, opens MainHomeActivity and binds a per-user
 * database to ApiService and CourseService. One progress dialog, held statically by
 * PromptManagerDialog, spans both requests and is closed by whichever step ends the flow.
 */
package common.extras.plugins;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.Preferences;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.MainHomeActivity;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.dialog.BaseDialog;
import com.tellenia.eln.dialog.PromptManagerDialog;
import com.tellenia.eln.service.ApiService;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.utils.SharePreferenceUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlugin extends CordovaPlugin{
    private static final String TAG = LoginPlugin.class.getSimpleName();
    /**
     * Credentials from the latest "login" call; FirstLoging reads them from here, so the
     * force-login retry resends the same pair without the page passing them again.
     */
    private String userName, passwd;
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "action = " + action);
        if ("login".equals(action)) {
            Log.i(TAG, "h5传过来的参数个数是" + args.length());
            // Without a network the call returns false and sends nothing, and the fields keep the
            // credentials from any earlier call.
            if (!CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
                Otherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
                LogUtil.d(TAG, "start:get()-->网络链接失败");
                return false;
            }
            // optString reads a missing argument as empty text instead of throwing, so a call with
            // fewer than two arguments still goes ahead.
            userName = args.optString(0);
            passwd = args.optString(1);
            // Saved before the request is sent, so the pair is stored even if the server later
            // rejects it.
            Preferences.saveUser(passwd, userName, ElnApplication.sharePref);
            // "0" asks for a normal login; only the duplicate-login prompt below calls this again
            // with "1".
            FirstLoging("0");
        }
        // Every path except the offline one returns true, and callbackContext is not used here, so
        // the page gets no result value back.
        return true;
    }

    /**
     * Builds the login form from the credential fields, the force flag and a device block that
     * getCountInfo repeats field for field; http.send is asynchronous, so the reply is handled in
     * the callbacks below after this method has returned.
     */
    private void FirstLoging(String isForceLogin) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userNo", userName);
        params.addBodyParameter("userPassword", passwd);
        params.addBodyParameter("isForceLogin", isForceLogin);
        params.addBodyParameter("commonParam.os", "1");
        params.addBodyParameter("commonParam.osVersion", android.os.Build.VERSION.RELEASE);
        params.addBodyParameter("commonParam.netType", ElnApplication.GetNetworkType(cordova.getActivity()) + "");
        params.addBodyParameter("commonParam.appVersion",ElnApplication.getAppVersionName(cordova.getActivity()));
        params.addBodyParameter("commonParam.coreVersion", ElnApplication.getKernelVersion());
        params.addBodyParameter("commonParam.imei", JPushInterface.getRegistrationID(cordova.getActivity()));// 以极光的registrationId作为imei上传
        params.addBodyParameter("commonParam.brand", Build.BRAND);
        params.addBodyParameter("commonParam.machineModel", Build.MODEL);
        // A pad sends "3", any other device "2".
        params.addBodyParameter("commonParam.model", ElnApplication.isPad(cordova.getActivity())?"3":"2");
        params.addBodyParameter("commonParam.screen", ElnApplication.getDisplayWH(cordova.getActivity()));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_LOGINACTION, params,
                new RequestCallBack<String>() {
                    
                    @Override
                    public void onStart() {
                            // Attaches onKeyListener so the back key can dismiss the dialog; on a
                            // forced retry this opens a fresh dialog for the second attempt.
                            PromptManagerDialog.startProgressDialog(cordova.getActivity(), " 登录中...");
                            PromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
                    }
                    
                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        
                    }
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d(TAG, "发布数据成功返回的数据：" + responseInfo.result);
                        // An empty body counts as failure, and the dialog is closed here because
                        // no later step will run.
                        if (TextUtils.isEmpty(responseInfo.result)) {
                            Otherutil.showToast(cordova.getActivity(), "登录失败", 800);
                            clossDialog();
                        } else {
                            // The raw reply is stored before parsing, so a rejection or a reply
                            // that fails to parse also replaces the saved value.
                            SharePreferenceUtils.setPrefString(
                                    cordova.getActivity(),
                                    "url_loginaction",
                                    responseInfo.result);
                            LogUtil.d(TAG, "保存登陆成功返回的值" + responseInfo.result);
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseInfo.result);
                                // optBoolean reads a missing "success" as false, which sends the
                                // reply to the error branch.
                                if (jsonObject.optBoolean("success")) {
                                    // getJSONObject throws if "returnObject" or "user" is absent,
                                    // which lands in the catch below with the failure toast and
                                    // dialog cleanup.
                                    JSONObject jsobj1 = jsonObject
                                            .getJSONObject("returnObject");
                                    // Session id, user id and user number are set first because
                                    // getCountInfo reads them back from userBean for its request;
                                    // the progress dialog stays open for that second request.
                                    ElnApplication.userBean.setSessionId(jsobj1
                                            .optString("sessionId"));
                                    JSONObject subJsObj = jsobj1
                                            .getJSONObject("user");
                                    ElnApplication.userBean.setTotalCredit(subJsObj
                                            .optString("totalCredit"));
                                    ElnApplication.userBean.setTotalExp(subJsObj
                                            .optString("totalExp"));
                                    ElnApplication.userBean.setUserId(subJsObj
                                            .optString("userId"));
                                    ElnApplication.userBean.setUserNo(subJsObj
                                            .optString("userNo"));
                                    // 更新用户信息
                                    getCountInfo();
                                } else {
                                    
                                    int resultCode = jsonObject  //如果存在重复登录，则提示用户是否挤下线
                                            .optInt("resultCode");
                                    String message = jsonObject
                                            .optString("message");
                                    // Only resultCode 1 offers the choice: "continue" resends the
                                    // stored credentials with the force flag "1", and cancel just
                                    // dismisses the prompt. Any other code shows the server's
                                    // message as a toast.
                                    if (resultCode == 1) {
                                        BaseDialog dialog = BaseDialog
                                                .getDialog(
                                                        cordova.getActivity(),
                                                        "提示",
                                                        message,
                                                        "继续",
                                                        new DialogInterface.OnClickListener() {
                                                            
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                                FirstLoging("1");
                                                            }
                                                        },
                                                        "取消",
                                                        new DialogInterface.OnClickListener() {
                                                            
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                        dialog.show();
                                    } else {
                                        Otherutil.showToast(cordova.getActivity(), message,
                                                800);
                                    }
                                    // Runs for every rejected reply, including the prompt case, so
                                    // the progress dialog is already gone while the prompt is up;
                                    // a retry opens a new one in onStart.
                                    clossDialog();
                                }
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Otherutil.showToast(cordova.getActivity(), "登录失败",
                                        800);
                                clossDialog();
                            }
                            
                        }
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.getExceptionCode();
                        // Codes 404 and 502 show the network_upgrade text, and every other failure
                        // shows the network_abnormal text.
                        if (error.getExceptionCode() == 404
                                || error.getExceptionCode() == 502) {
                            Otherutil.showToast(cordova.getActivity(), R.string.network_upgrade,
                                    800);
                        } else {
                            Otherutil.showToast(cordova.getActivity(), R.string.network_abnormal,
                                    800);
                        }
                        clossDialog();
                    }
                });
    }

    /**
     * Stops the shared progress dialog only if it exists and is visible, so a second call, or a
     * call after another step has closed it, does nothing.
     */
    private void clossDialog() {
        if (PromptManagerDialog.progressDialog != null
                && PromptManagerDialog.progressDialog.isShowing()) {
            PromptManagerDialog.stopProgressDialog();
        }
    }
 // 获取当前用户的信息
    private void getCountInfo() {
        // Second step, reached only from a successful login reply. Offline, it shows the
        // no-network toast and sends nothing.
        if (CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
            RequestParams params = new RequestParams();
            // These three values are the ones the login reply put into userBean, so this request
            // depends on FirstLoging's success branch having run first.
            params.addBodyParameter("userNo", ElnApplication.userBean.getUserNo());
            params.addBodyParameter("sessionId", ElnApplication.userBean
                    .getSessionId());
            params.addBodyParameter("userId", ElnApplication.userBean.getUserId());

            // The remaining fields match FirstLoging's device block, with the force flag fixed at
            // "0".
            params.addBodyParameter("isForceLogin", "0");
            params.addBodyParameter("commonParam.os", "1");
            params.addBodyParameter("commonParam.osVersion", android.os.Build.VERSION.RELEASE);
            params.addBodyParameter("commonParam.netType", ElnApplication.GetNetworkType(cordova.getActivity()) + "");
            params.addBodyParameter("commonParam.appVersion",ElnApplication.getAppVersionName(cordova.getActivity()));
            params.addBodyParameter("commonParam.coreVersion",
                    ElnApplication.getKernelVersion());
            params.addBodyParameter("commonParam.imei", JPushInterface.getRegistrationID(cordova.getActivity()));// 以极光的registrationId作为imei上传
            params.addBodyParameter("commonParam.brand", Build.BRAND);
            params.addBodyParameter("commonParam.machineModel", Build.MODEL);
            params.addBodyParameter("commonParam.model",
                    ElnApplication.isPad(cordova.getActivity())?"3":"2");
            params.addBodyParameter("commonParam.screen",
                    ElnApplication.getDisplayWH(cordova.getActivity()));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, ElnUrl.QUERY_MLN_ACCOUNT_INFO, params,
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
                            LogUtil.d(TAG, "发布数据成功返回的数据："
                                    + responseInfo.result);
                            // The dialog is stopped as soon as any reply arrives, before parsing,
                            // so the clossDialog calls below find it hidden and do nothing.
                            if (PromptManagerDialog.progressDialog != null
                                    && PromptManagerDialog.progressDialog
                                    .isShowing()) {
                                PromptManagerDialog.stopProgressDialog();
                            }
                            if (TextUtils.isEmpty(responseInfo.result)) {
                                Otherutil.showToast(cordova.getActivity(), "获取数据异常",
                                        800);
                                clossDialog();
                            } else {
                                // As with the login reply, the raw text is saved before it is
                                // parsed, so even unparseable text replaces the stored value.
                                SharePreferenceUtils.setPrefString(
                                        cordova.getActivity(),
                                        "query_mln_account_info",
                                        responseInfo.result);
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(
                                            responseInfo.result);
                                    // Only text that parses as a JSON object reaches
                                    // onLoginSuccess, which then decides the outcome from its
                                    // "success" field.
                                    onLoginSuccess(jsonObject);
                                } catch (JSONException e) {
                                    Otherutil.showToast(cordova.getActivity(),
                                            "获取数据异常", 800);
                                    clossDialog();
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Any HTTP failure here shows the generic network text, without the
                            // 404/502 split used by the login request.
                            Otherutil.showToast(cordova.getActivity(), R.string.network_abnormal,
                                    800);
                            clossDialog();
                        }
                    });
        } else {
            LogUtil.d(TAG, "start:get()-->网络链接失败");
            Otherutil.showToast(cordova.getActivity(), Otherutil.getNoNetWork(cordova.getActivity()),
                    800);
        }

    }
    // 用户登录成功
    public void onLoginSuccess( JSONObject content) {
        // A null reply shows the failure toast and returns before userBean or preferences are
        // touched.
        if (content == null) {

            Otherutil.showToast(cordova.getActivity(), "登录失败",
                    800);
            return;
        }
        try {
            // A reply without a true "success" shows the server message and closes the dialog; a
            // missing "returnObject" or "user" throws and is caught below.
            if (content.optBoolean("success")) {
                JSONObject jsobj1 = content.getJSONObject("returnObject");
                JSONObject subJsObj = jsobj1.getJSONObject("user");
                // 将从登陆页面传送过来的值，保暂存一下
                ElnApplication.userBean.setOrganizeId(subJsObj
                        .optString("organizeId"));
                ElnApplication.userBean.setOrganizeName(subJsObj
                        .optString("organizeName"));
                ElnApplication.userBean.setPhotoUrl(subJsObj
                        .optString("photoUrl"));
                ElnApplication.userBean.setPostName(subJsObj
                        .optString("postName"));
                ElnApplication.userBean.setSex(subJsObj.optString("sex"));
                ElnApplication.userBean.setTotalCredit(subJsObj
                        .optString("totalCredit"));
                ElnApplication.userBean
                        .setTotalExp(subJsObj.optString("totalExp"));
                ElnApplication.userBean.setUserId(subJsObj.optString("userId"));
                ElnApplication.userBean.setUserName(subJsObj
                        .optString("userName"));
                ElnApplication.userBean.setUserNo(subJsObj.optString("userNo"));
                // Only userName and userId go to preferences, each in its own synchronous commit.
                ElnApplication.sharePref.edit()
                        .putString("userName", subJsObj.optString("userName"))
                        .commit();
                ElnApplication.sharePref.edit()
                        .putString("userId", subJsObj.optString("userId"))
                        .commit();
                // 在进行跳转至主页前，在基础文件夹下，以userid为名新建文件夹，以存储用户信息。
                File userFile = new File(ElnUrl.CACHE_FILE_PATH
                        + subJsObj.optString("userId"));
                if (!userFile.exists()) {
                    userFile.mkdirs();
                }
                Log.i(TAG,
                        "用户名为：" + ElnApplication.userBean.getUserName());
                // startActivity only queues the launch, so the logged-in flag and the database
                // setup below still run in this call after the home screen has been requested.
                Intent i1 = new Intent();
                i1.putExtra("is_click_loging", true);
                i1.setClass(cordova.getActivity(), MainHomeActivity.class);
                cordova.getActivity().startActivity(i1);
                ElnApplication.setLogined(subJsObj.optString("userName"));
                // One database per user, e.g. userId 1024 opens "tellenia_1024".
                final String dbName = "tellenia_"
                        + subJsObj.optString("userId");
                // Held in a final local so the anonymous Runnable can use it; the application
                // context is not tied to the plugin's activity.
                final Context context = cordova.getActivity()
                        .getApplicationContext();

                // On the UI thread, one DbUtils for this user's database is shared by ApiService
                // and CourseService. Both services are initialised before download state is
                // changed, and only then is the progress dialog stopped.
                cordova.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DbUtils dao = DbUtils.create(context, dbName);
                        ApiService.get().init(dao);
                        CourseService.get().init(dao);
                        CourseService.get().chageDwonStatus();//改变数据库中的下载状态
                        DownLoadCourse.getInstance().getDownloadManager().setDownlodingToPasue();
                        if (PromptManagerDialog.progressDialog != null
                                && PromptManagerDialog.progressDialog.isShowing()) {
                            PromptManagerDialog.stopProgressDialog();
                        }
                    }
                });
            } else {
                Otherutil.showToast(cordova.getActivity(), content.optString("message"),
                        800);
                clossDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Otherutil.showToast(cordova.getActivity(), "登录失败", 800);
            clossDialog();
        } catch (Exception e) {
            e.printStackTrace();
            Otherutil.showToast(cordova.getActivity(), "登录失败", 800);
            clossDialog();
        }

    }
    /**
     * FirstLoging's onStart sets this on the progress dialog. It is created together with the
     * plugin instance, so it exists before any request starts.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
            // Acts only on a back key-down while the activity isn't finishing. It dismisses the
            // dialog, but nothing here cancels the pending request, whose callbacks still run.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && !cordova.getActivity().isFinishing()) {
                if (PromptManagerDialog.progressDialog != null
                        && PromptManagerDialog.progressDialog.isShowing()) {
                    PromptManagerDialog.stopProgressDialog();
                }
            }
            LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
            // Returning false leaves the key event unconsumed, so the dialog still applies its own
            // back-key handling as well.
            return false;
        }
    };
}
