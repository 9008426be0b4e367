/*
 * Reads a type string from the first argument on the calling thread. It then sends an app
 * broadcast on the UI thread carrying that string. The callback is never answered, so the page
 * gets no result.
 */
package common.extras.plugins.eln.action;

import android.content.Intent;

import com.selnotro.chameleon.util.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/*
 * 描述： hybrid 更改删除TextView中未删除 或者已删除标签 的actionCls。
 */
public class ElnChangeDeleteButtonAction implements ElnIPluginAction {

	public static final String TAG = ElnChangeDeleteButtonAction.class.getSimpleName();

	/**
	 * Receivers must register this exact action string to get the broadcast.
	 */
	public final static String Change_delete_button = "ChangeDeleteButtonAction";

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, final CordovaPlugin webView) throws Exception {

		final String type = args.getString(0);

		LogUtil.d(TAG, "start:-->exec():");

		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent();
				// The extra key is spelled "tpye", and receivers must read it with that same
				// spelling.
				i.putExtra("tpye", type);
				i.setAction(Change_delete_button);
				cordova.getActivity().sendBroadcast(i);
			}
		});
	}

}
