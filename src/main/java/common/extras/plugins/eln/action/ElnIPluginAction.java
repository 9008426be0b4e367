package common.extras.plugins.eln.action;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * model和h5的交互Action的公用接口
 * 
 */
public interface ElnIPluginAction {

	/**
	 * 执行Action的方法
	 * 
	 * @param args
	 * @param callbackContext
	 * @param cordova
	 * @param plugin
	 * @throws Exception
	 */
	public void exec(final JSONArray args,

	final CallbackContext callbackContext, final CordovaInterface cordova,

	final CordovaPlugin plugin) throws Exception;


}
