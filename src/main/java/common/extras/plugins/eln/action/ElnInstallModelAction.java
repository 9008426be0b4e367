/*
 * Starts downloading a course file that H5 requests by course id. The six-argument exec stores the
 * Cordova objects and the id in fields. It then, on the UI thread, finds the course in the local
 * database or fetches its details remotely, before calling setDataToDownLoad. On wifi the download
 * begins at once; otherwise a popup is shown, and its buttons call back onDownloadNowClick,
 * onDownloadAddQueueClick or onDownloadCancelClick on this object. Those callbacks read the fields
 * set by exec, so exec must have run and found a course first. The four-argument exec does
 * nothing.
 */
package common.extras.plugins.eln.action;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.interfaces.ElnDownLoadListener;
import com.tellenia.eln.interfaces.ElnGetCourseListener;
import com.tellenia.eln.popupwindow.ElnNetWorkPopupWindow;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载课件
 * 
 */
public class ElnInstallModelAction implements ElnDownLoadListener {
	ExecutorService pool = Executors.newCachedThreadPool();
	private CordovaInterface cordova;
	private CallbackContext callbackContext;
	private CordovaPlugin plugin;
	private static final String TAG = ElnInstallModelAction.class.getSimpleName();

	private static final String AUTORESUME = "autoResume";
	private static final String AUTORENAME = "autoRename";
	/**
	 * Bundle keys read by the async task for the URL, file name and path.
	 */
	private static final String FILE_NAME = "file_name";
	private static final String FILE_PATH = "file_path";
	private static final String FILE_URL = "file_url";
	String courseId;
	ElnCourseBean course;
	ElnDBCourseUtil courseService; // 数据库操作类
	private static final int DOWNLOAD = 0x123;
	boolean isFristDown = true;
	
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext,
			CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
	}

	/**
	 * Entry point used for downloads; view anchors the popup on non-wifi networks, and
	 * netWorkPopupWindow receives this object as its download listener.
	 */
	public void exec(final JSONArray args,
			final CallbackContext callbackContext,
			final CordovaInterface cordova, final CordovaPlugin plugin,
			final View view, final ElnNetWorkPopupWindow netWorkPopupWindow) throws Exception {
		this.cordova = cordova;
		this.callbackContext = callbackContext;
		this.plugin = plugin;
		
		// A missing index 0 throws JSONException out of exec before any UI work is posted.
		courseId = args.getString(0);
		courseService = ElnDBCourseUtil.get(); 
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				StatService.onEvent(cordova.getActivity(), "clickDownload", "\u70b9\u51fb\u4e0b\u8f7d");
				// Without a network the user only sees a toast, and callbackContext gets no
				// result.
				if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
					ElnOtherutil.showToast(cordova.getActivity(), R.string.network_no, 800);
				} else {
					// Looks in the course table first, then in the search table, and asks the
					// server only when both miss.
					course = ElnDBCourseUtil.get().queryById(courseId);
					if(course == null) {
						course = ElnDBCourseUtil.get().queryByIdSearch(courseId);
					}
					if(course == null) {
						// Before continuing, the listener registers the course with ElnApplication
						// and stores its file name in preferences under the course id.
						ElnDBCourseUtil.get().getCourseDetails(courseId, cordova.getActivity(), new ElnGetCourseListener() {
							@Override
							public void getCourse(ElnCourseBean course) {
								ElnInstallModelAction.this.course = course;
								ElnApplication.setDownlaodCourseBean(courseId, ElnInstallModelAction.this.course);
								ElnSharePreferenceUtils.setPrefString(cordova.getActivity(), courseId, ElnInstallModelAction.this.course.getFileName());
								setDataToDownLoad(cordova, view, netWorkPopupWindow);
							}
						});
					} else {
						setDataToDownLoad(cordova, view, netWorkPopupWindow);
					}
					
				}
			}
		});
		
	}



	/**
	 * Chooses between an immediate download on wifi and asking the user through the popup on other
	 * networks; the non-wifi path needs a popup window.
	 */
	private void setDataToDownLoad(final CordovaInterface cordova, final View view, final ElnNetWorkPopupWindow netWorkPopupWindow) {
		if(netWorkPopupWindow != null){
			netWorkPopupWindow.setDownLoadListnear(this);
		}
		
		boolean iswifiConnect = ElnOtherutil.getNetWorkTypeisWifi(cordova.getActivity());
		if (iswifiConnect) {
			downLoadCourse();
		} else {
			netWorkPopupWindow.setDownloadLinearStart();
			netWorkPopupWindow.showViewCenter(view);
		}
	}
	
	/**
	 * 开始下载当前课程
	 */
	private void downLoadCourse() {
		// A null course ends here silently, with no toast and no callback.
		if (course != null) {
			Log.i(TAG, "installModel, downloadUrl = "+ course.getFileName());
			// The file name field holds the download URL; an empty value, or one containing a
			// space, is rejected with a toast instead of downloading.
			if (!TextUtils.isEmpty(course.getFileName())&& !course.getFileName().contains(" ")) {	//如果文件名是空即非法下载地址
				// 存储路径
				uploadFileAddCredit(ElnApplication.userBean.getUserId(), course.getCourseId());
				// Uses per-user folders under CACHE_FILE_PATH: for user id u1 the course folder is
				// CACHE_FILE_PATH + "u1/course/" and the cache folder is CACHE_FILE_PATH +
				// "u1/cache/". The credit report sent just before runs asynchronously and does not
				// hold up the download.
				String fileSaveDir = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/course/";
				String cachePath =  ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/cache/";
				// 下载的地址
				String downloadUrl = course.getFileName();
				// 保存的文件名
				String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
				LogUtil.d(TAG, "fileSaveDir = "+fileSaveDir);
				// The course-folder file is built only so its parent directory exists; the
				// download itself is written under the cache folder.
				File f = new File(fileSaveDir, fileName);
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				File cacheFile = new File(cachePath, fileName);
				if (!cacheFile.getParentFile().exists()) {
					cacheFile.getParentFile().mkdirs();
				}
				// H5 is told success as soon as the download is queued, before any data has
				// arrived.
				callbackContext.success();
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(cordova.getActivity(), "\u5df2\u6dfb\u52a0\u5230\u4e0b\u8f7d\u5217\u8868", 0).show();
				ElnDownLoadBean downLoadBean = new ElnDownLoadBean();
				downLoadBean.setCourseId(course.getCourseId());
				downLoadBean.setTitle(course.getTitle());
				downLoadBean.setFileSize(course.getFileSize());
				//封面的文件名
				downLoadBean.setImageURL(course.getImageURL());
				downLoadBean.setImageFileName(course.getImageFileName());
				// The bean carries the id, title, size and cover details so the download list can
				// show the course.
				ElnDownLoadCourse.getInstance().downLoadStart(downloadUrl,fileName, cacheFile.toString(), true, false,course.getFileSize(), downLoadBean);
			} else {
				ElnOtherutil.showToast(cordova.getActivity(), "\u975e\u6cd5\u4e0b\u8f7d\u5730\u5740", 800);
			}
		}
	}

	@Override
	public void onDownloadNowClick() {
		downLoadCourse();
	}

	/**
	 * Queues the course without starting it. The same folders and file name are prepared, but only
	 * a record is written to the database, with no credit report, toast or callback result. It
	 * reads course directly, so course must already be set.
	 */
	@Override
	public void onDownloadAddQueueClick() {
		// 存储路径
		String fileSaveDir = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/course/";
		String cachePath =  ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/cache/";
		// 下载的地址
		String downloadUrl = course.getFileName();
		// 保存的文件名
		String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		LogUtil.d(TAG, "fileSaveDir = "+fileSaveDir);
		File f = new File(fileSaveDir, fileName);
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		File cacheFile = new File(cachePath, fileName);
		if (!cacheFile.getParentFile().exists()) {
			cacheFile.getParentFile().mkdirs();
		}
		ElnDownLoadBean downLoadBean = new ElnDownLoadBean();
		downLoadBean.setCourseId(course.getCourseId());
		try {
			ElnDownLoadCourse.getInstance().getDownloadManager().setDataToDB(downloadUrl, fileName, cacheFile.toString(), true, false, course.getFileSize(), downLoadBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadCancelClick() {
		
	}
	
	/**
	 * 上报下载课程所得积分
	 */
	private void uploadFileAddCredit(String userId, String courseId) {
		// Each report uses a fresh HttpUtils; the GET URL carries user, course and imei, as in
		// UPLOAD_FILE_ADD_CREDIT + "?userId=u1&courseId=c9&imei=X".
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(20 * 1000);
		 
		String url = ElnUrl.UPLOAD_FILE_ADD_CREDIT + "?userId=" + userId + "&courseId=" + courseId+ "&" + "imei"+"="+ElnApplication.ANDROID_IMIE;
		
		http.send(HttpRequest.HttpMethod.GET, url, new ElnConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG, "onSuccess:  "+ responseInfo.result);
				try {
					// RecordRegisterTime runs before parsing, so it is recorded even when the body
					// is not valid JSON.
					ElnUpLoadLogUtil.getInstance().RecordRegisterTime(cordova.getActivity());
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					boolean flag = jsonObject.optBoolean("success");
					if(flag) {
						String returnObject = jsonObject.optString("returnObject");
						// returnObject holds the credit awarded, and a toast shows it unless it is
						// "0".
						if(!"0".equals(returnObject)) {
							ElnOtherutil.showToast(cordova.getActivity(), "\u4e0b\u8f7d\u8bfe\u7a0b\uff0c\u5956\u52b1"+returnObject+"\u4e2a\u79ef\u5206", 800);
						}
						LogUtil.d(TAG, "\u79ef\u5206\u4e0a\u4f20\u6210\u529f");
					} else {
						LogUtil.d(TAG, "\u79ef\u5206\u4e0a\u4f20\u5931\u8d25");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 404 and 502 show the network_upgrade toast; other failures are only logged.
				if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
					ElnOtherutil.showToast(cordova.getActivity(), R.string.network_upgrade, 800);
				} else {
					LogUtil.d(TAG, "\u79ef\u5206\u4e0a\u4f20\u5931\u8d25");
					LogUtil.d(TAG, "onFailure" + error.getExceptionCode()+ ":" + msg);
				}
			}
		}));
	}
	
	/**
	 * Starts a download in the background from a Bundle holding FILE_URL, FILE_NAME and FILE_PATH.
	 * It reads course for the id and size, so course must be set. A null params array yields false
	 * and a failure toast in onPostExecute.
	 */
	class async extends AsyncTask<Bundle, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(cordova.getActivity(), "\u5df2\u6dfb\u52a0\u5230\u4e0b\u8f7d\u5217\u8868", 0).show();
		}

		@Override
		protected Boolean doInBackground(Bundle... params) {
			boolean flag;
			if (params != null) {
				Bundle bundle = params[0];
				flag = true;
				ElnDownLoadBean downLoadBean = new ElnDownLoadBean();
				downLoadBean.setCourseId(course.getCourseId());
				ElnDownLoadCourse.getInstance().downLoadStart(bundle.getString(FILE_URL) , // 下载地址
						bundle.getString(FILE_NAME), bundle.getString(FILE_PATH), true, false, course.getFileSize(), downLoadBean);
			} else {
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(cordova.getActivity(), "\u6dfb\u52a0\u4e0b\u8f7d\u5217\u8868\u5931\u8d25", 0).show();
			}
		}
	}

}
