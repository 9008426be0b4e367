/*
 * Holds the shared logic of course playback: it reads the launch Intent, tracks the course's
 * learning state locally and on the server, downloads the course file, and decides what happens
 * when the user leaves. The constructor must run first. It resolves the cache and course
 * directories, calls receiveParams to fill courseId, course and fileUrl, then loads or creates the
 * stored CoursePlayBean. A course already Learned at that point is marked finished and evaluated.
 * learning reports the in-progress state, and updateLearnStatus reports completion once per
 * instance. checkLearnFinish then uses the same course state, the result text and the preference
 * flags to finish, broadcast or warn. Several public methods have empty bodies and are called at
 * fixed points, so an override can attach behaviour there.
 */
package com.tellenia.eln.event.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.SharedPreferencesUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.CourseAudioPlayerActivity;
import com.tellenia.eln.activity.CourseVideoPlayerActivity;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.bean.CoursePlayBean;
import com.tellenia.eln.event.ICoursePlayerEvent;
import com.tellenia.eln.event.SendResultHtmlEvent;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.widget.IphoneWaitingDialog;
import com.tellenia.eln.widget.MaterialDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频，音频播放父实现
 */
public class CoursePlayerImpl implements ICoursePlayerEvent {

    /**
     * Stored per-course play record holding progress, the no-tip choice and the evaluate flag. The
     * constructor loads or creates it, so it is non-null afterwards.
     */
    public CoursePlayBean playBean;

    /**
     * Handle of the latest download, used by httpCancel. It stays null until downLoad starts a
     * request.
     */
    private HttpHandler handler;

    public CourseBean course;
    public String courseId;
    /**
     * Action code taken from the Intent. learning turns "0" into "1", while a bulletin launch and
     * a successful completion report set it to "2".
     */
    public String actionType;
    public String fileUrl;
    public String filename;

    /**
     * True only when the course was already Learned at construction. checkLearnFinish then
     * finishes at once, with no report or dialog.
     */
    private boolean hasEvaluate = false;
    private IphoneWaitingDialog loadingDialog;
    /**
     * Downloads are written here first and then copied into courseFileRoot, which is the only
     * directory checkExsit looks in.
     */
    public String CacheRoot;
    public String courseFileRoot;

    /**
     * Guard that lets updateLearnStatus run its body at most once per instance. It is set before
     * any work, so a failed server call is not retried by this instance.
     */
    boolean hasLearnFinish = false;
    /**
     * Message for the warning dialog when the user leaves an unfinished course. It is empty unless
     * set elsewhere.
     */
    public String noLearnTip = "";
    /**
     * Text from the second element of returnObject after a successful completion report. It stays
     * null until then and is passed on unchanged by checkLearnFinish.
     */
    public String learnFinishScrollStr;
    Activity activity;

    public CoursePlayerImpl(Activity activity, Intent data) {
        super();
        this.activity = activity;
        CacheRoot = CourseService.get().getCacheRoot(activity);
        courseFileRoot = CourseService.get().getCourseFileRoot(activity);

        // Must come before queryCoursePlayBean, because receiveParams is what sets courseId.
        receiveParams(data);
        playBean = CourseService.get().queryCoursePlayBean(courseId);
        // With no stored record, a fresh one starts at progress 0 with both flags false. It is
        // saved at once, so later progress and no-tip saves work on a stored record.
        if (playBean == null) {
            SharedPreferencesUtil.getInstance(activity);
            playBean = new CoursePlayBean();
            playBean.setCourseId(courseId);
            playBean.setHasEvaluate(false);
            playBean.setLastPlayProgress(0);
            playBean.setLearnFinish(false);
            CourseService.get().savePlayStatus(playBean);
        }

        // checkLearnStatus returns Learned for a null course. A bulletin launch builds a Learned
        // course, so it also sets both flags here.
        CourseBean.LearningStatus status = checkLearnStatus();
        if(status == CourseBean.LearningStatus.Learned){
            hasEvaluate = true;
            hasLearnFinish = true;
        }
    }


    public boolean checkExsit(String filename) {
        // The root and the name are joined by plain concatenation, with no separator added.
        File file = new File(courseFileRoot + filename);
        return file.exists();
    }

