/*
 * Deletes the courses named by a Cordova call. exec splits the first argument on "&&" into course
 * ids and hands them to setRun. On the UI thread, setRun shows the shared progress dialog and asks
 * the course database helper to delete those ids. The helper's callback posts two EventBus events,
 * resolves the JavaScript callback and closes the dialog. The back-key listener lets the user
 * close that dialog early; closing it does not stop the delete. The inner AsyncTask is a second
 * path that shows its own waiting dialog and posts one update event per id.
 */
package common.extras.plugins.eln.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.event.ElnSendDownLoadHtmlEvent;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.tellenia.eln.widget.ElnIphoneWaitingDialog;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ElnRemoveInstallAction implements ElnIPluginAction{
    private static final String TAG = ElnRemoveInstallAction.class.getSimpleName();

    ElnIphoneWaitingDialog dialog;
    Activity mContext;
    ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Closes the shared static progress dialog on a back-key press, but not while the activity is
     * finishing. It returns false, so the key event is not consumed and the dialog's default back
     * handling still runs.
     */
    private DialogInterface.OnKeyListener        onKeyListener        = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!mContext.isFinishing()) {
                    if (ElnPromptManagerDialog.progressDialog != null && ElnPromptManagerDialog.progressDialog.isShowing()) {
                        ElnPromptManagerDialog.stopProgressDialog();
                    }
                }
            }
            LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
            return false;
        }
    };

    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin cordovaPlugin) throws Exception {
        mContext = cordova.getActivity();
        // Only index 0 is read. For example, "c1&&c2" becomes ["c1","c2"], and a string without
        // "&&" gives a one-element array. An empty args array makes getString throw JSONException,
        // which exec passes to its caller.
        final String id = args.getString(0);
        final String[] idsArray = id.split("&&");
        setRun(callbackContext, cordova, id, idsArray);
    }

    private void setRun(final CallbackContext callbackContext, final CordovaInterface cordova, final String id, final String[] idsArray) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setOnKeyListener on the next line reads the static progressDialog field, so it
                // must come after startProgressDialog.
                ElnPromptManagerDialog.startProgressDialog(cordova.getActivity(), "正在删除数据，请稍等");
                ElnPromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
                ElnDBCourseUtil.get().deleteCourse(idsArray, new ElnDBCourseUtil.Callback() {
                    @Override
                    public void onResult() {
                        // The steps run in order: the page is told downloads changed, then asked
                        // to refresh using the full unsplit id string, then the JavaScript call is
                        // resolved, and last the dialog is closed.
                        EventBus.getDefault().post(new ElnSendDownLoadHtmlEvent("DownloadOk"));
                        EventBus.getDefault().post(new ElnSendResultHtmlEvent(id, "refreshPage"));
                        callbackContext.success();
                        ElnPromptManagerDialog.stopProgressDialog();
                    }
                }, mContext);
            }
        });
    }

    /**
     * onPreExecute swaps any showing waiting dialog for a new one, doInBackground runs the delete,
     * and onPostExecute resolves the callback and dismisses the dialog. All dialog work is pushed
     * to the UI thread through cordova, so cordova must be set by the three-argument constructor.
     */
    class asyncDelete extends AsyncTask<String, Integer, String> {
        ElnIphoneWaitingDialog dialog;
        private String[] idsArray;
        private CallbackContext callbackContext;
        private CordovaInterface cordova;

        public asyncDelete() {
        }

        public asyncDelete(CordovaInterface cordova, String[] idsArray, CallbackContext callbackContext) {
            this.cordova = cordova;
            this.idsArray = idsArray;
            this.callbackContext = callbackContext;
        }

        @Override
        protected void onPreExecute() {
            // The old dialog is dismissed before a new one is created, so only one waiting dialog
            // from this task is shown at a time.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new ElnIphoneWaitingDialog(cordova.getActivity());
                    dialog.show("正在删除课程，请稍候...");
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // The callback posts one "updateDownload" event per id; for example, ids ["c1","c2"]
            // give two events. The null return value is ignored by onPostExecute.
            ElnDBCourseUtil.get().deleteCourse(idsArray, new ElnDBCourseUtil.Callback() {
                @Override
                public void onResult() {
                    String[] splitId = idsArray;
                    //把要改变的course的id发送到h5中改变
                    for (String s : splitId) {
                        ElnSendDownLoadHtmlEvent event = new ElnSendDownLoadHtmlEvent(s, "updateDownload");
                        EventBus.getDefault().post(event);
                    }
                }
            }, mContext);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callbackContext.success();
                    // The dismiss only happens if the dialog exists and is still showing, so a
                    // dialog that was already closed is left alone.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
