/*
 * Passes a type string from the web layer to native receivers as an Android broadcast with the
 * action ChangeDeleteButtonAction, sent from the UI thread. No result is sent back through the
 * callback.
 */
package common.extras.plugins.action.course;

import android.content.Intent;

import com.selnotro.chameleon.util.LogUtil;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ChangeDeleteButtonAction implements IPluginAction {
	public static final String Change_delete_button = "ChangeDeleteButtonAction";
	public static final String TAG = ChangeDeleteButtonAction.class.getSimpleName();
	@Override
	public void exec(final JSONArray args, CallbackContext callbackContext,
			final CordovaInterface cordova, CordovaPlugin plugin)
			throws Exception {
		// Read before switching threads, so a missing first argument throws from exec itself
		// rather than inside the Runnable.
		final String  type=args.getString(0);
		LogUtil.d(TAG,"start:-->exec():");
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent();
				// Receivers must read the extra under this exact key spelling.
				i.putExtra("tpye",type);
				i.setAction("ChangeDeleteButtonAction");
				cordova.getActivity().sendBroadcast(i);
			}
		});
	}

}
