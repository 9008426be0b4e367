/*
 * Answers a page's request for locally stored courses. The first argument picks a list (all, not
 * learned, learned or collected, per the class note) and the second can narrow it. The first 20
 * matching rows from the course database are serialized with Gson and returned through the Cordova
 * callback, synchronously on whatever thread calls exec. A private helper can also fetch course
 * cover images into a per-user image folder, record their local paths in the database, and post a
 * refresh event so the page can show the local file.
 */
package common.extras.plugins.eln.action;

import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.event.ElnSendRefreshHtmlEvent;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import common.extras.plugins.eln.CoursePlugin;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 参数
 * 第一个参数--0全部，1：未学习，2：已完成，3：收藏
 */
public class ElnLoadLocalCoursesModelAction implements ElnIPluginAction {

    public static final String TAG = CoursePlugin.class.getSimpleName();
    /**
     * Built once per instance from the current user's id, so userBean must already be set when
     * this action is created; images land in CACHE_FILE_PATH/<userId>/imgCache/.
     */
    private final String path = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/imgCache/";

    private HttpUtils http = new HttpUtils();

    public ElnLoadLocalCoursesModelAction() {
        // With a single request thread, image downloads started by downLoad run one after another
        // rather than in parallel.
        http.configRequestThreadPoolSize(1);
    }

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, final CordovaPlugin plugin) throws Exception {
        LogUtil.i(TAG, "start:exec()-->args = " + args);
        loadLocalCoursesModel(args, callbackContext, cordova, plugin);
    }

    private String loadLocalCoursesModel(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin
            plugin) throws JSONException {
        // The page may send the literal string "null" or an empty string for no filter; both leave
        // courseId null. For args ["2", "null"] this ends up calling queryLearnedList(null, 0,
        // 20).
        String courseId = null;
        if (!args.getString(1).equals("null") && !TextUtils.isEmpty(args.getString(1)))
            courseId = args.getString(1);
        List<ElnCourseBean> courseList = null;
        long currentTime = System.currentTimeMillis();
        // Every branch reads offset 0 with a limit of 20, so this action only returns the first
        // page; any other first argument leaves courseList null and yields an empty success.
        if ("0".equals(args.getString(0))) {
            courseList = ElnDBCourseUtil.get().queryAll(courseId, 0, 20);

        } else if ("1".equals(args.getString(0))) {
            courseList = ElnDBCourseUtil.get().queryNoLearnedList(courseId, 0, 20);
        } else if ("2".equals(args.getString(0))) {
            courseList = ElnDBCourseUtil.get().queryLearnedList(courseId, 0, 20);
        } else if ("3".equals(args.getString(0))) {
            courseList = ElnDBCourseUtil.get().queryCollectList(courseId, 0, 20);
        }
        String result = "";
        if (null != courseList && courseList.size() > 0) {
            // Both timings are measured from the same start, so the second log line covers the
            // query time as well as the JSON conversion.
            LogUtil.i(TAG, "start:loadLocalCoursesModel() 查询数据库耗时:" + (System.currentTimeMillis() - currentTime));
            result = new Gson().toJson(ElnDBCourseUtil.get().getCallBackResult(courseList));
            callbackContext.success(new Gson().toJson(ElnDBCourseUtil.get().getCallBackResult(courseList)));
            LogUtil.i(TAG, "start:loadLocalCoursesModel() 转Json耗时:" + (System.currentTimeMillis() - currentTime));
        } else {
            callbackContext.success();
        }

        LogUtil.i(TAG, "stop:loadLocalCoursesModel()");
        // exec ignores this return value; the page receives its data only through the callback.
        return result;
    }


    /**
     * Takes the text after the last slash as the file name, so "img/2/a.png" gives "a.png"; a
     * string with no slash comes back whole.
     */
    private String subImgName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }


    private void downLoad(final List<ElnCourseBean> courseList) {
        for (int i = 0; i < courseList.size(); i++) {
            final String imagUrl = courseList.get(i).getImageURL();
            if (!TextUtils.isEmpty(imagUrl)) {
                String imgName = subImgName(imagUrl);
                final String imageFileNamePath = path + imgName;
                final ElnCourseBean coursebean = courseList.get(i);
                File file = new File(imageFileNamePath);
                // An image already on disk is not fetched again, and the database is only written
                // when the stored path differs from the computed one.
                if (file.exists()) {
                    String path = coursebean.getImageFileName();
                    if (!imageFileNamePath.equals(path)) {
                        coursebean.setImageFileName(imageFileNamePath);
                        ElnDBCourseUtil.get().updateImageFileName(coursebean);
                    }

                } else {
                    // The two flags are xUtils' autoResume (true) and autoRename (false), so a
                    // partial file is continued and the computed target name is kept.
                    http.download(imagUrl, imageFileNamePath, true, false, new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            LogUtil.v(TAG, "开始下载：" + imagUrl);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // Runs after the file is written: the bean gets its local path, the
                            // row is updated, and an event carrying the course id and path lets
                            // the page replace the remote image.
                            coursebean.setImageFileName(imageFileNamePath);
                            ElnDBCourseUtil.get().updateImageFileName(coursebean);
                            LogUtil.v(TAG, "下载完成：" + imagUrl);
                            EventBus.getDefault().post(
                                    new ElnSendRefreshHtmlEvent(coursebean.getCourseId(), coursebean.getImageFileName()));
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });


                }
            }
        }
    }
}
