/*
 * Cordova plugin that takes calls from the page's JavaScript and, on the UI thread, picks one
 * branch by the action name. The branches post a page-refresh event on the default EventBus, open
 * a URL in an outside viewer or an in-app activity, or start a PDF, audio or video player activity
 * for a download URL. execute returns at once; the work and the callback's success run later on
 * the UI thread. An action name that matches no branch does nothing but is still answered with
 * success.
 */
package common.extras.plugins.eln;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.ElnCourseAudioPlayerActivity;
import com.tellenia.eln.activity.ElnCoursePdfPlayerActivity;
import com.tellenia.eln.activity.ElnCourseVideoPlayerActivity;
import com.tellenia.eln.activity.ElnDetailerrorActivity;
import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.event.ElnRefreshPageEvent;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/* 
 *	功能：插件类
 *	 
 */
public class WebViewPlugin extends CordovaPlugin {
	private static final String TAG = WebViewPlugin.class.getSimpleName();

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		LogUtil.d(TAG, "execute()-->action:" + action + "  args:" + args);
		// The dispatch is deferred to the UI thread because every branch starts an activity or
		// posts an event. execute has already returned true before refress runs.
		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					refress(action, args, callbackContext);
					// Success is reached only if refress did not throw. When an argument is
					// missing, the JSONException is printed and the page gets no result at all.
					callbackContext.success();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Returns true for every action name, so Cordova treats each call as handled, including
		// names that refress ignores.
		return true;
	}

	/**
	 * URLs containing "course_details/#" open in ElnWebViewActivity and all other URLs open in
	 * ElnDetailerrorActivity. Both receive the URL under the "pathURL" extra.
	 */
	private void openwebviewController(String string) throws JSONException {

		if (string.contains("course_details/#")) {
			Intent mIntent = new Intent(cordova.getActivity(), ElnWebViewActivity.class);
			mIntent.putExtra("pathURL", string);
			cordova.getActivity().startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(cordova.getActivity(), ElnDetailerrorActivity.class);
			mIntent.putExtra("pathURL", string);
			cordova.getActivity().startActivity(mIntent);
		}
	}

	private void refress(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if ("updatePage".equals(action)) {
			String isHideBack = args.getString(0);
			String isRefreshPage = args.getString(1);
			ElnRefreshPageEvent mEvent = new ElnRefreshPageEvent();
			mEvent.setUpdatepage(isHideBack);
			mEvent.setRefreshPage(isRefreshPage);
			EventBus.getDefault().post(mEvent);
		} else if ("openWebViewController".equals(action)) {
			//  是否调用外部浏览器
			String url = args.getString(0);
			int openMode = 1;
			try {
				openMode = args.getInt(1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty URL opens nothing, but the caller still reports success.
			if (!TextUtils.isEmpty(url)) {
				// Only mode 0 hands the URL to whatever app handles ACTION_VIEW. Any other number
				// uses the in-app path.
				if (openMode == 0) {
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					cordova.getActivity().startActivity(i);
				} else {
					openwebviewController(url);
				}

			}
		} else if ("webDocPlayer".equals(action)) {
			Intent playDocIntent = new Intent();
			// The three player branches set the same two extras and differ only in the target
			// activity.
			playDocIntent.putExtra("news_bulletin", true);
			playDocIntent.putExtra("downLoadUrl", args.getString(0));
			playDocIntent.setClass(cordova.getActivity(), ElnCoursePdfPlayerActivity.class);
			cordova.getActivity().startActivity(playDocIntent);
		} else if ("webAudioPlayer".equals(action)) {
			Intent playAudioIntent = new Intent();
			playAudioIntent.putExtra("news_bulletin", true);
			playAudioIntent.putExtra("downLoadUrl", args.getString(0));
			playAudioIntent.setClass(cordova.getActivity(), ElnCourseAudioPlayerActivity.class);
			cordova.getActivity().startActivity(playAudioIntent);
		} else if ("webVideoPlayer".equals(action)) {
			Intent playVideoIntent = new Intent();
			playVideoIntent.putExtra("news_bulletin", true);
			playVideoIntent.putExtra("downLoadUrl", args.getString(0));
			playVideoIntent.setClass(cordova.getActivity(), ElnCourseVideoPlayerActivity.class);
			cordova.getActivity().startActivity(playVideoIntent);
		}

	}

}
