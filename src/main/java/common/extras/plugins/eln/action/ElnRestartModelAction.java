/*
 * Resumes paused, failed or not-yet-started course downloads. The six-argument exec stores args
 * and the callback, then works on the UI thread. With no network it only shows a toast. On Wi-Fi
 * it calls restartModel at once. Otherwise it shows the network popup, and the popup's continue
 * click calls restartModel later through the listener. restartModel reads the fields saved by
 * exec, so exec must run first.
 */
package common.extras.plugins.eln.action;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.interfaces.ElnDownLoadContinueListener;
import com.tellenia.eln.popupwindow.ElnNetWorkPopupWindow;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ElnRestartModelAction implements ElnDownLoadContinueListener {
    private static final String TAG = ElnRestartModelAction.class.getSimpleName();
    /**
     * These three fields are saved by exec so that restartModel can still reach them when it is
     * called later from the popup's continue callback.
     */
    private Activity mContext;
    private CallbackContext callbackContext;
    private JSONArray args;

    /**
     * This four-argument form has an empty body and never resolves the callback. The work is in
     * the overload below, which also takes the anchor view and the popup.
     */
    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, final CordovaPlugin cordovaPlugin) throws Exception {

    }

    public void exec(JSONArray args, CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin cordovaPlugin, final View view, final ElnNetWorkPopupWindow netWorkPopupWindow) throws Exception {
        this.args = args;
        this.callbackContext = callbackContext;
        this.mContext = cordova.getActivity();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
                    //无网络时直接返回
                    ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
                } else {
                    if (netWorkPopupWindow != null) {
                        // The listener is registered before the Wi-Fi check, so a later "continue"
                        // click in the popup reaches restartModel on this instance.
                        netWorkPopupWindow.setDownLoadContinueListnear(ElnRestartModelAction.this);
                    }
                    boolean iswifiConnect = ElnOtherutil.getNetWorkTypeisWifi(cordova.getActivity());
                    if (iswifiConnect) {
                        //wifi直接下载
                        restartModel();
                    } else {
                        // On a mobile network the download waits for the user. It only starts if
                        // onDownloadContinueClick fires.
                        netWorkPopupWindow.setDownloadLinearContinueView();
                        netWorkPopupWindow.showViewCenter(view);
                    }
                }
            }
        });

    }

    private void restartModel() {
        LogUtil.d(TAG, "start:restartModel");
        try {
            final String arg = args.getString(0);
            // An empty argument returns before callbackContext.success(), so the JavaScript side
            // gets no result in that case.
            if (TextUtils.isEmpty(arg)) {
                return;
            }
            //记录下载时间
            ElnUpLoadLogUtil.getInstance().RecordRegisterTime(mContext);
            if (arg.equals("all")) {
                //点击该按钮说明键值对就存在了，直接获取就可以
                List<ElnDownLoadBean> downStatusBean = ElnDBCourseUtil.get().getDownStatusBean(ElnCourseBean.Status.Pause.status, ElnCourseBean.Status.Failed.status, ElnCourseBean.Status.Normal.status);
                for (ElnDownLoadBean data : downStatusBean) {
                    LogUtil.v(TAG, "恢复下载时的状态：" + data.getStatus());
                    LogUtil.d(TAG, "恢复所有课件下载");
                    // This is the same call the stop action uses. Here it is given only beans in
                    // the three statuses selected above.
                    ElnDownLoadCourse.getInstance().stopOrCountiniuDownLoad(data.getCourseId(), data);
                }
            } else {
                // An id with no stored record is skipped without an error, and success is still
                // reported.
                ElnDownLoadBean downLoadBean = ElnDBCourseUtil.get().queryDownLoadBeanById(arg);
                if (downLoadBean != null) {
                    LogUtil.d(TAG, "停止课件下载" + downLoadBean.getCourseId());
                    ElnDownLoadCourse.getInstance().stopOrCountiniuDownLoad(arg, downLoadBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is also reached after a JSONException, so the caller sees success even when
        // the argument could not be read.
        callbackContext.success();
        LogUtil.d(TAG, "stop:restartModel");

    }

    @Override
    public void onDownloadContinueClick() {
        restartModel();
    }

    /**
     * Choosing "later" needs no action here. The callback saved by exec stays unresolved.
     */
    @Override
    public void onDownloadLaterClick() {

    }
}
