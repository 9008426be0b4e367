/*
 * Closes the shared static progress dialog on the UI thread if it is showing, then resolves the
 * JavaScript callback. exec returns and logs "stop" before that queued work runs.
 */
package common.extras.plugins.eln.action;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ElnSvProgressHUDDismissAction implements ElnIPluginAction {
    private static final String TAG = ElnSvProgressHUDDismissAction.class.getSimpleName();
    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin cordovaPlugin) throws Exception {
        LogUtil.d(TAG, "start:exec()-->args = " + args);
        callbackContext.getCallbackId();
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (ElnPromptManagerDialog.progressDialog != null && ElnPromptManagerDialog.progressDialog.isShowing()) {
                    ElnPromptManagerDialog.stopProgressDialog();
                }
                // Success is sent whether or not a dialog was open, so repeated dismiss calls are
                // harmless.
                callbackContext.success();
            }
        });
        LogUtil.d(TAG, "stop:exec()");
    }
}
