/*
 * Reads the first 20 local courses for a list type and an optional category, and returns them to
 * the page as JSON. downLoad fetches course cover images one at a time into a per-user imgCache
 * folder. After each image is saved, it writes the local path to the database and posts a refresh
 * event so the page can show the new picture.
 */
package common.extras.plugins.action.course;

import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.event.SendRefreshHtmlEvent;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import common.extras.plugins.CoursePlugin;
import common.extras.plugins.IPluginAction;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 查询本地课程列表（根据课程分类）
 */
public class LoadLocalCoursesModelAction implements IPluginAction {
    /**
     * Uses the CoursePlugin name, so these logs share that plugin's tag.
     */
    public static final String TAG = CoursePlugin.class.getSimpleName();

    /**
     * Built when the object is constructed, so ElnApplication.userBean must already be set at that
     * time.
     */
    private final String path = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/imgCache/";
    private HttpUtils http;

    public LoadLocalCoursesModelAction() {
        http = new HttpUtils();
        // A single request thread means the image downloads run one after another.
        http.configRequestThreadPoolSize(1);
    }

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        LogUtil.i(TAG, "start:exec()-->args = " + args);
        loadLocalCoursesModel(args, callbackContext, cordova, plugin);
    }
    /**
     * args[0] picks the list: "0" all, "1" not learned, "2" learned, "3" collected. Any other
     * value leaves list null and gives an empty success. args[1] is the category.
     */
    private String loadLocalCoursesModel(JSONArray args, CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
            String categoryId = null;//分类id
            // The text "null" from the page is treated like an empty category, meaning all
            // categories.
            if (!args.getString(1).equals("null") && !TextUtils.isEmpty(args.getString(1))) {
                categoryId = args.getString(1);//分类id
            }
            long sTime = System.currentTimeMillis();//开始时间
            List<CourseBean> list = null;//查询结果集
            // 查询数据
            if ("0".equals(args.getString(0))) {//全部课程
                // Always offset 0 and limit 20, so this returns only the first page.
                list = CourseService.get().queryAll(categoryId, 0, 20);
            } else if ("1".equals(args.getString(0))) {//未学课程
                list = CourseService.get().queryNoLearnedList(categoryId, 0, 20);
            } else if ("2".equals(args.getString(0))) {//已学课程
                list = CourseService.get().queryLearnedList(categoryId, 0, 20);
            } else if ("3".equals(args.getString(0))) {//收藏课程
                list = CourseService.get().queryCollectList(categoryId, 0, 20);
            }
            String json = "";
            if (list != null && list.size() > 0) {
                LogUtil.i(TAG, "start:loadLocalCoursesModel() 查询数据库耗时:" + (System.currentTimeMillis() - sTime));
                // The callback gets its own serialization of the same result, and the returned
                // string matches it.
                json = new Gson().toJson(CourseService.get().getCallBackResult(list));
                callbackContext.success(new Gson().toJson(CourseService.get().getCallBackResult(list)));
                // The time is measured from sTime, so it includes the query as well as the JSON
                // conversion.
                LogUtil.i(TAG, "start:loadLocalCoursesModel() 转Json耗时:" + (System.currentTimeMillis() - sTime));
            } else {
                callbackContext.success();
            }
            LogUtil.i(TAG, "stop:loadLocalCoursesModel()");
        return json;
    }

    /**
     * "img/c1.png" gives "c1.png"; a URL with no slash is returned whole.
     */
    private String subImgName(String imgUrl) {
        return imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
    }

    private void downLoad(List<CourseBean> list) {
        String imgFile;
        for (int i = 0; i < list.size(); i++) {
            final String imgUrl = list.get(i).getImageURL();
            if (!TextUtils.isEmpty(imgUrl)) {
                imgFile = subImgName(imgUrl);
                final String imageFileNamePath = path + imgFile;
                final CourseBean coursebean = list.get(i);
                File pathFile = new File(imageFileNamePath);
                // An image already on disk is not downloaded again; only the stored path is
                // corrected if it differs.
                if (pathFile.exists()) {
                    final String imageFileNameDB = coursebean.getImageFileName();
                    if (!imageFileNamePath.equals(imageFileNameDB)) {
                        coursebean.setImageFileName(imageFileNamePath);
                        CourseService.get().updateImageFileName(coursebean);
                    }
                } else {
                    // Resume is on and rename is off, so a partial file at the same path is
                    // continued.
                    http.download(imgUrl, imageFileNamePath, true, false, new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            LogUtil.v(TAG, "开始下载：" + imgUrl);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            coursebean.setImageFileName(imageFileNamePath);
                            CourseService.get().updateImageFileName(coursebean);
                            LogUtil.v(TAG, "下载完成：" + imgUrl);
                            // Sends the course id and local path so the page can swap in the
                            // downloaded image.
                            EventBus.getDefault().post(new SendRefreshHtmlEvent(coursebean.getCourseId(),coursebean.getImageFileName()));
                        }

                        // On failure the database is not touched and no file is kept, so a later
                        // call tries the image again.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });
                }
            }
        }
    }
}
