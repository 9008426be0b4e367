/*
 * Replies with the size that Otherutil.getSize reports for the course file root directory from
 * CourseService, computed on the UI thread.
 */
package common.extras.plugins.action.course;

import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.Otherutil;

import common.extras.plugins.IPluginAction;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 获取已下载的课程文件占用的空间大小
 */
public class DownLoadedDiskSpaceAction implements IPluginAction {

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				String courseFileRool = CourseService.get().getCourseFileRoot(cordova.getActivity().getApplicationContext()); // 文件存放路径的根目录
				File file = new File(courseFileRool);
				// The size is sent as a decimal string via String.valueOf, not as a JSON number.
				callbackContext.success(String.valueOf(Otherutil.getSize(file)));
			}
		});
	}

}
