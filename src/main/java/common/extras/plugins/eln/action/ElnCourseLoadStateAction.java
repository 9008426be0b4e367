/*
 * Reports a course's download state to the page as a JSON string with courseId, fileSize, process
 * and status, read from the local course database on the UI thread.
 */
package common.extras.plugins.eln.action;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程加载状态
 */
public class ElnCourseLoadStateAction implements ElnIPluginAction {

    private static final String TAG = ElnCourseLoadStateAction.class.getSimpleName();

    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        // The id is read before the switch to the UI thread, so a missing args[0] throws from exec
        // itself rather than inside the Runnable.
        final String courseId = args.getString(0);
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElnDownLoadBean downLoadBean = ElnDBCourseUtil.get().queryDownLoadBeanById(courseId);
                JSONObject content = new JSONObject();
                try {
                    // A course with no download record gets a fresh bean, so the page still
                    // receives all four keys, filled with that bean's defaults.
                    if (downLoadBean == null) {
                        downLoadBean = new ElnDownLoadBean();
                    }
                    content.put("courseId", downLoadBean.getCourseId());
                    content.put("fileSize", downLoadBean.getFileSize());
                    content.put("process", downLoadBean.getProcess());
                    content.put("status", downLoadBean.getStatus());
                    LogUtil.d(TAG, "exec()-->content: " + content.toString());
                    callbackContext.success(content.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Both catch branches answer through success with a failure message, so the
                    // page tells errors apart from results only by content.
                    callbackContext.success(ElnOtherutil.getFailureMsg(cordova.getActivity(), "程序异常！！！"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callbackContext.success(ElnOtherutil.getFailureMsg(cordova.getActivity(), "程序异常！！！"));
                }
            }
        });
    }
}
