/*
 * Dispatches each page call to a handler looked up by action name, passing it the arguments,
 * callback context, cordova and this plugin. Cancels MyProgressDialog when the plugin is
 * destroyed.
 */
package common.extras.plugins;

import android.util.Log;

import com.tellenia.eln.utils.MyProgressDialog;

import common.extras.plugins.action.course.AlertViewAction;
import common.extras.plugins.action.course.IConsoleMessageAction;
import common.extras.plugins.action.course.SvProgressHUDDismissAction;
import common.extras.plugins.action.course.SvProgressHUDShowAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PopupViewPlugin extends CordovaPlugin {
	private static final String TAG = PopupViewPlugin.class.getSimpleName();
	/**
	 * Static, so the one table filled at class load is shared by every instance of the plugin.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();

	// 携带上CallbackContext上下文
	public static final String PLUGIN_CALLBACKID = "plugin_callbackid";
	// 携带上传递过来的参数数组
	public static final String PLUGIN_JSONARRAY = "plugin_jsonarray";

	static {
		actions.put("alertView", new AlertViewAction());
		actions.put("svProgressHUDResult", new SvProgressHUDResultAction());
		actions.put("svProgressHUDShow", new SvProgressHUDShowAction());
		actions.put("svProgressHUDDismiss", new SvProgressHUDDismissAction());
		actions.put("iConsoleMessage", new IConsoleMessageAction());
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.i(TAG, "startexecute-->action = " + action);
		try {
			// A name without a registered handler does nothing, and any exception from a handler
			// is printed and swallowed, so execute always returns true.
			IPluginAction pluginAction = actions.get(action);
			if (pluginAction != null) {
				pluginAction.exec(args, callbackContext, cordova, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyProgressDialog.cancelProgress();
	}
}
