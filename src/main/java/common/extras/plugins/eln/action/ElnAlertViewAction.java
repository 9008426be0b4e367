/*
 * Shows a modal dialog on the UI thread, built from the arguments title, message and an optional
 * button mode. The title falls back to "提示" when it is empty. "确定" reports success and closes the
 * dialog. A "取消" button is added only in mode "2"; it just closes the dialog and leaves the
 * callback unanswered. A failure reading arguments is printed and still answered with success.
 */
package common.extras.plugins.eln.action;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.ElnBaseDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * js中方法alertView();
 */
public class ElnAlertViewAction implements ElnIPluginAction {

	private static final String TAG = ElnAlertViewAction.class.getSimpleName();

	private CordovaInterface cordova = null;

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, final CordovaPlugin webView) throws Exception {
		this.cordova = cordova;
		final String callBackId = callbackContext.getCallbackId();
		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					alertView(args, callbackContext, callBackId);
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.success();
				}
			}
		});
	}

	private void alertView(final JSONArray args, final CallbackContext callbackContext, final String callBackId) throws JSONException {

		LogUtil.d(TAG, "start:alertView()");

		String isOneButton = null;

		// Only exactly three arguments enable the mode. With ["", "msg", "2"] the dialog shows
		// "提示" and two buttons; with ["t", "m"] it shows one button.
		if (args.length() == 3) {
			isOneButton = args.getString(2);
		}

		// If the activity is closing, no dialog is shown and the callback gets no result.
		if (cordova.getActivity().isFinishing()) {
			return;
		}

		final ElnBaseDialog dialogs = new ElnBaseDialog(cordova.getActivity());
		dialogs.setTitle(TextUtils.isEmpty(args.getString(0)) ? "提示" : args.getString(0));
		// Back and outside taps cannot close the dialog, so one of its buttons is the only way
		// out.
		dialogs.setCancelable(false);
		dialogs.setMessage(args.getString(1));
		dialogs.setButton1("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				callbackContext.success();
				dialogs.dismiss();
			}
		});
		if ("2".equals(isOneButton)) {
			dialogs.setButton2("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogs.dismiss();
				}
			});
		}

		dialogs.show();

		LogUtil.d(TAG, "stop:alertView()");
	}

}
