/*
 * Cordova plugin that opens a course in a player chosen by the action name: image viewer, PDF,
 * video or audio. It finds the course by the id in the first argument, trying queryById and then
 * queryByIdSearch, and shows a toast and stops if there is no course or no file name. Otherwise it
 * passes the file, the id, the second argument as actionType, and the course to the player.
 * Players start for result with request code 1010, and a successful return with text shows a
 * dialog whose rating button posts a SendResultHtmlEvent for that course id.
 */
package common.extras.plugins;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.CourseAudioPlayerActivity;
import com.tellenia.eln.activity.CourseImageViewPagerActivity;
import com.tellenia.eln.activity.CoursePdfPlayerActivity;
import com.tellenia.eln.activity.CourseVideoPlayerActivity;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.event.SendLearningStateEvent;
import com.tellenia.eln.event.SendResultHtmlEvent;
import com.tellenia.eln.event.impl.CoursePlayerImpl;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.widget.MaterialDialog;
import com.tellenia.eln.widget.NetReceiver;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CoursePlayerPlugin extends CordovaPlugin {
	// 标签
	private final String TAG = CoursePlayerPlugin.class.getSimpleName();
	/**
	 * Set on each playCourse call and read later by the dialog's rating button, so it holds the
	 * most recently requested course.
	 */
	private String courseId;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		try {
			playCourse(action, args, callbackContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors, including a missing argument, are only printed; this plugin never answers the
		// callback.
		return true;
	}

	private void playCourse(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Activity activity = cordova.getActivity();
		courseId = args.getString(0);
		CourseBean course = CourseService.get().queryById(courseId);
		if (course == null) {
			course = CourseService.get().queryByIdSearch(courseId);
		}
		if (course == null) {
			// Cordova runs execute off the UI thread, so toasts are posted to the UI thread.
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(cordova.getActivity(), "没有相关的课程", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		String fileUrl = course.getFileName();
		if (TextUtils.isEmpty(fileUrl)) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(cordova.getActivity(), "没有找到课程播放文件", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("fileUrl", fileUrl);
		intent.putExtra("courseId", args.getString(0));
		intent.putExtra("actionType", args.getString(1));
		intent.putExtra("course", course);
		// These checks are separate ifs rather than else-if; the names differ, so at most one
		// matches, and an unmatched action starts nothing.
		if ("photoPlayer".equals(action)) {// 图片播放
			LogUtil.i(TAG, "图片播放");
			intent.putExtra("uris", new String[] { fileUrl });
			intent.setClass(cordova.getActivity(), CourseImageViewPagerActivity.class);
			cordova.startActivityForResult(this, intent, 1010);
		}
		if ("pdfPlayer".equals(action)) {// pdf播放
			LogUtil.i(TAG, "pdf播放");
			intent.setClass(activity, CoursePdfPlayerActivity.class);
			cordova.startActivityForResult(this, intent, 1010);
		}
		if ("videoPlayer".equals(action)) {// 视频播放
			LogUtil.i(TAG, "视频播放");
			intent.setClass(activity, CourseVideoPlayerActivity.class);
			CoursePlayerImpl event = new CoursePlayerImpl(cordova.getActivity(), intent);
			// Video is blocked only when the local file is missing and the network is unavailable;
			// otherwise the player starts.
			if (!event.checkExsit(event.filename) && !NetReceiver.isNetworkAvailable(activity)) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Otherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
					}
				});
			}else{
				cordova.startActivityForResult(this, intent, 1010);
			}
		}
		if ("audioPlayer".equals(action)) {// 音频播放
			LogUtil.i(TAG, "音频播放");
			intent.setClass(activity, CourseAudioPlayerActivity.class);
			CoursePlayerImpl event = new CoursePlayerImpl(cordova.getActivity(), intent);
			if (!event.checkExsit(event.filename) && !NetReceiver.isNetworkAvailable(activity)) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Otherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
					}
				});
			}else{
				cordova.startActivityForResult(this, intent, 1010);
			}
		}

	}

	/**
	 * 播放页面返回后弹出学习结果对话框
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled returns and other request codes show nothing.
		if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
			String returnText = intent.getStringExtra("returnText");
			showDialog(returnText);
		}
	}
	/**
	 * 学员更改学习状态
	 * @param event
	 */
	public void SendLearningState(final SendLearningStateEvent event){
		// Shows the same result dialog as a returning player, posted to the UI thread because the
		// dialog is built there.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 学习结束，弹出对话框
				showDialog(event.getReturnText());
			}
		});
	}

	/**
	 * 弹对话框
	 * 
	 * @param returnText
	 */
	private void showDialog(String returnText) {
		Activity activity = cordova.getActivity();
		final MaterialDialog dialog = new MaterialDialog(activity);
		dialog.setTitle("");
		// An empty or null text shows no dialog at all.
		if (!TextUtils.isEmpty(returnText)) {
			dialog.setMessage(returnText);
			dialog.setNegativeButton("确定", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("我要评价", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new SendResultHtmlEvent(courseId,"AssessView"));
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

}
