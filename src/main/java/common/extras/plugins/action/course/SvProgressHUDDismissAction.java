/*
 * Closes the shared progress dialog held by PromptManagerDialog, on the UI thread, for the web
 * page.
 */
package common.extras.plugins.action.course;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.PromptManagerDialog;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 
 * 文件名:SvProgressHUDDismissAction.java<br>
 * 功能描述:关闭进度对话框<br>
 */
public class SvProgressHUDDismissAction implements IPluginAction {
	/**
	 * Log标签：SvProgressHUDDismissAction
	 */
	private static final String TAG = SvProgressHUDDismissAction.class.getSimpleName() ;

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin webView) throws Exception {
		LogUtil.d(TAG, "start:exec()-->args = " + args);
		String callbackId = callbackContext.getCallbackId();
		cordova.getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Checks that the dialog exists and is showing, so a call with nothing open is
					// harmless.
					if (null != PromptManagerDialog.progressDialog && PromptManagerDialog.progressDialog.isShowing()) {
						PromptManagerDialog.stopProgressDialog();
					}
					// Success is sent whether or not a dialog was open.
					callbackContext.success();
				}
		});

		LogUtil.d(TAG, "stop:exec()");
	}
}
