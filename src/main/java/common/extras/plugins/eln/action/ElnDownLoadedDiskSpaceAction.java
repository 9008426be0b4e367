/*
 * Returns to the page, as a decimal string, the size that ElnOtherutil.getSize reports for the
 * course download root directory.
 */
package common.extras.plugins.eln.action;

import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 获取下载课程已占用磁盘空间
 */
public class ElnDownLoadedDiskSpaceAction implements ElnIPluginAction {

    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The root path comes from ElnDBCourseUtil for the application context; the work
                // runs on the UI thread and the answer goes through success.
                File file = new File(ElnDBCourseUtil.get().getCourseFileRoot(cordova.getActivity().getApplicationContext()));
                callbackContext.success(String.valueOf(ElnOtherutil.getSize(file)));
            }
        });
    }
}