    public void downLoad(String fileUrl, String fileName) {
        // The cache directory is created before the network and URL checks, so it exists even when
        // those checks return early.
        File root = new File(CacheRoot);
        if (!root.exists()) {
            root.mkdirs();
        }
        // An early return here or on an empty URL starts no request, so neither onDownloadSuccess
        // nor onDownloadFailed is called.
        if (!CheckNetworkUtil.checkNetWork(activity)) {
            Otherutil.showToast(activity, R.string.network_no, 800);
            return;
        }
        if (TextUtils.isEmpty(fileUrl)) {
            Toast.makeText(activity, "下载异常", Toast.LENGTH_SHORT).show();
            return;
        }
        File f = new File(CacheRoot + File.separator + fileName);
        // An existing copy is deleted so the download writes a new file.
        if (f.exists()) {
            // 文件存在则先删除
            f.delete();
        }
        HttpUtils http = new HttpUtils();
        // The handle is kept so httpCancel can stop this download.
        handler = http.download(fileUrl, f.toString(), true, false,
                new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        loading("正在下载课程，请稍候...");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            // The cast to double avoids integer division. Example: current 250 and
                            // total 1000 give 0.25 × 100 = 25, shown as "正在加载 25%".
                            int size = (int) ((double) current / total * 100);
                            loadingDialog.setMessage("正在加载 " + size + "%");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        dismissLoading();
                        // The file is copied from the cache into the course directory. Only a
                        // return value of 1 counts as success; any other value goes to
                        // onDownloadFailed.
                        int b = Otherutil.CopySdcardFile(CacheRoot
                                + fileName, courseFileRoot + fileName);
                        if (b == 1) {
                            onDownloadSuccess();
                        } else {
                            onDownloadFailed();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissLoading();
                        onDownloadFailed();
                    }
                }
        );
    }


    public void updateLearnStatus() {

        if (!hasLearnFinish) {
            hasLearnFinish = true;
            // Offline, both the global isNewrok flag and the per-course no-network flag are stored
            // as true. Online, isNewrok becomes false and the per-course flag is left as it is.
            // Both branches set isFirst.
            if (!CheckNetworkUtil.checkNetWork(activity.getApplicationContext())) {
                SharedPreferencesUtil.getInstance(activity).saveFirstPlay(
                        "isFirst", true);
                SharedPreferencesUtil.getInstance(activity).saveIsNewwork(
                        "isNewrok", true);
                SharedPreferencesUtil.getInstance(activity)
                        .saveCourseNoWorkLearn(courseId, true);

            } else {
                SharedPreferencesUtil.getInstance(activity).saveFirstPlay(
                        "isFirst", true);
                SharedPreferencesUtil.getInstance(activity).saveIsNewwork(
                        "isNewrok", false);
            }
            // Both flags are read back only for the log line below.
            boolean firstPlay = SharedPreferencesUtil.getInstance(activity)
                    .getFistPlay("isFirst");
            boolean learnedOffline = SharedPreferencesUtil.getInstance(activity)
                    .getsaveIsNewwork("isNewrok");
            Log.e("updateLearnStatus>>>>", "isFirst>...." + firstPlay + "isNewrok>....."
                    + learnedOffline);
            // The local record becomes Learned, with a timestamp, and the refresh event is posted
            // before the server call, whether or not the network is up.
            course.setLeanringScoreTime(System.currentTimeMillis());
            course.setLearningState(CourseBean.LearningStatus.Learned.key);
            CourseService.get().updateLearnStatus(course);
            EventBus.getDefault().post(
                    new SendResultHtmlEvent(courseId, "refreshStudied"));

            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
            params.addBodyParameter("courseId", courseId);
            params.addBodyParameter("actionType", CourseBean.LearningStatus.Learned.key + "");
            params.addBodyParameter("imei", JPushInterface.getRegistrationID(activity));
            http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_COURSE_TO_LEARNED,
                    params, new ConnectRequsetCallBack(activity, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Only a response whose "success" is true changes anything: actionType
                            // becomes "2" and the text at index 1 of returnObject is kept. A
                            // shorter array throws, which is reported to analytics and leaves the
                            // text null.
                            try {
                                JSONObject object = new JSONObject(responseInfo.result);
                                if (object != null && object.optBoolean("success", false)) {

                                    actionType = "2";
                                    JSONArray returnObj = object.getJSONArray("returnObject");
                                    learnFinishScrollStr = returnObj.getJSONObject(1).getString("returnText");
                                }
                            } catch (JSONException e) {
                                MobclickAgent.reportError(activity, e);
                            } catch (Exception e) {
                                MobclickAgent.reportError(activity, e);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            SharedPreferencesUtil.getInstance(activity).saveIsNewwork(
                                    "isNewrok", true);
                            SharedPreferencesUtil.getInstance(activity)
                                    .saveCourseNoWorkLearn(courseId, true);
                        }
                    }));
        }
    }

    public void checkLearnFinish() {
        // The order of the checks matters. A course already learned at start just finishes. A
        // course learned during this session reports, then finishes. Anything else gets the
        // warning dialog.
        if(hasEvaluate()) {
            activity.finish();
        }
        else if (course.getLearningState() == CourseBean.LearningStatus.Learned.key) {
            // 判断如果没有网络，那么直接finish，如果有网络，那么判断是多媒体activity还是WebviewActivity

            if (!CheckNetworkUtil.checkNetWork(activity.getApplicationContext())) {
                SharedPreferencesUtil.getInstance(activity).saveFirstPlay(
                        "isFirst", true);
                SharedPreferencesUtil.getInstance(activity).saveIsNewwork(
                        "isNewrok", true);
                activity.finish();
            } else {

                // Audio and video screens announce completion through a broadcast with action
                // "audio_and_vidio" carrying the text and the course id. Other activities return
                // RESULT_OK with returnText instead. Both paths then finish.
                if ((activity instanceof CourseAudioPlayerActivity) || (activity instanceof CourseVideoPlayerActivity)) {
                    Intent i = new Intent();
                    i.putExtra("audio_and_vidio_dialog", learnFinishScrollStr);
                    i.putExtra("audio_and_vidio_courseId", courseId);
                    i.setAction("audio_and_vidio");
                    activity.sendBroadcast(i);
                } else {
                    Intent data = new Intent();
                    data.putExtra("returnText", learnFinishScrollStr);
                    activity.setResult(Activity.RESULT_OK, data);
                }
                SharedPreferencesUtil.getInstance(activity).saveFirstPlay(
                        "isFirst", true);
                // A course whose report failed keeps the flag, so it is sent again later.
                if (!SharedPreferencesUtil.getInstance(activity).getCourseNoWorkLearn(courseId))
                    SharedPreferencesUtil.getInstance(activity).saveIsNewwork(
                            "isNewrok", false);
                activity.finish();
            }

        }
        else {
            showDialog(noLearnTip);
        }
    }

    /**
     * Kept in a field so the button listeners can dismiss it. Each showDialog call replaces it.
     */
    MaterialDialog dialog = null;

    protected void showDialog(String tip){
        try {
            // With no record, or after the user chose not to be reminded, the activity finishes
            // without any dialog.
            if(playBean == null || playBean.isNoTip()){
                activity.finish();
                return;
            }

            // "放弃" closes the screen, and "继续" only dismisses the dialog so playback stays. "不再提醒"
            // saves the no-tip choice and then closes.
            dialog = new MaterialDialog(activity).setTitle("")
                    .setMessage(tip)
                    .setNegativeButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    }).setPositiveButton("继续", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setOtherButton("不再提醒", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            playBean.setNoTip(true);
                            CourseService.get().savePlayNoTip(playBean);
                            activity.finish();
                        }
                    }).setTitle("提示")
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onDialogDismiss();

                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onDialogDismiss();
                        }
                    });
            dialog.show();
            onDialogShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveParams(Intent data) {
        // Called from the constructor before playBean exists, so it may use only the Intent and
        // the activity.
        courseId = data.getStringExtra("courseId");
        actionType = data.getStringExtra("actionType");
        boolean isNewBulletin = data.getBooleanExtra("news_bulletin", false);

        // A news bulletin launch builds its own CourseBean, marked Learned and Success, and takes
        // the file URL from "downLoadUrl". A missing URL shows a toast and returns, leaving
        // fileUrl and filename null.
        if (isNewBulletin) {
            CourseBean bean = new CourseBean();
            bean.setLearningState(CourseBean.LearningStatus.Learned.key);
            bean.setStatus(CourseBean.Status.Success.status);
            course = bean;

            actionType = "2";
            String url = data.getStringExtra("downLoadUrl");
            if (TextUtils.isEmpty(url)) {
                Otherutil.showToast(activity, "下载地址异常", 800);
                return;
            }
            fileUrl = url;

        } else {
            // Otherwise the course comes from the "course" extra, and its fileName serves as the
            // download URL.
            course = (CourseBean) data.getSerializableExtra("course");
            fileUrl = course.getFileName();
        }
        // filename is derived only when a URL exists, so it stays null otherwise.
        if (!TextUtils.isEmpty(fileUrl)) {
            filename = CourseBean.cropFileName(fileUrl);
        }
    }

    @Override
    public void learning() {
        // Only "0" changes, to "1". actionType must be non-null here, since equals is called on
        // it.
        if (actionType.equals("0")) {
            actionType = "1";
        }
        // A Learned course is never reported again. Offline, the local state becomes Learning at
        // once. Online, it changes only after the server returns success, and a failure leaves it
        // unchanged.
        if (course.getLearningState() != CourseBean.LearningStatus.Learned.key) {
            if (!CheckNetworkUtil.checkNetWork(activity.getApplicationContext())) {
                course.setLearningState(CourseBean.LearningStatus.Learning.key);
                CourseService.get().updateLearnStatus(course);

            } else {
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
                params.addBodyParameter("courseId", courseId);
                params.addBodyParameter("actionType", CourseBean.LearningStatus.Learning.key + "");
                params.addBodyParameter("imei", JPushInterface.getRegistrationID(activity));
                http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_COURSE_TO_LEARNED,
                        params, new ConnectRequsetCallBack(activity, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                System.out.println("学习状态已改成学习中，调用接口：" + responseInfo.result);
                                try {
                                    JSONObject object = new JSONObject(responseInfo.result);
                                    if (object != null && object.optBoolean("success", false)) {
                                        course.setLearningState(CourseBean.LearningStatus.Learning.key);
                                        CourseService.get().updateLearnStatus(course);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                            }
                        }));
            }
        }
    }

    @Override
    public boolean checkDownloading() {
        boolean isDownloading = false;
        // Only Downloading and Zip count as downloading; any other result of match gives false.
        CourseBean.Status status = CourseBean.Status.match(course.getStatus());
        if (course != null && (status == CourseBean.Status.Downloading
                || status == CourseBean.Status.Zip)) {
            isDownloading = true;
        }
        return isDownloading;
    }

    @Override
    public CourseBean.LearningStatus checkLearnStatus() {

        // A null course is treated as Learned.
        return course != null ?
                CourseBean.LearningStatus.get(course.getLearningState())
                : CourseBean.LearningStatus.Learned;
    }

    public void loading(String tip) {
        try {
            // A dialog that is showing is dismissed and reused. Otherwise a new one is created, so
            // a hidden earlier dialog is replaced.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            } else {
                loadingDialog = new IphoneWaitingDialog(activity);
            }
            // The back key calls onDownloadCancel. Returning false leaves the key unconsumed, so
            // the dialog's normal back handling still runs.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onDownloadCancel();
                    }
                    return false;
                }
            });
            loadingDialog.show(tip);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissLoading() {
        try {
            // Safe to call when nothing is showing; errors are only printed.
            if (loadingDialog != null && loadingDialog.isShowing()) {

                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void httpCancel() {
        // Only a download that has not reached SUCCESS is cancelled. With no download started,
        // nothing happens.
        if (handler != null && handler.getState() != HttpHandler.State.SUCCESS) {
            handler.cancel();
        }
    }

    /**
     * Called after the copy returns 1. Like the hooks below, it is empty here, so an override
     * decides the reaction.
     */
    public void onDownloadSuccess() {
    }

    /**
     * Called when the request fails or the copy returns anything but 1.
     */
    public void onDownloadFailed() {
    }

    /**
     * Called when back is pressed while the loading dialog has its key listener.
     */
    public void onDownloadCancel() {
    }

    /**
     * Called right after the warning dialog is shown.
     */
    public void onDialogShow() {
    }

    public void onDialogDismiss() {
    }


    @Override
    public void onDestoryActivity() {
    }

    public boolean hasEvaluate() {
        return hasEvaluate;
    }

    /**
     * Writes into the shared playBean and saves it, so getLastLearnProgress returns this value
     * afterwards.
     */
    public void saveLearnProgress(int progress){
        playBean.setLastPlayProgress(progress);
        CourseService.get().savePlayProgress(playBean);
    }

    /**
     * A freshly created record returns 0.
     */
    public int getLastLearnProgress(){
        return playBean.getLastPlayProgress();
    }
}
