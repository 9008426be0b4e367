/*
 * Shows the shared PromptManagerDialog progress dialog for the web page and lets the back key
 * close it. exec keeps the CordovaInterface in a field because dismissDialog, triggered later from
 * onKeyListener, needs the activity. The dialog is started, given the key listener and
 * acknowledged on the UI thread.
 */
package common.extras.plugins.action.course;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.PromptManagerDialog;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 
 * 文件名:SvProgressHUDShowAction.java<br>
 * 功能描述:显示进度对话框<br>
 */
public class SvProgressHUDShowAction implements IPluginAction {
	/**
	 * Log标签：SvProgressHUDShowAction
	 */
	private static final String TAG = SvProgressHUDShowAction.class.getSimpleName() ;
	
	private CordovaInterface cordova = null;

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin webView) throws Exception {
		LogUtil.d(TAG, "start:exec()-->args = " + args);
		// dismissDialog reads this field, so exec must run before any back-key press.
		this.cordova = cordova;
		String callbackId = callbackContext.getCallbackId();
		cordova.getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Starts the dialog with an empty message.
					PromptManagerDialog.startProgressDialog(cordova.getActivity(), "");
					// Set right after starting, since the listener attaches to the dialog instance
					// just created.
					PromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
					callbackContext.success();
				}
		});

		LogUtil.d(TAG, "stop:exec()-->args = " + args);
	}
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			// Only a back-key press, not its release, closes the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				
				dismissDialog();
				
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			// Returning false leaves the key unconsumed for the dialog's default handling.
			return false;
		}
	};
	
	/**
	 * dismiss 对话框
	 */
	public void dismissDialog() {
		LogUtil.i(TAG, "start:dismissDialog");
		// Skips closing while the activity is finishing.
		if (!this.cordova.getActivity().isFinishing()) {
			if(null != PromptManagerDialog.progressDialog && PromptManagerDialog.progressDialog.isShowing()){
				PromptManagerDialog.stopProgressDialog() ;
			}
			
			LogUtil.i(TAG, "end:dismissDialog");
		}
	}
}
