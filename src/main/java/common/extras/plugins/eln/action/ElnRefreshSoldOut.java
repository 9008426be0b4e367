/*
 * Removes a course that is no longer offered: given its id, it deletes the local row and posts a
 * refreshPage event so the page reloads. The work runs on the UI thread, and no callback is ever
 * sent back to the caller.
 */
package common.extras.plugins.eln.action;

import android.text.TextUtils;

import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ElnRefreshSoldOut implements ElnIPluginAction {
    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, final CordovaPlugin plugin) throws Exception {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = "";
                    // Only a single-argument call supplies an id; with any other count, or an
                    // empty id, nothing is deleted and no event is posted.
                    if (args != null && args.length() == 1) {
                        id = args.getString(0);
                    }
                    if (!TextUtils.isEmpty(id)) {
                        ElnDBCourseUtil.get().delectCourseForId(id);
                        EventBus.getDefault().post(new ElnSendResultHtmlEvent("refreshPage"));
                    }
                } catch (Exception e) {
                    // Errors from reading the id or deleting the row are only printed.
                    e.printStackTrace();
                }
            }
        });
    }
}
