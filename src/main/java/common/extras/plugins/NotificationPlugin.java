/*
 * Opens AddLearningRemine for a course when the page calls "addCourseStudyRemind", and answers the
 * page when that screen finishes with result code 1.
 */
package common.extras.plugins;

import android.content.Intent;

import com.learning.remind.activity.AddLearningRemine;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>消息通知插件</p>
 */
public class NotificationPlugin extends CordovaPlugin {
	/**
	 * Kept from the latest execute so onActivityResult can answer it; each new call replaces it.
	 */
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if ("addCourseStudyRemind".equals(action)) {
			Intent intent = new Intent(cordova.getActivity(),AddLearningRemine.class);
			// Concatenating with "" turns a numeric or string id into text.
			intent.putExtra("CourseId",""+args.get(0));
            cordova.startActivityForResult(this, intent, 1002);
		}
		
		return true;
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 1002 ties this result to the launch above. Only result 1 sends success(1),
    	// and any other result sends nothing back.
    	if(requestCode==1002){   //对方法本身进行监听和回传
    		switch(resultCode){
    		case 1:
    			//操作成功
    			callbackContext.success(1);
    			break;
    		}
    	}
    }
}
