/*
 * Pauses course downloads on request from the web page. exec checks the network on the UI thread.
 * Offline, it shows a toast and sends no callback result. Online, it calls stopInstallModel. For
 * "all", that method acts on every stored download whose status is Downloading; for any other
 * value, it acts on the single download with that course id. It then reports success.
 */
package common.extras.plugins.eln.action;

import android.text.TextUtils;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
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

public class ElnStopInstallModelAction implements ElnIPluginAction {
    private static final String TAG = ElnStopInstallModelAction.class.getSimpleName();

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin cordovaPlugin) throws Exception {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
                    //无网络时直接返回
                    ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
                } else {
                    stopInstallModel(args, callbackContext, cordova);
                }
            }
        });
    }

    /**
     * This method runs on the UI thread, where exec calls it, and performs the database lookups
     * there.
     */
    protected void stopInstallModel(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova) {
        LogUtil.d(TAG, "start:stopInstallModel");
        try {
            final String arg = args.getString(0);
            // An empty id returns before success, so the JavaScript callback is never resolved for
            // it.
            if (TextUtils.isEmpty(arg)) {
                return;
            }
            //记录注册时间
            ElnUpLoadLogUtil.getInstance().RecordRegisterTime(cordova.getActivity());
            if (arg.equals("all")) {
                //点击该按钮说明键值对就存在了，直接获取就可以
                List<ElnDownLoadBean> downStatusBean = ElnDBCourseUtil.get().getDownStatusBean(ElnCourseBean.Status.Downloading.status);
                for (ElnDownLoadBean data : downStatusBean) {
                    LogUtil.v(TAG, "暂停下载时的状态：" + data.getStatus());
                    LogUtil.d(TAG, "停止所有课件下载");
                    ElnDownLoadCourse.getInstance().stopOrCountiniuDownLoad(data.getCourseId(), data);
                }
            } else {
                // An unknown id gives null and is skipped silently, but success is still reported
                // below.
                ElnDownLoadBean downLoadBean = ElnDBCourseUtil.get().queryDownLoadBeanById(arg);
                if (downLoadBean != null) {
                    LogUtil.d(TAG, "停止课件下载" + downLoadBean.getCourseId());
                    ElnDownLoadCourse.getInstance().stopOrCountiniuDownLoad(arg, downLoadBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is reached after a JSONException too, so a missing argument still ends in
        // success.
        callbackContext.success();
        LogUtil.d(TAG, "stop:stopInstallModel");
    }
}
