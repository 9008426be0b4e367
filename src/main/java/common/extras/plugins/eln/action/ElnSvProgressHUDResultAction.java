/*
 * Shows a toast whose text is args[1] and whose duration comes from args[2] in seconds, with a
 * 1000 ms default. args[0] only changes the log line.
 */
package common.extras.plugins.eln.action;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.utils.ElnOtherutil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ElnSvProgressHUDResultAction implements ElnIPluginAction {
    private static final String TAG = ElnSvProgressHUDResultAction.class.getSimpleName();

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin cordovaPlugin) throws Exception {
        LogUtil.d(TAG, "start:exec()-->args = " + args);
        callbackContext.getCallbackId();

        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                int time = 1000;
                try {
                    String arg0 = args.getString(0);
                    String arg1 = args.getString(1);
                    // The duration is read only when exactly three arguments are given. For
                    // example, ["1","Saved",3] gives 3000 ms, while ["1","Saved"] or a
                    // four-element array keeps 1000 ms.
                    if(args.length() == 3){
                        time = args.getInt(2)*1000;
                    }
                    // Both branches show the same toast with the same text and duration; only the
                    // log message differs.
                    if ("1".equals(arg0)) {
                        LogUtil.d(TAG, "吐司成功");
                        ElnOtherutil.showToast(cordova.getActivity(), arg1,time);
                    }else{
                        LogUtil.d(TAG, "吐司失败");
                        ElnOtherutil.showToast(cordova.getActivity(), arg1,time);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success();
                LogUtil.d(TAG, "stop:exec()");
            }
        });
    }
}
