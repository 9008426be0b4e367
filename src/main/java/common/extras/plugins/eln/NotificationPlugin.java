/*
 * For the "addCourseStudyRemind" action, opens ElnLRAddRemindActivity with the first argument as a
 * CourseId string, under request code 1002. It reports success to JavaScript with the value 1 only
 * when that activity returns result code 1.
 */
package common.extras.plugins.eln;

import android.content.Intent;

import com.tellenia.eln.activity.ElnLRAddRemindActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 调用手机系统通知
 */
public class NotificationPlugin extends CordovaPlugin {

    private CallbackContext callbackContext;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Kept in a field because the reply comes later through onActivityResult. A newer call
        // replaces the stored context.
        this.callbackContext=callbackContext;
        if("addCourseStudyRemind".equals(action)){
            Intent intent = new Intent(cordova.getActivity(), ElnLRAddRemindActivity.class);
            intent.putExtra("CourseId",args.get(0)+"");
           cordova.startActivityForResult(this,intent,1002);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1002:
                // Result codes other than 1 send nothing back to JavaScript.
                switch (resultCode){
                    case 1://保存数据成功
                        callbackContext.success(1);
                        break;
                }
                break;
        }

    }
}
