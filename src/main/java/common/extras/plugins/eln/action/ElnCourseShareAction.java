/*
 * Opens the share sheet for a course or information item, records click statistics per platform
 * and asks the server for share points. exec reads six string arguments and calls showShare, which
 * configures OnekeyShare. When the user picks a platform, onShare maps it to a share type, logs a
 * StatService event through recordClickEvent and starts getShareIntegral. That request stores its
 * reply in shareContent, and onComplete later reads the field to choose a toast, so the points
 * toast appears only if the reply has arrived by the time the share completes. exec does not
 * answer the callback context.
 */
package common.extras.plugins.eln.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brinetec.onekeyshare.OnekeyShare;
import com.brinetec.onekeyshare.ShareContentCustomizeCallback;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程分享js插件
 */
public class ElnCourseShareAction implements ElnIPluginAction {

    private static final String TAG = ElnCourseShareAction.class.getSimpleName();
    /**
     * Raw reply of the latest share-log request; set to null when a new request starts or fails,
     * and read in onComplete.
     */
    String shareContent = null;
    protected String sort_Url;
    /**
     * Set in exec and read by onKeyListener, so exec must run before the listener can fire.
     */
    Activity mContext;

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        mContext = cordova.getActivity();
        // Without a network only a toast is shown; the share sheet still opens.
        if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
            ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no, 500);
        }
        // 需要读取下标 0 到 5 的参数
        if (args != null && args.length() >= 6) {
            String id = args.getString(0);

            String title = args.getString(1);
            String subtitle = args.getString(2);

            String iconImagePath = args.getString(3);
            // args[4] is a path relative to ELN_URL; the joined address serves as title link, URL
            // and site URL.
            String titleUrl = ElnUrl.ELN_URL + args.getString(4);
            String type = args.getString(5);
            // The varargs keep this order: 0 id, 1 title, 2 subtitle, 3 icon, 4 full URL, 5 source
            // type.
            showShare(cordova, id, title, subtitle, iconImagePath, titleUrl, type);
        }

    }

    private void showShare(final CordovaInterface cordova, final String... share) {
        final OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(share[1]);
        oks.setTitleUrl(share[4]);

        oks.setText(share[2]);
        if (share[3].contains("http://")) {
            oks.setImageUrl(share[3]);
        } else {
            oks.setImagePath(ElnUrl.SDCARD_APP_PATH + share[3]);
        }
        oks.setUrl(share[4]);
        oks.setComment(share[2]);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(cordova.getActivity().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(share[4]);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            // Reset at the start of each onShare, so a platform that is not in the switch records
            // -1 rather than the previous choice.
            int shareType = -1;

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                System.out.println("onShare:====" + platform.getName());
                shareType = -1;
                switch (platform.getName()) {
                    case "Wechat":
                        shareType = 0;
                        break;
                    case "WechatMoments":
                        shareType = 1;
                        break;
                    case "QQ":
                        shareType = 2;
                        break;
                    case "QZone":
                        shareType = 3;
                        break;
                    case "ShortMessage":
                        shareType = 4;
                        // For SMS the message body becomes the full link alone, in place of the
                        // subtitle text.
                        paramsToShare.setText(share[4]);

                        paramsToShare.setShareType(1);

                        // 短信不带图片
                        HashMap<String, Object> map = paramsToShare.toMap();

                        if (map.containsKey("imagePath")) {
                            map.remove("imagePath");
                        }
                        if (map.containsKey("imageUrl")) {
                            map.remove("imageUrl");
                        }
                        break;
                    default:
                        shareType = -1;
                        break;
                }
                // A shareType of -1 records no statistic but still sends a share-log request with
                // shareTargetType "-1".
                ElnCourseShareAction.this.recordClickEvent(cordova.getActivity(), shareType, share[5]);
                // The points request starts as soon as a platform is picked, before the share
                // finishes; onComplete picks up its reply through shareContent.
                ElnCourseShareAction.this.getShareIntegral(cordova.getActivity(), share[0], shareType, share[5]);
            }
        });

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                System.out.println("error：" + arg1);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                System.out.println("onComplete: " + arg1);
                // SMS shares show no toast here; other platforms show points or failure only when
                // shareContent already holds a reply.
                if (!arg0.getName().equals("ShortMessage")) {

                    try {
                        // If the reply has not come back yet, or the request failed, shareContent
                        // is null and nothing is shown.
                        if (!TextUtils.isEmpty(shareContent)) {
                            JSONObject jsonObject = new JSONObject(shareContent);
                            if (jsonObject.optBoolean("success")) {
                                String integral = jsonObject.optString("returnObject");
                                // With returnObject "3" the toast reports 3 points; "0" skips the
                                // toast but the success is still logged.
                                if (!"0".equals(integral)) {
                                    ElnOtherutil.showToast(cordova.getActivity(), "分享成功，奖励" + integral + "个积分", 800);
                                }
                                LogUtil.d(TAG, "分享成功，获得" + integral + "个积分");
                            } else {
                                ElnOtherutil.showToast(cordova.getActivity(), "分享失败", 800);
                                LogUtil.e(TAG, "分享失败");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ElnOtherutil.showToast(cordova.getActivity(), "分享失败", 800);
                    }
                }

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                System.out.println("onCancel: " + arg1);

            }
        });
        oks.show(cordova.getActivity());

    }

    /**
     * 添加分享后的积分
     */
    private void getShareIntegral(Activity mContext, String shareId, final int shareType, String type) {

        // Cleared first so onComplete cannot read the reply from an earlier share.
        shareContent = null;
        RequestParams params = new RequestParams();
        // shareId is the current time in milliseconds, giving each log entry its own id; the item
        // id travels as shareSourceId.
        params.addBodyParameter("shareId", String.valueOf(System.currentTimeMillis()));
        params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
        params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
        // Example: a QQ share of course "42" with type "3" sends shareSourceType "3",
        // shareSourceId "42" and shareTargetType "2".
        params.addBodyParameter("shareSourceType", type);
        params.addBodyParameter("shareSourceId", shareId);
        params.addBodyParameter("shareTargetType", String.valueOf(shareType));// 0:微信好友
        // 1:微信朋友圈
        // 2:QQ好友
        // 3:QQ空间
        // 4:短信
        params.addBodyParameter("state", "1");
        params.addBodyParameter("comments", "示例教育网手机客户端,今天你装了吗？赶快点击以下网址:http://download.example/app");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, ElnUrl.ADD_SHARE_LOG, params, new ElnConnectRequsetCallBack(mContext,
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
                        LogUtil.d(TAG, "发布数据成功返回的数据：" + responseInfo.result);
                        // Stored as raw text; onComplete does the parsing.
                        shareContent = responseInfo.result;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        shareContent = null;
                    }
                }));
    }

    /**
     * Asks a URL-shortening service for a short form of longUrl and hands the result to listener,
     * showing the shared progress dialog meanwhile; the listener gets a URL in every case, the
     * long one on any failure.
     */
    private void changeShortUrl(final Activity mContext, final String longUrl,
                                final OnShortListener listener) {
        String url = "http://qqurl.com/create/?url=" + longUrl;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, new ElnConnectRequsetCallBack(mContext, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                ElnPromptManagerDialog.startProgressDialog(mContext, null);
                ElnPromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d(TAG, "返回包含短链接的数据：" + responseInfo.result);
                String shortUrl = longUrl;
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.optInt("status");
                    // Only status 0 takes short_url; any other status, or unparsable text, keeps
                    // the long URL.
                    if (status == 0) {
                        shortUrl = json.optString("short_url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The listener runs before the dialog is closed.
                listener.onShort(shortUrl);
                if (null != ElnPromptManagerDialog.progressDialog && ElnPromptManagerDialog.progressDialog.isShowing()) {
                    ElnPromptManagerDialog.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.onShort(longUrl);
                if (null != ElnPromptManagerDialog.progressDialog && ElnPromptManagerDialog.progressDialog.isShowing()) {
                    ElnPromptManagerDialog.stopProgressDialog();
                }
            }
        }));
    }

    /**
     * Receives the URL produced by changeShortUrl, either the short form or the original.
     */
    interface OnShortListener {
        void onShort(String shortUrl);
    }

    /**
     * 记录分享点击事件
     */
    private void recordClickEvent(Activity mContext, int shareType, String type) {
        // Maps share types 0 to 4 to an event id suffix and a label; -1 and any other value record
        // nothing.
        switch (shareType) {
            case 0:// 微信好友
                resolutionCourseType(mContext, type, "Wechat", "微信好友");
                break;
            case 1:// 微信朋友圈
                resolutionCourseType(mContext, type, "WM", "微信朋友圈");
                break;
            case 2:// qq好友
                resolutionCourseType(mContext, type, "QQ", "qq好友 ");
                break;
            case 3:// qq空间
                resolutionCourseType(mContext, type, "QZone", "qq空间");
                break;
            case 4:// 短信
                resolutionCourseType(mContext, type, "SMS", "短信");
                break;
            default:
                break;
        }

    }

    private void resolutionCourseType(Activity mContext, String type, String recordId, String recordMessage) {
        // Type "2" is logged as an information share and "3" as a course share, so type "3" with
        // recordId "WM" sends the event "CourseToWM"; other types record nothing.
        if (type.equals("2")) {
            StatService.onEvent(mContext, "InformationTo" + recordId, "资讯分享" + recordMessage);
        } else if (type.equals("3")) {
            StatService.onEvent(mContext, "CourseTo" + recordId, "课程分享" + recordMessage);
        }
    }

    /**
     * Same back-key handling as in the collect action, but it checks mContext, which exec sets.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!mContext.isFinishing()) {
                    if (null != ElnPromptManagerDialog.progressDialog && ElnPromptManagerDialog.progressDialog.isShowing()) {
                        ElnPromptManagerDialog.stopProgressDialog();
                    }
                }
            }
            LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
            return false;
        }
    };
}
