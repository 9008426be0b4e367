/*
 * Pauses course downloads on request from the web page, either one by id or all at once. exec
 * checks connectivity on the UI thread and only shows a toast when offline. Otherwise
 * stopInstallModel records the register time and passes each matching download bean to
 * DownLoadCourse.stopOrCountiniuDownLoad.
 */
package common.extras.plugins.action.course;

import android.text.TextUtils;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.Otherutil;

import common.extras.plugins.IPluginAction;

import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 文件名:StopInstallModelAction.java<br>
 * 功能描述:停止下载<br>
 */
public class StopInstallModelAction implements IPluginAction {
	/**
	 * Log标签：StopInstallModelAction
	 */
	private static final String TAG = StopInstallModelAction.class.getSimpleName() ;

	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin webView) throws Exception {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
					Otherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
				} else {
					stopInstallModel(args,callbackContext,cordova);
				}
			}
		});
	}
	protected void stopInstallModel(JSONArray args,
			CallbackContext callbackContext, CordovaInterface cordova) {
		LogUtil.d(TAG, "start:stopInstallModel");
		try {
			String arg = args.getString(0);
			// An empty argument returns without calling the callback.
			if (TextUtils.isEmpty(arg)) {
				return;
			}
			UpLoadLogService.getInstance().RecordRegisterTime(cordova.getActivity());
			// "all" selects only beans with Downloading status; any other value is looked up as a
			// single course id.
			if(arg.equals("all")) {
				DownLoadBean bean;
				List<DownLoadBean> list = CourseService.get().getDownStatusBean(CourseBean.Status.Downloading.status);	
				Iterator<DownLoadBean> it = list.iterator();
				while(it.hasNext()){
					bean = it.next();
					LogUtil.v(TAG, "暂停下载时的状态："+bean.getStatus());
					LogUtil.d(TAG, "停止所有课件下载");
					DownLoadCourse.getInstance().stopOrCountiniuDownLoad(bean.getCourseId(), bean);
				}
			} else {
				DownLoadBean bean = CourseService.get().queryDownLoadBeanById(arg);
				// An unknown id is skipped silently and still ends in success.
				if(bean != null) {
					LogUtil.d(TAG, "停止课件下载"+bean.getCourseId());
					DownLoadCourse.getInstance().stopOrCountiniuDownLoad(arg, bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached after a JSONException, so success is sent even when the argument was
		// unreadable.
		callbackContext.success();
		LogUtil.d(TAG, "stop:stopInstallModel");
	}
}
