/*
 * Opens the shared static progress dialog with an empty message on the UI thread. It resolves the
 * JavaScript callback right away, without waiting for the dialog to close. A back-key press closes
 * the dialog through dismissDialog, except while the activity is finishing. The stored cordova
 * reference is how the key listener reaches the activity later.
 */
package common.extras.plugins.eln.action;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ElnSvProgressHUDShowAction implements ElnIPluginAction {
    private static final String TAG = ElnSvProgressHUDShowAction.class.getSimpleName();
    /**
     * This field is set by exec. dismissDialog reads it, so exec must run before the back key can
     * reach the listener.
     */
    private CordovaInterface cordova =null;
    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin cordovaPlugin) throws Exception {
        LogUtil.d(TAG, "start:exec()-->args = " + args);
        this.cordova = cordova;
        callbackContext.getCallbackId();

        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The message is empty, so the dialog shows only its progress indicator.
                ElnPromptManagerDialog.startProgressDialog(cordova.getActivity(),"");
                // This reads the static field that startProgressDialog just filled, so it must
                // follow that call.
                ElnPromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
                callbackContext.success();
            }
        });
        LogUtil.d(TAG, "stop:exec()-->args = " + args);
    }


    private DialogInterface.OnKeyListener        onKeyListener        = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismissDialog();
            }
            LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
            // Returning false leaves the back-key event unconsumed, so the dialog's own back
            // handling still runs after dismissDialog.
            return false;
        }
    };

    public void dismissDialog() {
        LogUtil.i(TAG, "start:dismissDialog");
        // Dialog work is skipped while the activity is finishing.
        if (cordova.getActivity().isFinishing()) {
            return;
        } else {
            if (ElnPromptManagerDialog.progressDialog != null && ElnPromptManagerDialog.progressDialog.isShowing()) {
                ElnPromptManagerDialog.stopProgressDialog();
            }
            LogUtil.i(TAG, "end:dismissDialog");
        }
    }
}
