/*
 * Sends web-page popup calls to handler objects chosen by action name from a static map. Each
 * handler runs on Cordova's thread pool, and any progress dialog is cancelled when the plugin is
 * destroyed.
 */
package common.extras.plugins.eln;

import android.util.Log;

import com.tellenia.eln.utils.ElnMyProgressDialog;

import common.extras.plugins.eln.action.ElnAlertViewAction;
import common.extras.plugins.eln.action.ElnIConsoleMessageAction;
import common.extras.plugins.eln.action.ElnIPluginAction;
import common.extras.plugins.eln.action.ElnSvProgressHUDDismissAction;
import common.extras.plugins.eln.action.ElnSvProgressHUDResultAction;
import common.extras.plugins.eln.action.ElnSvProgressHUDShowAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 弹出视图接口调用
 */
public class PopupViewPlugin extends CordovaPlugin {
    /**
     * Filled once in the static block and shared by every plugin instance. An action name not in
     * the map is ignored, yet execute still returns true.
     */
    static Map<String, ElnIPluginAction> actions = new HashMap<>();
    private static final String TAG = PopupViewPlugin.class.getSimpleName();
    public static final String PLUGIN_JSONARRAY = "plugin_jsonarray";
    public static final String PLUGIN_CALLBACKID = "plugin_callbackid";

    static {
        actions.put("alertView", new ElnAlertViewAction());
        actions.put("svProgressHUDResult", new ElnSvProgressHUDResultAction());
        actions.put("svProgressHUDShow", new ElnSvProgressHUDShowAction());
        actions.put("svProgressHUDDismiss", new ElnSvProgressHUDDismissAction());
        actions.put("iConsoleMessage", new ElnIConsoleMessageAction());
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "startexecute-->action = " + action);

        final ElnIPluginAction pluginAction = actions.get(action);
        if (pluginAction != null) {
            // Handlers run off the calling thread and receive the arguments, the callback context,
            // the Cordova interface and this plugin. An exception a handler throws is only printed
            // and is not passed to JavaScript.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        pluginAction.exec(args, callbackContext, cordova,PopupViewPlugin.this);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after the base class's destroy step, so a progress shown through
        // ElnMyProgressDialog is cancelled along with the plugin.
        ElnMyProgressDialog.cancelProgress();
    }
}
