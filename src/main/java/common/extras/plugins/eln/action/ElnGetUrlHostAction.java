/*
 * Answers the H5 caller with the server host address held in ElnUrl.ELN_URL as the success string;
 * the arguments are not read.
 */
package common.extras.plugins.eln.action;

import com.tellenia.eln.utils.ElnUrl;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 获取主机服务器的地址
 */
public class ElnGetUrlHostAction implements ElnIPluginAction {

	@Override
	public void exec(JSONArray args,
			CallbackContext callbackContext, CordovaInterface cordova,
			CordovaPlugin plugin) throws Exception {
		
		callbackContext.success(ElnUrl.ELN_URL);
	}

}
