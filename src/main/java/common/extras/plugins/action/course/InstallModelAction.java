/*
 * Starts a course file download when the web page asks for one, and shares the course, callback
 * and Cordova fields between that call and the popup's button callbacks. The seven-argument exec
 * runs on the UI thread and looks up the course. On Wi-Fi it downloads at once; on other
 * connections it shows a popup, and the popup later calls back into this object through
 * DownLoadListener. downLoadCourse checks the file name, requests credit points, creates the
 * per-user folders, answers the page and hands the file to the DownLoadCourse singleton.
 * onDownloadAddQueueClick only records the download in the database, so exec must run before
 * either popup callback.
 */
package common.extras.plugins.action.course;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.interfaces.DownLoadListener;
import com.tellenia.eln.popupwindow.NetWorkPopupWindow;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallModelAction implements DownLoadListener{
    private static final String TAG = InstallModelAction.class.getSimpleName();
    private CordovaInterface cordova;
    private CallbackContext callbackContext;
    private CordovaPlugin plugin;
    /**
     * Set in exec, first from the main course table and then from the search table; it stays null
     * when neither has the id, and then both download paths do nothing.
     */
    CourseBean course;//相关表下载课程
    ExecutorService pool = Executors.newCachedThreadPool();

    boolean isFristDown = true;
    private static final int DOWNLOAD = 0x123;
    /** 文件URL */
    private static final String FILE_URL = "file_url";
    /** 文件名称 */
    private static final String FILE_NAME = "file_name";
    /** 文件存放路径  */
    private static final String FILE_PATH = "file_path";
    /** 开启断点续存 */
    private static final String AUTORESUME = "autoResume";
    /** 文件重命名 */
    private static final String AUTORENAME = "autoRename";
    String courseId;

    CourseService courseService;

    public InstallModelAction(){

    }

    @Override
    public void exec(JSONArray args,CallbackContext callbackContext,CordovaInterface cordova,CordovaPlugin plugin) throws Exception {}

    /**
     * args[0] is the course id. The work runs on the UI thread because it shows toasts and a
     * popup. The page's callback is answered only from downLoadCourse, after a file name passes
     * its checks.
     */
    public void exec(JSONArray args,CallbackContext callbackContext,final CordovaInterface cordova,CordovaPlugin plugin,final View view, final NetWorkPopupWindow netWorkPopupWindow) throws Exception {
        this.cordova = cordova;
        this.callbackContext = callbackContext;
        this.plugin = plugin;
        this.courseId = args.getString(0);
        courseService =  CourseService.get();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatService.onEvent(cordova.getActivity(), "clickDownload", "点击下载");
                // With no network only a toast is shown, and no course lookup or download happens.
                if (!CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
                    Otherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
                } else {
                    course = CourseService.get().queryById(courseId);
                    if(course==null){
                        course = CourseService.get().queryByIdSearch(courseId);
                    }
                    if (netWorkPopupWindow != null) {
                        // Registers this object so the popup's buttons reach onDownloadNowClick,
                        // onDownloadAddQueueClick and onDownloadCancelClick.
                        netWorkPopupWindow.setDownLoadListnear(InstallModelAction.this);

                    }
                    //判断wiFi
                    boolean iswifiConnect = Otherutil.getNetWorkTypeisWifi(cordova.getActivity());
                    // Wi-Fi downloads immediately; any other connection lets the user choose first
                    // through the popup, centred on the given view.
                    if (iswifiConnect) {
                        downLoadCourse();
                    } else {
                        netWorkPopupWindow.setDownloadLinearStart();
                        netWorkPopupWindow.showViewCenter(view);
                    }

                }
            }
        });
    }
    /**
     * Shared by the Wi-Fi path and the popup's download button, so the result is the same
     * whichever way it is reached.
     */
    private void downLoadCourse(){
        if(course!=null){
            Log.i(TAG,"installModel, downloadUrl = "+course.getFileName());
            // A file name that is empty or contains a space is refused with a toast, and no credit
            // request or download follows.
            if(!TextUtils.isEmpty(course.getFileName()) && !course.getFileName().contains(" ")){
                //添加积分
                uploadFileAddCredit(ElnApplication.userBean.getUserId(), course.getCourseId());
                // Both folders sit under the cache root for each user, for example
                // <root><userId>/course/ and <root><userId>/cache/. Only the cache path is handed
                // to the downloader; the course folder is just created.
                String fileSaveDir = ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId()+"/course/";
                String cachePath = ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId()+"/cache/";
                // Takes the text after the last slash, so "files/c1.zip" gives "c1.zip"; with no
                // slash, lastIndexOf gives -1 and the whole name is kept.
                String filename =course.getFileName().substring(course.getFileName().lastIndexOf('/') + 1);
                LogUtil.d(TAG, "fileSaveDir = " + fileSaveDir);
                File outFile = new File(fileSaveDir, filename);
                if (!outFile.getParentFile().exists()) {
                    outFile.getParentFile().mkdirs();
                }
                File cacheOutFile = new File(cachePath,filename);
                if(!cacheOutFile.getParentFile().exists()){
                    cacheOutFile.getParentFile().mkdirs();
                }
                // The page is told of success once the download is queued, not when it finishes.
                callbackContext.success();
                Toast.makeText(cordova.getActivity(), "已添加到下载列表", 0).show();
                // Carries the title, size and image data so the download list can show the course.
                DownLoadBean downLoadBean = new DownLoadBean();
                downLoadBean.setCourseId(course.getCourseId());
                downLoadBean.setTitle(course.getTitle());
                downLoadBean.setFileSize(course.getFileSize());
                downLoadBean.setImageURL(course.getImageURL());
                downLoadBean.setImageFileName(course.getImageFileName());
                //断点下载
                DownLoadCourse.getInstance().downLoadStart(course.getFileName(), filename, cacheOutFile.toString(), true, false, course.getFileSize(), downLoadBean);
            }else {
                Otherutil.showToast(cordova.getActivity(),"非法下载地址",800);
            }
        }
    }
    /**
     * Popup's download button, which follows the same path as a Wi-Fi connection.
     */
    @Override
    public void onDownloadNowClick() {
        //下载
        downLoadCourse();// 下载准备
    }
    /**
     * Records the download in the database queue without starting it, and returns when course is
     * null. Unlike downLoadCourse, this skips the URL checks, so the file name must be non-null.
     * DbException is only printed.
     */
    @Override
    public void onDownloadAddQueueClick() {//添加队列
        if (course == null) {
            return;
        }
        String fileSaveDir = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/course/";
        String cachePath =ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId()+"/cache/";
        String filename = course.getFileName().substring(course.getFileName().lastIndexOf('/') + 1);
        LogUtil.d(TAG, "fileSaveDir = " + fileSaveDir);
        File outFile = new File(fileSaveDir, filename);
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        File cacheOutFile = new File(cachePath,filename);
        if(!cacheOutFile.getParentFile().exists()){
            cacheOutFile.getParentFile().mkdirs();
        }

        // Only the course id is set here, while downLoadCourse also copies the title, size and
        // image data.
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setCourseId(course.getCourseId());
        try {
            // Stores the URL, name, cache path, resume flag true and rename flag false, without
            // starting the transfer.
            DownLoadCourse.getInstance().getDownloadManager().setDataToDB(course.getFileName(), filename, cacheOutFile.toString(), true, false, course.getFileSize(),downLoadBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling changes no state and sends nothing to the page.
     */
    @Override
    public void onDownloadCancelClick() {

    }
    /**
     * @param userId       userId
     * @param courseId       课程id
     */
    private void uploadFileAddCredit(String userId, String courseId) {
        // Sends a GET with userId, courseId and the push registration id as the imei parameter.
        HttpUtils http = new HttpUtils();
        // Cached responses expire after 1000 * 20 ms, which is 20 seconds.
        http.configCurrentHttpCacheExpiry(1000 * 20);
        String httpurl = ElnUrl.UPLOAD_FILE_ADD_CREDIT+ "?userId=" + userId
                + "&courseId=" + courseId
                + "&" + "imei" + "="
                + JPushInterface.getRegistrationID(cordova.getActivity());
        http.send(
                HttpRequest.HttpMethod.GET,
                httpurl,
                new ConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);
                        try {
                            UpLoadLogService.getInstance().RecordRegisterTime(cordova.getActivity());

                            JSONObject object = new JSONObject(responseInfo.result);
                            // On success returnObject holds the points as text; "0" shows no
                            // toast, while "5" shows a toast naming 5 points.
                            if (object.optBoolean("success")) {
                                String points = object.optString("returnObject");//积分
                                if(!"0".equals(points)){
                                    Otherutil.showToast(cordova.getActivity(), "下载课程，奖励" + points + "个积分", 800);
                                }
                                LogUtil.d(TAG, "积分上传成功");
                            } else {
                                LogUtil.d(TAG, "积分上传失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A 404 or 502 shows the network upgrade message; any other failure is
                        // only logged.
                        if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
                            Otherutil.showToast(cordova.getActivity(), R.string.network_upgrade, 800);
                        } else {
                            LogUtil.d(TAG, "积分上传失败");
                            LogUtil.d(TAG, "onFailure" + error.getExceptionCode()+":"+msg);
                        }
                    }
                }));

    }

    /**
     * 添加下载异步执行
     */
    class async extends AsyncTask<Bundle,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(cordova.getActivity(),"已添加到下载列表", 0).show();
        }
        /**
         * Needs a Bundle under the FILE_URL, FILE_NAME and FILE_PATH keys, and reads course for
         * the id and size, so course must be set. It returns true whenever the varargs array is
         * non-null.
         */
        @Override
        protected Boolean doInBackground(Bundle... bundles) {

            Boolean type = false;
            if(bundles!=null){
                Bundle bundle = bundles[0];
                type = true;
                DownLoadBean downLoadBean = new DownLoadBean();
                downLoadBean.setCourseId(course.getCourseId());
                DownLoadCourse.getInstance().downLoadStart(bundle.getString(FILE_URL), bundle.getString(FILE_NAME), bundle.getString(FILE_PATH), true, false, course.getFileSize(), downLoadBean);
            }
            return type;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // False only comes from a null bundles array.
            if(!aBoolean){
                Toast.makeText(cordova.getActivity(), "添加下载列表失败", 0).show();
            }
        }
    }

}
