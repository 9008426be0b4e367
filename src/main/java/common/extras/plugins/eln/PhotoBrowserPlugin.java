/*
 * For the "photoBrowser" action, starts ElnPhotoActivity with a file path and an index, both taken
 * as strings from the first two arguments and passed under the FILEPAHT and INDEX extra keys.
 */
package common.extras.plugins.eln;

import android.content.Intent;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.ElnPhotoActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhotoBrowserPlugin extends CordovaPlugin {
    private static final String TAG = PhotoBrowserPlugin.class.getSimpleName();
    public static final String FILEPAHT = "FilePaht";
    public static final String INDEX = "index";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LogUtil.d(TAG, "start:execute:-->action:-->" + action + "  args:-->" + args);

            // Both arguments are read before the action is checked. With fewer than two arguments,
            // getString throws JSONException for every action name, not just "photoBrowser".
            String filePath = args.getString(0);
            String index = args.getString(1);

            if(action.equals("photoBrowser")) {
                Intent intent = new Intent(cordova.getActivity(), ElnPhotoActivity.class);
                intent.putExtra(FILEPAHT, filePath);
                intent.putExtra(INDEX, index);
                cordova.getActivity().startActivity(intent);
            }
            LogUtil.d(TAG, "stop:execute");


        return true;
    }
}
