/*
 * Serves the H5 course page. `h5PlayPath` answers with the local index page path. `h5PlayCommit`
 * records a learning state through a player helper. `h5PlaySInitilize` logs a start–stop span
 * through the upload log utility. `h5Finish` checks completion on the existing helper. The `event`
 * field links these: a Learning commit creates it, a later Learned commit and `h5Finish` reuse it,
 * and `h5Finish` does nothing until some commit has created it.
 */
package common.extras.plugins.eln;

import android.content.Intent;
import android.text.TextUtils;

import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.event.impl.ElnCoursePlayerImpl;
import com.tellenia.eln.interfaces.ElnGetCourseListener;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * H5课程播放状态处理
 */
public class H5CoursePlayPlugin extends CordovaPlugin {
	private ElnCourseBean course;
	/**
	 * Replaced on every `execute` call, so it only ever holds the latest call's context.
	 */
	private CallbackContext callbackContext;
	/**
	 * Null until the first Learning or Learned commit; it is replaced by each Learning commit.
	 */
	private ElnCoursePlayerImpl event;
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		this.callbackContext=callbackContext;
		// `optString` yields "" instead of throwing when the id is missing, so the path then ends
		// in "/course/".
		String courseId=args.optString(0);
		if("h5PlayPath".equals(action)){			
			String fileSaveDir = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId()+"/course/"+courseId;
			// Succeeds with "" when no local index page is found.
			callbackContext.success(getH5Path(fileSaveDir));
		} else if ("h5PlayCommit".equals(action)){
			// `optInt` defaults to 0 when the state argument is absent.
			int state=args.optInt(1);
			getCourseDataToFrushState(courseId, state);
		} else if ("h5PlaySInitilize".equals(action)) {
			// Both bounds default to 0 when missing.
			long start=args.optLong(1);
			long stop=args.optLong(2);
			ElnUpLoadLogUtil.getInstance().setFileToPath(
					"2",
					courseId,
					start,
					stop);
		} else if ("h5Finish".equals(action) && event!=null) {
			event.checkLearnFinish(new ElnCoursePlayerImpl.OnFinishEvent() {
				@Override
				public void finishEvent() {
					callbackContext.success();
				}
			});
		}
		// True is returned for every action, including unknown ones, which get no callback.
		return true;
	}

	/**
	 * The lookup rules match `CoursePlayerPlugin.getH5Path`: dir/index.html first, else the first
	 * index.html inside a lone subdirectory, else "".
	 */
	private String getH5Path(String fileSaveDir) {
		String realH5IndexPathTemp="";// h5课程播放首页
		File h5Index = new File(fileSaveDir + File.separator + "index.html");
		if(h5Index.exists()){
			realH5IndexPathTemp = h5Index.toString();
			return realH5IndexPathTemp;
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
	 * Uses the same lookup order as the player plugin. When both local queries miss, the state is
	 * applied later from the listener rather than before this returns.
	 */
	private void getCourseDataToFrushState(final String courseId, final int courseState) {
		course=ElnDBCourseUtil.get().queryById(courseId);
		if(course==null){
			course=ElnDBCourseUtil.get().queryByIdSearch(courseId);
		}
		if(course==null){
			ElnDBCourseUtil.get().getCourseDetails(courseId, cordova.getActivity(),new ElnGetCourseListener() {
				@Override
				public void getCourse(ElnCourseBean courseBean) {
					course=courseBean;
					frushCourseLearnState(course, courseId, courseState);
				}
			});
		} else {
			frushCourseLearnState(course, courseId, courseState);
		}
	}
	
	protected void frushCourseLearnState(ElnCourseBean courseBean,String courseId,int courseState) {
		// A Learned commit uses the event from an earlier Learning commit; if there was none, one
		// is created here. Each Learning commit replaces the previous event.
		if(ElnCourseBean.LearningStatus.get(courseState)==ElnCourseBean.LearningStatus.Learned){
			if (event == null) {
				Intent intent = new Intent();
				intent.putExtra("courseId", courseId);
				intent.putExtra("actionType", String.valueOf(courseState));
				// Both callers set the `course` field to `courseBean` beforehand, so the field and
				// the parameter hold the same bean here.
				intent.putExtra("course", course);
				event = new ElnCoursePlayerImpl(cordova.getActivity(),intent);
			}
			event.updateLearnStatus();
		} else if (ElnCourseBean.LearningStatus.get(courseState) == ElnCourseBean.LearningStatus.Learning) {
			Intent intent = new Intent();
			intent.putExtra("courseId", courseId);
			intent.putExtra("actionType", String.valueOf(courseState));
			intent.putExtra("course", course);
			event = new ElnCoursePlayerImpl(cordova.getActivity(),intent);
			// Only the Learning path sets `noLearnTip`; a helper created by the Learned branch
			// leaves it unset.
			event.noLearnTip="您尚未学完课程，未学完将无法获得学分喔~";
			event.learning();
		}
	}
}
