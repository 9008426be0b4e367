/*
 * Shows a native modal dialog for the web layer and reports back only when the user confirms. exec
 * switches to the UI thread. There alertView reads the title, message and an optional button mode
 * from args by position, builds a non-cancelable BaseDialog and shows it. The callback gets
 * success when the confirm button is pressed.
 */
package common.extras.plugins.action.course;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.BaseDialog;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AlertViewAction implements IPluginAction {

	private static final String TAG = AlertViewAction.class.getSimpleName();
	private CordovaInterface cordova = null;
	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		this.cordova = cordova;
		final String callBackId = callbackContext.getCallbackId();
		// The dialog must be built and shown on the UI thread, so exec returns before the dialog
		// appears.
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					alertView(args, callbackContext, callBackId);
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing title or message at index 0 or 1 ends up here and still reports
					// success, so the caller carries on as if the user had confirmed.
					callbackContext.success();
				}

			}
		});
	}

	/**
	 * 弹出提示
	 * @param args
	 * @param callbackContext
	 * @param callBackId
	 * @throws JSONException
	 */
	private void alertView(JSONArray args,final CallbackContext callbackContext, String callBackId) throws JSONException{
		LogUtil.d(TAG,"start:alertView()");
		String isOneButton = null;
		// The button mode is read only when exactly three arguments arrive. For example, ["",
		// "Save?", "2"] gives the default title 提示 and two buttons, while two arguments give a
		// single confirm button.
		if(args.length() == 3){
			isOneButton = args.getString(2);
		}
		final BaseDialog dialogs = new BaseDialog(cordova.getActivity());
		dialogs.setTitle(TextUtils.isEmpty(args.getString(0)) ? "提示" :args.getString(0));
		dialogs.setCancelable(false);
		dialogs.setMessage(args.getString(1));
		dialogs.setButton1("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callbackContext.success();
				dialogs.dismiss();
			}
		});
		if("2".equals(isOneButton)){
			dialogs.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only closes the dialog. The callback is not completed, so the
					// JavaScript side receives neither success nor error.
					dialogs.dismiss();
				}
			});
		}
		dialogs.show();
		LogUtil.d(TAG,"stop:alertView()");
	}

}
