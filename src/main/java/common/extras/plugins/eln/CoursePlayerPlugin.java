/*
 * Opens a course in a native player chosen by the action name, taking the course id from the first
 * argument. The course is looked up in the local database by id, then by search. If neither finds
 * it, the details are fetched and preparation continues only in the listener. The `course` and
 * `courseId` fields carry the looked-up course from `playCourse` to `coursePlayPrepare`, the H5
 * path and the assess event. Every player is started with request code 1010. When it returns
 * `RESULT_OK`, its `returnText` extra is shown in a dialog.
 */
package common.extras.plugins.eln;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.ElnCourseAudioPlayerActivity;
import com.tellenia.eln.activity.ElnCourseH5PlayerActivity;
import com.tellenia.eln.activity.ElnCourseImageViewPagerActivity;
import com.tellenia.eln.activity.ElnCoursePdfPlayerActivity;
import com.tellenia.eln.activity.ElnCourseVideoPlayerActivity;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.event.ElnSendLearningStateEvent;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.event.impl.ElnCoursePlayerImpl;
import com.tellenia.eln.interfaces.ElnGetCourseListener;
import com.tellenia.eln.receiver.ElnNetReceiver;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.tellenia.eln.widget.ElnMaterialDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CoursePlayerPlugin extends CordovaPlugin{
	private final String TAG=CoursePlayerPlugin.class.getSimpleName();
	/**
	 * Overwritten on every call by the lookup or the listener, and read by `coursePlayPrepare`,
	 * which expects it to be non-null.
	 */
	private ElnCourseBean course;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Any exception, including a `JSONException` when `args` has no index 0, is printed and
		// swallowed. True is returned for every action name, and `callbackContext` is never
		// answered.
		try {
			playCourse(action, args, callbackContext);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void playCourse(final String action, final JSONArray args, final CallbackContext callbackContext)throws JSONException {
		// Captured before the possibly asynchronous lookup so that the listener launches from the
		// same activity.
		final Activity activity=cordova.getActivity();
		// Kept in a field because the `h5Player` branch and the "我要评价" button read it after this
		// method returns.
		courseId=args.getString(0);
		course=ElnDBCourseUtil.get().queryById(courseId);
		if(course==null){
			course=ElnDBCourseUtil.get().queryByIdSearch(courseId);
		}
		// Only when both local lookups return null is `getCourseDetails` asked; playback then
		// starts, if at all, from `getCourse`, where a `JSONException` is only printed.
		if(course==null){
			ElnDBCourseUtil.get().getCourseDetails(courseId, cordova.getActivity(),new ElnGetCourseListener() {
				@Override
				public void getCourse(ElnCourseBean courseBean) {
					course=courseBean;
					try {
						coursePlayPrepare(action, args,activity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			coursePlayPrepare(action, args, activity);
		}
	}

	private void coursePlayPrepare(final String action, final JSONArray args,Activity activity)throws JSONException {
		// With no file name, nothing is launched and only a toast is posted to the UI thread; this
		// method can also run from the lookup listener.
		String fileUrl = course.getFileName();
		if (TextUtils.isEmpty(fileUrl)) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(cordova.getActivity(), "没有找到课程播放文件",Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// These extras are shared by every player; `args.getString(1)` throws when the second
		// argument is missing, which ends in `execute`'s catch.
		Intent intent = new Intent();
		intent.putExtra("fileUrl", fileUrl);
		intent.putExtra("courseId", args.getString(0));
		intent.putExtra("actionType", args.getString(1));
		intent.putExtra("course", course);
		// 播放图片
		if ("photoPlayer".equals(action)) {
			LogUtil.i(TAG, "图片播放");
			intent.putExtra("uris", fileUrl);
			intent.setClass(cordova.getActivity(), ElnCourseImageViewPagerActivity.class);
			// 1010 is the request code that `onActivityResult` checks.
			cordova.startActivityForResult(this, intent, 1010);				
		}
		if ("pdfPlayer".equals(action)) {
			//pdf播放
			LogUtil.i(TAG, "pdf播放");
			intent.setClass(activity, ElnCoursePdfPlayerActivity.class);
			cordova.startActivityForResult(this, intent, 1010);
		}
		if ("videoPlayer".equals(action)) {
			// 视频播放
			LogUtil.i(TAG, "视频播放");
			intent.setClass(activity, ElnCourseVideoPlayerActivity.class);
			// The helper is built from the intent only to test whether `event.filename` exists
			// locally. Playback is refused only when that file is absent and there is no network,
			// so either one is enough.
			ElnCoursePlayerImpl event=new ElnCoursePlayerImpl(cordova.getActivity(), intent);
			// 本地无文件且无网络时提示
			if(!event.checkExsit(event.filename) && !ElnNetReceiver.isNetworkAvailable(activity)){
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no,800);
					}
				});
				return;
			}
			cordova.startActivityForResult(this, intent, 1010);
		}
		if("audioPlayer".equals(action)){
			// 音频播放
			LogUtil.i(TAG, "音频播放");
			intent.setClass(activity, ElnCourseAudioPlayerActivity.class);
			ElnCoursePlayerImpl event=new ElnCoursePlayerImpl(cordova.getActivity(), intent);
			// 本地无文件且无网络时提示
			if(!event.checkExsit(event.filename) && !ElnNetReceiver.isNetworkAvailable(activity)){
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no,800);
					}
				});
				return;
			}
			cordova.startActivityForResult(this, intent, 1010);
		}
		if( "h5Player".equals(action)){
			// For example, with course id "42" this resolves to `CACHE_FILE_PATH`, the user id,
			// then "/course/42".
			String fileSaveDir = ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId()+"/course/"+courseId;
			String path=getH5Path(fileSaveDir);
			intent.putExtra("showtitle", true);
			intent.putExtra("isH5Course", true);
			// With no local index page, the player gets `pathURL` from the third argument (which
			// must then exist); otherwise it gets the local page as `subStringUrl`.
			if(TextUtils.isEmpty(path)){
				intent.putExtra("pathURL",  args.getString(2));
			}else{
				intent.putExtra("subStringUrl",path);
			}
			intent.setClass(activity,ElnCourseH5PlayerActivity.class);
			cordova.startActivityForResult(this, intent, 1010);
		}
	}
	
	/**
	 * Returns "" when no page is found. It first tries dir/index.html. Failing that, if the
	 * directory holds exactly one entry and that entry is a directory, the first child path ending
	 * in index.html in `listFiles` order wins. For example, dir/pkg/index.html is found, but a
	 * second entry beside pkg yields "".
	 */
	private String getH5Path(String fileSaveDir) {
		String realH5IndexPathTemp="";// h5课程播放首页
		File h5Index = new File(fileSaveDir + File.separator + "index.html");
		if(h5Index.exists()){
			realH5IndexPathTemp = h5Index.toString();
		} else {
			File fileDirectory = new File(fileSaveDir);
			if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {
				File files[] = fileDirectory.listFiles();
				if (files != null && files.length == 1 && files[0].exists() && files[0].isDirectory()) {
					for (File item : files[0].listFiles()) {
						String name = item.toString();
						if (!TextUtils.isEmpty(name) && name.endsWith("index.html")) {
							realH5IndexPathTemp = name;
							break;
						}
					}
				}
			}
		}
		return realH5IndexPathTemp;
	}
	
	/**
	 * Shows nothing when the text is null or empty. Both buttons dismiss the dialog, and the
	 * positive one also posts an assess-view result event for the current `courseId` on the
	 * default EventBus.
	 */
	private void showDialog(String returnText){
		final Activity activity=cordova.getActivity();
		final ElnMaterialDialog dialog=new ElnMaterialDialog(activity);	
		dialog.setTitle("");
		if (!TextUtils.isEmpty(returnText)) {
			dialog.setMessage(returnText);					
			dialog.setNegativeButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("我要评价", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new ElnSendResultHtmlEvent(courseId, "AssessView"));
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a player launched here with 1010 triggers the dialog.
		if(requestCode==1010 && resultCode==Activity.RESULT_OK){
			// The player is expected to put its message in `returnText`; an absent extra gives
			// null, and no dialog appears.
			String returnText=intent.getStringExtra("returnText");
			showDialog(returnText);
		}
	}
	
	/**
	 * Holds the most recently requested course id, so a dialog opened later refers to that course.
	 */
	private String courseId;
	// 课程播放状态接受
	public void SendLearningState(final ElnSendLearningStateEvent event){
		// The dialog is built and shown on the UI thread, with the event's return text.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(event.getReturnText());
			}
		});
		
	}
}
