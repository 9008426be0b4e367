/*
 * Replies with free storage space as a string: the SD card figure when external storage is
 * mounted, otherwise internal storage, both from Otherutil.
 */
package common.extras.plugins.action.course;

import android.os.Environment;

import com.tellenia.eln.utils.Otherutil;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 获取剩余可用存储空间大小
 */
public class FreeDiskSpaceAction implements IPluginAction {

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
				callbackContext.success(String.valueOf(Otherutil.getSdAvaliableSize())); // 剩余SD卡空间
			} else {
				callbackContext.success(String.valueOf(Otherutil.getRomAvailableSize())); // 剩余ROM空间
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.success("0");
		} catch (Error e) {
			e.printStackTrace();
			callbackContext.success("0");
		} catch (Throwable throwable) {
			callbackContext.success("0");
		}
	}

}
