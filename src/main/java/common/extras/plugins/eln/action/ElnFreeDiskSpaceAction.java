/*
 * Sends the free storage size to the JavaScript caller as a string. It uses the external-storage
 * figure when external storage is mounted, otherwise the internal one.
 */
package common.extras.plugins.eln.action;

import android.os.Environment;

import com.tellenia.eln.utils.ElnOtherutil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 
 * 可用存储空间
 */
public class ElnFreeDiskSpaceAction implements ElnIPluginAction{
	@Override
	public void exec(JSONArray jsonArgs, CallbackContext callbackContext,CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		// Catching Exception, Error and then Throwable means the caller always gets a reply, with
		// "0" on any failure.
		try {
			if(Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)){
				callbackContext.success(String.valueOf(ElnOtherutil.getSdAvaliableSize()));
			}else {
				callbackContext.success(String.valueOf(ElnOtherutil.getRomAvailableSize()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.success("0");
		}catch(Error err){
			err.printStackTrace();
			callbackContext.success("0");
		}catch (Throwable e) {
			callbackContext.success("0");
		}
	}
}
