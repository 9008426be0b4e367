package common.extras.plugins;

import android.os.Handler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 涉及到多线程的插件操作接口封装 
 */
public interface IPluginActionHandle {

	/**
	 * 执行该方法的类需要实现这个接口
	 * 
	 * @param args
	 * @param callbackContext
	 * @param cordova
	 * @param activity
	 * @throws Exception
	 */
	void exec(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin activity, Handler handler) throws Exception;

}
