package common.extras.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * @description 插件操作接口封装
 */
public interface IPluginAction {

    /**
     * 执行该方法的类需要实现这个接口
     *
     * @param args
     * @param callbackContext
     * @throws Exception
     */
    void exec(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin plugin) throws Exception;

}
