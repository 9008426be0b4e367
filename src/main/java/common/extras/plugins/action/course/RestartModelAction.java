/*
 * Resumes paused, failed or not-yet-started course downloads for the web page. The working entry
 * is the exec that also takes a view and a NetWorkPopupWindow. It stores the arguments and
 * callback in fields because restartModel may run later from onDownloadContinueClick. Offline, it
 * only shows a toast. On Wi-Fi it resumes at once; on other networks it shows the popup and waits
 * for the user.
 */
package common.extras.plugins.action.course;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.interfaces.DownLoadContinueListener;
import com.tellenia.eln.popupwindow.NetWorkPopupWindow;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.Otherutil;

import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 文件名:RestartModelAction.java<br>
 * 功能描述:恢复下载<br>
 */
public class RestartModelAction implements DownLoadContinueListener{
	/**
	 * Log标签：RestartModelAction
	 */
	private static final String TAG = RestartModelAction.class.getSimpleName() ;
	private JSONArray args;
	private CallbackContext callbackContext;
	private Activity mContext;

	/**
	 * This four-argument form does nothing; callers use the six-argument exec below.
	 */
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext,
					 CordovaInterface cordova, CordovaPlugin webView)
			throws Exception {
	}

	public void exec(JSONArray args, CallbackContext callbackContext,
					 final CordovaInterface cordova, CordovaPlugin webView,
					 final View view,final NetWorkPopupWindow netWorkPopupWindow) throws Exception {
		this.args = args;
		this.callbackContext = callbackContext;
		mContext = cordova.getActivity();
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
					Otherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
				} else {
					if(netWorkPopupWindow != null) {
						// Registers this action so the popup's continue button can call back into
						// restartModel.
						netWorkPopupWindow.setDownLoadContinueListnear(RestartModelAction.this);
					}
					boolean iswifiConnect = Otherutil.getNetWorkTypeisWifi(cordova.getActivity());
					if(iswifiConnect) {
						restartModel();
					}else {
						netWorkPopupWindow.setDownloadLinearContinueView();
						netWorkPopupWindow.showViewCenter(view);
					}
				}
			}
		});
	}
	/**
	 * Reads args and callbackContext from the fields set by exec. An empty argument returns
	 * without any callback.
	 */
	private void restartModel(){
		LogUtil.d(TAG, "start:restartModel");
		try {
			String arg = args.getString(0);
			if (TextUtils.isEmpty(arg)) {
				return;
			}
			UpLoadLogService.getInstance().RecordRegisterTime(mContext);
			// "all" resumes every bean whose status is Pause, Failed or Normal; any other value is
			// treated as one course id.
			if (arg.equals("all")) {
				DownLoadBean bean;
				List<DownLoadBean> list = CourseService
						.get()
						.getDownStatusBean(
								CourseBean.Status.Pause.status,
								CourseBean.Status.Failed.status,
								CourseBean.Status.Normal.status);
				Iterator<DownLoadBean> it = list.iterator();
				while (it.hasNext()) {
					bean = it.next();
					LogUtil.v(TAG, "恢复下载时的状态："+bean.getStatus());
					LogUtil.d(TAG, "恢复所有课件下载");
					// The same call StopInstallModelAction uses to pause a download.
					DownLoadCourse.getInstance().stopOrCountiniuDownLoad(
							bean.getCourseId(), bean);
				}
			} else {
				DownLoadBean bean = CourseService.get()
						.queryDownLoadBeanById(arg);
				if (bean != null) {
					LogUtil.d(TAG, "停止课件下载" + bean.getCourseId());
					DownLoadCourse.getInstance().stopOrCountiniuDownLoad(arg,
							bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached also after a JSONException, so the page gets success even when the argument
		// could not be read.
		callbackContext.success();
		LogUtil.d(TAG, "stop:restartModel");
	}
	@Override
	public void onDownloadContinueClick() {
		restartModel();
		
	}
	/**
	 * Choosing later does nothing, so restartModel is not run.
	 */
	@Override
	public void onDownloadLaterClick() {
		
	}
}
