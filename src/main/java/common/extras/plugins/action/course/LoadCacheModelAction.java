/*
 * Returns the JSON cached under the key in args[0], or an empty success when no entry exists, so
 * the page always gets a success answer.
 */
package common.extras.plugins.action.course;

import com.tellenia.eln.bean.ApiBean;
import com.tellenia.eln.service.ApiService;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class LoadCacheModelAction implements IPluginAction {
    private static final String TAG = LoadCacheModelAction.class.getSimpleName();

    String json = "";


    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        String key = args.getString(0);
        json = "";
        callbackContext.getCallbackId();
        ApiBean mApiBean = ApiService.get().getByKey(key);
        if (mApiBean != null) {
            // The stored JSON string is passed on unchanged.
            callbackContext.success(mApiBean.getJson());
        } else {
            callbackContext.success();
        }
    }
}
