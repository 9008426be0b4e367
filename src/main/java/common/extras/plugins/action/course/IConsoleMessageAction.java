/*
 * Forwards log lines from the web page's console to the Android log. Argument 0 is the text and
 * argument 1 the level name, and the message is written with the matching LogUtil level on the UI
 * thread before success is sent.
 */
package common.extras.plugins.action.course;

import com.selnotro.chameleon.util.LogUtil;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 功能:
 *     1.和接收h5console里面的数据
 *     2.根据不同的类型做相应的数据打印（日志打印）
 */
public class IConsoleMessageAction implements IPluginAction {
    
    private static final String TAG = IConsoleMessageAction.class.getSimpleName();

    @Override
    public void exec(JSONArray args,final CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        LogUtil.d(TAG, "start:exec()-->args = " +args);
        // optString yields "" for a missing argument, so neither missing value throws; an empty
        // level falls to verbose.
        final String log = args.optString(0); // 收到的数据
        final String level = args.optString(1); // 日志打印的级别
        callbackContext.getCallbackId();
        cordova.getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Matching is case-sensitive: "info" goes to i, "warn" to w, "crash" to d,
                        // "error" to e, and anything else, such as "INFO", goes to v.
                        switch (level) {
                        case "info":
                                LogUtil.i(TAG, "h5打印日志：　　"+ log);
                            break;
                        case "warn":
                                LogUtil.w(TAG, "h5打印日志：　　"+ log);
                            break;
                        case "crash":
                                LogUtil.d(TAG, "h5打印日志：　　"+ log);
                            break;
                        case "error":
                                LogUtil.e(TAG, "h5打印日志：　　"+ log);
                            break;
                        default:
                                LogUtil.v(TAG, "h5打印日志：　　"+ log);
                            break;
                        }
                        // Success is sent from inside the Runnable, so JS is answered only after
                        // the line is logged.
                        callbackContext.success();
                    }
                });
        // Can be logged before the UI-thread Runnable has run.
        LogUtil.d(TAG, "stop:exec()");
    }

}
