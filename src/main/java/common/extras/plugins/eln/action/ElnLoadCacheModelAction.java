/*
 * Looks up a cached API record by the key given as the first argument and hands its stored JSON
 * string back to the JavaScript caller through the Cordova callback.
 */
package common.extras.plugins.eln.action;

import com.tellenia.eln.bean.ElnApiBean;
import com.tellenia.eln.utils.db.ElnDBApiUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ElnLoadCacheModelAction implements ElnIPluginAction {
    String json = "";

    private static final String TAG = ElnLoadCacheModelAction.class.getSimpleName();

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        String cache = args.getString(0);
        json = "";
        callbackContext.getCallbackId();
        ElnApiBean elnApiBean = ElnDBApiUtil.get().getByKey(cache);
        // A missing record is still reported as success, only with no payload, so the page must
        // treat an empty result as a cache miss.
        if (null != elnApiBean) {
            callbackContext.success(elnApiBean.getJson());
        } else {
            callbackContext.success();
        }
    }

}
