/*
 * Turns a web-page "login" call into a two-step server sign-in, then opens the native home screen.
 * execute stores the username and password from the JavaScript arguments, saves them through
 * Preferences, and calls FirstLoging with force flag "0". The reply to that POST puts the session
 * id and user ids into the shared ElnApplication.userBean. getCountInfo then posts those values to
 * fetch account details, and onLoginSuccess saves the profile, starts ElnMainHomeActivity and
 * opens a database for that user. A progress dialog held statically by ElnPromptManagerDialog
 * opens when the first request starts and is stopped on each ending branch. When the server
 * answers with resultCode 1, the user can confirm a retry with force flag "1".
 */
package common.extras.plugins.eln;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.Preferences;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBApiUtil;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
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

public class LoginPlugin extends CordovaPlugin {
    private static final String TAG = LoginPlugin.class.getSimpleName();
    /**
     * Credentials from the latest login call. FirstLoging reads these fields rather than taking
     * parameters, so a retry with force flag "1" resends the same pair.
     */
    private String userName;
    private String passwd;


    /**
     * Only the "login" action does any work. Any other action falls through and returns true
     * without using the callback context. With no network, execute shows a toast and returns false
     * before reading any arguments, so the stored credentials keep their earlier values.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "action = " + action);
        if ("login".equals(action)) {
            Log.i(TAG, "h5传过来的参数个数是" + args.length());
            //检查网络是否通顺
            if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
                ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no,
                        800);
                LogUtil.d(TAG, "start:get()-->网络链接失败");
                return false;
            }

            //登录到MLN
            userName = args.optString(0);
            // optString returns a default instead of throwing when fewer than two arguments
            // arrive, so a short argument list still reaches the save and the request.
            passwd = args.optString(1);
            // Preferences.saveUser takes the password first and the name second, the reverse of
            // the order the arguments arrive in.
            Preferences.saveUser(passwd, userName, ElnApplication.sharePref);
            // Force flag "0" asks for a normal login. The only other value ever sent is "1", from
            // the retry dialog in the reply handler.
            FirstLoging("0");//首次登录
        }
        return true;
    }

    /**
     * 首次登录
     **/
    private void FirstLoging(final String isForceLogin) {
        // The device id sent as commonParam.imei is the push registration id when there is one,
        // and otherwise the value from ElnApplication.getAndroidIMIE. It is kept in the static
        // ANDROID_IMIE so that getCountInfo sends the same value later.
        String android_imie = JPushInterface.getRegistrationID(cordova.getActivity());
        if (TextUtils.isEmpty(android_imie)) {
            android_imie = ElnApplication.getAndroidIMIE(cordova.getActivity());
        }
        ElnApplication.ANDROID_IMIE = android_imie;


        // getCountInfo builds the same set of commonParam fields, but with userNo, sessionId and
        // userId in place of the password. A change to the device fields here has a twin there.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userNo", userName);
        params.addBodyParameter("userPassword", passwd);
        params.addBodyParameter("isForceLogin", isForceLogin);
        params.addBodyParameter("commonParam.os", "1");
        params.addBodyParameter("commonParam.osVersion", android.os.Build.VERSION.RELEASE);
        params.addBodyParameter("commonParam.netType", ElnApplication.GetNetworkType(cordova.getActivity()) + "");
        params.addBodyParameter("commonParam.appVersion", ElnApplication.getAppVersionName(cordova.getActivity()));
        params.addBodyParameter("commonParam.coreVersion", ElnApplication.getKernelVersion());
        params.addBodyParameter("commonParam.imei", ElnApplication.ANDROID_IMIE);
        params.addBodyParameter("commonParam.brand", android.os.Build.BRAND);
        params.addBodyParameter("commonParam.machineModel", android.os.Build.MODEL);
        params.addBodyParameter("commonParam.model", ElnApplication.isPad(cordova.getActivity()) ? "3" : "2");//3为平板，2为手机
        params.addBodyParameter("commonParam.screen", ElnApplication.getDisplayWH(cordova.getActivity()));

        // The send is asynchronous. FirstLoging returns at once, and all further work, including
        // the second request, happens in the callbacks below.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                ElnUrl.URL_LOGINACTION,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // This progress dialog is shared state. The failure branches below,
                        // getCountInfo's callbacks and onLoginSuccess all close it, and
                        // onKeyListener lets the back key close it early.
                        ElnPromptManagerDialog.startProgressDialog(cordova.getActivity(), " 登录中...");
                        ElnPromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d(TAG, "发布数据成功返回的数据：" + responseInfo.result);
                        // An empty body is reported as a failed login, and nothing is cached or
                        // parsed.
                        if (TextUtils.isEmpty(responseInfo.result)) {
                            ElnOtherutil.showToast(cordova.getActivity(), "登录失败", 800);
                        } else {
                            // The raw reply is cached under "url_loginaction" before it is parsed,
                            // so even a body that fails to parse replaces the earlier cached
                            // value.
                            ElnSharePreferenceUtils.setPrefString(cordova.getActivity(), "url_loginaction", responseInfo.result);
                            LogUtil.d(TAG, "保存登陆成功返回的值" + responseInfo.result);
                            //try 解析json返回值
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // optBoolean gives false when "success" is missing or not a
                                // boolean, so such a reply takes the error branch. Turning it into
                                // a string and comparing with "true" is the same as testing the
                                // boolean.
                                String success = jsonObject.optBoolean("success") + "";
                                if (success.equals("true")) {
                                    // getJSONObject throws JSONException if returnObject or user
                                    // is missing. The catch below then shows the generic failure
                                    // toast.
                                    JSONObject returnObject = jsonObject.getJSONObject("returnObject");
                                    ElnApplication.userBean.setSessionId(returnObject.optString("sessionId"));
                                    JSONObject subJsObj = returnObject.getJSONObject("user");
                                    ElnApplication.userBean.setTotalCredit(subJsObj.optString("totalCredit"));
                                    ElnApplication.userBean.setTotalExp(subJsObj.optString("totalExp"));
                                    ElnApplication.userBean.setUserId(subJsObj.optString("userId"));
                                    ElnApplication.userBean.setUserNo(subJsObj.optString("userNo"));
                                    // Only the session, credit, experience and the two ids are set
                                    // at this point. getCountInfo sends the session id and user id
                                    // back to fetch the full profile, and the progress dialog
                                    // stays open until that second request ends.
                                    getCountInfo();
                                } else {
                                    int resultCode = jsonObject.optInt("resultCode");
                                    String message = jsonObject.optString("message");
                                    // For resultCode 1, the "继续" button calls FirstLoging again
                                    // with force flag "1" and the same stored credentials, while
                                    // "取消" only dismisses. Any other code shows the server's
                                    // message as a toast.
                                    if (resultCode == 1) {//要进行再次登录
                                        ElnBaseDialog dialog = ElnBaseDialog.getDialog(cordova.getActivity(), "提示", message,
                                                "继续", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        FirstLoging("1");//2次登录
                                                    }
                                                }, "取消", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                    } else {

                                        ElnOtherutil.showToast(cordova.getActivity(), message, 800);

                                    }
                                    // The retry path and the plain-error path both close the
                                    // progress dialog here. A retry's onStart then opens a new
                                    // one.
                                    if (ElnPromptManagerDialog.progressDialog != null) {
                                        if (ElnPromptManagerDialog.progressDialog.isShowing()) {
                                            ElnPromptManagerDialog.stopProgressDialog();
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON and missing nested objects end up here with the
                                // same failure text as an empty body.
                                ElnOtherutil.showToast(cordova.getActivity(), "登录失败", 800);
                                if (ElnPromptManagerDialog.progressDialog != null) {
                                    if (ElnPromptManagerDialog.progressDialog.isShowing()) {
                                        ElnPromptManagerDialog.stopProgressDialog();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Status codes 404 and 502 show the network_upgrade message. Every other
                        // failure shows network_abnormal.
                        if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
                            ElnOtherutil.showToast(cordova.getActivity(), R.string.network_upgrade, 800);
                        } else {
                            ElnOtherutil.showToast(cordova.getActivity(), R.string.network_abnormal, 800);
                        }

                        if (ElnPromptManagerDialog.progressDialog != null) {
                            if (ElnPromptManagerDialog.progressDialog.isShowing()) {
                                ElnPromptManagerDialog.stopProgressDialog();
                            }
                        }
                    }
                });

    }
    /**
     * Stops the shared progress dialog only when it exists and is showing, so repeated calls after
     * it has closed do nothing.
     */
    private void clossDialog() {
        if (ElnPromptManagerDialog.progressDialog != null) {
            if (ElnPromptManagerDialog.progressDialog.isShowing()) {
                ElnPromptManagerDialog.stopProgressDialog();
            }
        }
    }
    /**
     * Second step of the login. It needs the session id and user id that FirstLoging's success
     * branch wrote into userBean, so it must run after that branch. With no network it only shows
     * a toast and sends nothing.
     */
    private void getCountInfo() {
        if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
            LogUtil.d(TAG, "start:get()-->网络链接失败");
            ElnOtherutil.showToast(cordova.getActivity(), ElnOtherutil.getNoNetWork(cordova.getActivity()),
                    800);

        } else {
            RequestParams params = new RequestParams();
            // These three values are read from the shared userBean, so they are whatever the most
            // recent successful first request stored.
            params.addBodyParameter("userNo", ElnApplication.userBean.getUserNo());
            params.addBodyParameter("sessionId", ElnApplication.userBean.getSessionId());
            params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
            // isForceLogin is always "0" here. The force choice only affects the first request.
            params.addBodyParameter("isForceLogin", "0");
            params.addBodyParameter("commonParam.os", "1");
            params.addBodyParameter("commonParam.osVersion", android.os.Build.VERSION.RELEASE);
            params.addBodyParameter("commonParam.netType", ElnApplication.GetNetworkType(cordova.getActivity()) + "");
            params.addBodyParameter("commonParam.appVersion", ElnApplication.getAppVersionName(cordova.getActivity()));
            params.addBodyParameter("commonParam.coreVersion", ElnApplication.getKernelVersion());
            params.addBodyParameter("commonParam.imei", ElnApplication.ANDROID_IMIE);
            params.addBodyParameter("commonParam.brand", android.os.Build.BRAND);
            params.addBodyParameter("commonParam.machineModel", android.os.Build.MODEL);
            params.addBodyParameter("commonParam.model", ElnApplication.isPad(cordova.getActivity()) ? "3" : "2");//3为平板，2为手机
            params.addBodyParameter("commonParam.screen", ElnApplication.getDisplayWH(cordova.getActivity()));

            HttpUtils http = new HttpUtils();
            // The JSON reply from QUERY_MLN_ACCOUNT_INFO is handed whole to onLoginSuccess, which
            // checks "success" again itself.
            http.send(HttpRequest.HttpMethod.POST,
                    ElnUrl.QUERY_MLN_ACCOUNT_INFO,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d(TAG, "发布数据成功返回的数据：" + responseInfo.result);
                            // The progress dialog is stopped as soon as any reply arrives. The
                            // later clossDialog calls on the empty and parse-error branches
                            // therefore find nothing showing.
                            if (ElnPromptManagerDialog.progressDialog != null) {
                                if (ElnPromptManagerDialog.progressDialog.isShowing()) {
                                    ElnPromptManagerDialog.stopProgressDialog();
                                }
                            }

                            if (TextUtils.isEmpty(responseInfo.result)) {
                                ElnOtherutil.showToast(cordova.getActivity(), "获取数据异常",
                                        800);
                                clossDialog();
                            } else {
                                // Cached under "query_mln_account_info" before parsing, the same
                                // way the login reply is cached.
                                ElnSharePreferenceUtils.setPrefString(cordova.getActivity(),
                                        "query_mln_account_info", responseInfo.result);
                                //解析数据
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    onLoginSuccess(jsonObject);
                                } catch (JSONException e) {
                                    ElnOtherutil.showToast(cordova.getActivity(), "获取数据异常",
                                            800);
                                    clossDialog();
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Unlike the login request, every failure here shows network_abnormal,
                            // whatever the status code.
                            if (ElnPromptManagerDialog.progressDialog != null) {
                                if (ElnPromptManagerDialog.progressDialog.isShowing()) {
                                    ElnPromptManagerDialog.stopProgressDialog();
                                }
                            }

                            ElnOtherutil.showToast(cordova.getActivity(), R.string.network_abnormal, 800);
                            clossDialog();
                        }
                    });
        }
    }

    /**
     * 登录成功，保存用户信息
     *
     * @param content
     */
    public void onLoginSuccess(JSONObject content) {
        // In this class it is called only from getCountInfo. A null object, or "success" not true,
        // shows a toast and closes the dialog. On success, the profile fields overwrite the shared
        // userBean, including the ids set by FirstLoging. The name and id are also written to
        // sharePref with commit, which writes synchronously.
        try {
            if (content == null) {
                ElnOtherutil.showToast(cordova.getActivity(), "登录失败", 800);
            } else {
                String success = content.optBoolean("success") + "";
                if (success.equals("true")) {
                    // A missing returnObject or user throws JSONException, which the first catch
                    // at the end handles with the generic failure toast.
                    JSONObject jsonObject = content.getJSONObject("returnObject");
                    JSONObject subJsObj = jsonObject.getJSONObject("user");

                    ElnApplication.userBean.setOrganizeId(subJsObj.optString("organizeId"));
                    ElnApplication.userBean.setOrganizeName(subJsObj.optString("organizeName"));
                    ElnApplication.userBean.setPhotoUrl(subJsObj.optString("photoUrl"));
                    ElnApplication.userBean.setPostName(subJsObj.optString("postName"));
                    ElnApplication.userBean.setSex(subJsObj.optString("sex"));
                    ElnApplication.userBean.setTotalCredit(subJsObj.optString("totalCredit"));
                    ElnApplication.userBean.setTotalExp(subJsObj.optString("totalExp"));
                    ElnApplication.userBean.setUserId(subJsObj.optString("userId"));
                    ElnApplication.userBean.setUserName(subJsObj.optString("userName"));
                    ElnApplication.userBean.setUserNo(subJsObj.optString("userNo"));

                    // 记住当前登录用户信息
                    ElnApplication.sharePref.edit()
                            .putString("userName",
                                    subJsObj.optString("userName")).commit();
                    // Two separate edit and commit calls, each saving one key. Both read the same
                    // optString values that were just put into userBean.
                    ElnApplication.sharePref
                            .edit()
                            .putString("userId",
                                    subJsObj.optString("userId"))
                            .commit();

                    //点击登录成功之后,生成当前用户的文件夹
                    File userFile = new File(ElnUrl.CACHE_FILE_PATH +
                            subJsObj.optString("userId"));
                    // The folder path is the cache path plus the user id; for example, userId "42"
                    // gives CACHE_FILE_PATH + "42". mkdirs also creates any missing parent
                    // folders.
                    if (!userFile.exists())
                        userFile.mkdirs();

                    Log.i(TAG, "用户名为：" + ElnApplication.userBean.getUserName());
                    Intent intent = new Intent();
                    intent.putExtra("is_click_loging", true);
                    intent.setClass(cordova.getActivity(), ElnMainHomeActivity.class);
                    cordova.getActivity().startActivity(intent);
                    ElnApplication.setLogined(subJsObj.optString("userName"));  // 记录最近一次登录过的用户
                    // One database per user, e.g. userId "42" gives "tellenia_42", so each user's
                    // course data stays separate.
                    final String dbName = "tellenia_" +
                            subJsObj.optString("userId");
                    final Context context = cordova.getActivity().getApplicationContext();
                    cordova.getActivity().runOnUiThread(new Runnable() {

                                                  @Override
                                                  public void run() {

                                                      // Opens the user's database at version 2. When an
                                                      // existing database is older than version 2, the
                                                      // listener drops the course and download tables, so
                                                      // their stored rows are lost. A DbException during
                                                      // the drop is only printed.
                                                      DbUtils dao = DbUtils.create(
                                                              context,
                                                              dbName,
                                                              2,
                                                              new DbUtils.DbUpgradeListener() {
                                                                  @Override
                                                                  public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                                                                      if (oldVersion < 2) {
                                                                          //从旧版本升级时删除课程表和下载表
                                                                          try {
                                                                              db.dropTable(ElnCourseBean.class);
                                                                              db.dropTable(ElnDownLoadBean.class);
                                                                          } catch (DbException e) {
                                                                              e.printStackTrace();
                                                                          }
                                                                      }
                                                                  }
                                                              });
                                                      // Both helpers share this single DbUtils instance
                                                      // and are initialised before the status calls below,
                                                      // which go through them.
                                                      ElnDBApiUtil.get().init(dao);
                                                      ElnDBCourseUtil.get().init(dao);
                                                      //判断是否有正在下载的课程,如果有正在下载的课程把它变成等待状态
                                                      ElnDBCourseUtil.get().chageDwonStatus();
                                                      ElnDownLoadCourse.getInstance().getDownloadManager().setDownlodingToPasue();

                                                      //登录后重置退出标识、关闭程序标识
                                                      ElnSharePreferenceUtils.setPrefBoolean(cordova.getActivity(), "log_out", false);
                                                      ElnSharePreferenceUtils.setPrefBoolean(cordova.getActivity(), "close_the_software", false);

                                                      // On this path the dialog was normally already
                                                      // stopped in getCountInfo's onSuccess, so this check
                                                      // usually finds nothing to close.
                                                      if (ElnPromptManagerDialog.progressDialog != null) {
                                                          if (ElnPromptManagerDialog.progressDialog.isShowing()) {
                                                              ElnPromptManagerDialog.stopProgressDialog();
                                                          }
                                                      }
                                                  }
                                              }

                    );
                } else {
                    // When "success" is not true, the server's message field becomes the toast
                    // text.
                    ElnOtherutil.showToast(cordova.getActivity(), content.optString("message"),
                            800);
                    clossDialog();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            ElnOtherutil.showToast(cordova.getActivity(), "登录失败",
                    800);

            clossDialog();
        } catch (Exception e) {
            e.printStackTrace();
            ElnOtherutil.showToast(cordova.getActivity(), "登录失败",
                    800);

            clossDialog();
        }

    }
    /**
     * Attached to the progress dialog in FirstLoging's onStart. On a back-key press it closes the
     * dialog unless the activity is finishing. It returns false so the dialog's own key handling
     * still runs. Nothing here cancels the HTTP request, so its callbacks still run afterwards.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!cordova.getActivity().isFinishing()) {
                    if (ElnPromptManagerDialog.progressDialog != null) {
                        if (ElnPromptManagerDialog.progressDialog.isShowing()) {
                            ElnPromptManagerDialog.stopProgressDialog();
                        }
                    }
                }
            }
            LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
            return false;
        }
    };
}
