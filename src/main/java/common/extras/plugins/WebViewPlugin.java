/*
 * Turns JavaScript calls into native Android work: it either posts a page-refresh event on the
 * EventBus or starts a web view, error, PDF, audio or video activity. execute logs the call,
 * queues the work on the UI thread and returns at once. refress picks a branch by the action
 * string and reads the arguments from the JSON array by position. The callback gets success only
 * after refress returns without a JSONException.
 */
package common.extras.plugins;

import android.content.Intent;
import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.CourseAudioPlayerActivity;
import com.tellenia.eln.activity.CoursePdfPlayerActivity;
import com.tellenia.eln.activity.CourseVideoPlayerActivity;
import com.tellenia.eln.activity.DetailerrorActivity;
import com.tellenia.eln.activity.WebViewActivity;
import com.tellenia.eln.event.RefreshPageEvent;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WebViewPlugin extends CordovaPlugin {

    private static final String TAG = WebViewPlugin.class.getSimpleName();

    @Override
    public boolean execute(
            final String action, final JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        LogUtil.d(TAG,"execute()-->action:" + action + "  args:" + args);
        // Activities must be started from the UI thread, so the callback result comes later, after
        // execute has already returned.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    refress(action, args, callbackContext);
                    callbackContext.success();
                } catch (JSONException e) {
                    // A missing or non-string argument ends up here, so the JavaScript side gets
                    // no success callback for that call.
                    e.printStackTrace();
                }
            }
        });
        // This returns true for any action string, even one no branch handles, so Cordova never
        // reports an unknown action.
        return true;

    }

    /**
     * 如果是课程跳课程详情，其余跳错误页面
     * @param  pathURL
     * @throws JSONException
     */

    private void openwebviewController(String pathURL) throws JSONException {
        // A plain substring test: for example ".../course_details/#/42" opens WebViewActivity and
        // any other URL opens DetailerrorActivity. Both activities receive the URL under the extra
        // "pathURL".
        if (pathURL.contains("course_details/#")) {
            Intent intent = new Intent(cordova.getActivity(), WebViewActivity.class);
            intent.putExtra("pathURL", pathURL);
            cordova.getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(cordova.getActivity(), DetailerrorActivity.class);
            intent.putExtra("pathURL", pathURL);
            cordova.getActivity().startActivity(intent);
        }
    }

    private void refress(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Needs two string arguments, at index 0 and 1. Both go into one RefreshPageEvent on the
        // default EventBus, so any subscriber registered for that event type receives it.
        if("updatePage".equals(action)){
        	String updatepage=args.getString(0);
            String refreshPage = args.getString(1);
        	
        	RefreshPageEvent event = new RefreshPageEvent();
        	event.setUpdatepage(updatepage);
        	event.setRefreshPage(refreshPage);
        	EventBus.getDefault().post(event);
        }else if("openWebViewController".equals(action)){
            String pathURL=args.getString(0);
            // A null or empty URL opens nothing, but the callback still reports success.
            if (!TextUtils.isEmpty(pathURL)) {
                openwebviewController(pathURL);
            }

        } else if ("webDocPlayer".equals(action)) {
            // The three player branches share one shape: the flag news_bulletin is set to true and
            // args[0] is passed as downLoadUrl. They differ only in the activity class they start.
            Intent intent = new Intent();
            intent.putExtra("news_bulletin", true);
            String urlForLocalWin = args.getString(0);
            intent.putExtra("downLoadUrl",urlForLocalWin);
            intent.setClass(cordova.getActivity(), CoursePdfPlayerActivity.class);
            cordova.getActivity().startActivity(intent);
        } else if ("webAudioPlayer".equals(action)) {
            Intent intent = new Intent();
            intent.putExtra("news_bulletin", true);
            String urlForLocalWin = args.getString(0);
            intent.putExtra("downLoadUrl", urlForLocalWin);
            intent.setClass(cordova.getActivity(), CourseAudioPlayerActivity.class);
            cordova.getActivity().startActivity(intent);
        } else if ("webVideoPlayer".equals(action)) {
            Intent intent = new Intent();
            intent.putExtra("news_bulletin", true);
            String urlForLocalWin = args.getString(0);
            intent.putExtra("downLoadUrl",urlForLocalWin);
            intent.setClass(cordova.getActivity(), CourseVideoPlayerActivity.class);
            cordova.getActivity().startActivity(intent);
        }
    }

}
