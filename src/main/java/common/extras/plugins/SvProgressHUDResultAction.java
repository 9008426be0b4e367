/*
 * Shows a toast for the web layer on the UI thread, then replies with an empty success. args[1] is
 * the text and an optional args[2] the duration in seconds; args[0] only changes which line is
 * logged.
 */
package common.extras.plugins;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.utils.Otherutil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SvProgressHUDResultAction implements IPluginAction {

	private final static String TAG = SvProgressHUDResultAction.class.getSimpleName();
	
	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext,
			final CordovaInterface cordova, final CordovaPlugin plugin) throws Exception {
		
		LogUtil.d(TAG, "start:exec()-->args = " + args );
		
		callbackContext.getCallbackId();
		
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String arg0 = args.getString(0);
					String arg1 = args.getString(1);
					// The default is 1000 ms; the third argument is read only when exactly three
					// are given, e.g. 3 gives 3000 ms.
					int time = 1 * 1000;
					if(args.length() == 3){
						time = args.getInt(2) * 1000;
					}
					if ("1".equals(arg0)) {
						LogUtil.d(TAG, "吐司成功");
						Otherutil.showToast(cordova.getActivity(), arg1, time);
					} else {
						LogUtil.d(TAG, "吐司失败");
						Otherutil.showToast(cordova.getActivity(), arg1, time);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The success reply is sent even after a JSONException, so the caller cannot tell
				// whether the toast appeared.
				callbackContext.success();
				LogUtil.d(TAG, "stop:exec()");
				
			}
		});
		
	}
	

}
