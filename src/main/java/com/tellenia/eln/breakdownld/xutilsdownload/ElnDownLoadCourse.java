/*
 * Manages course downloads through one shared instance: it starts, pauses, resumes and removes
 * tasks in an ElnDownloadManager, keeps each course's ElnDownLoadBean status and progress in the
 * database, and posts EventBus events for the pages. setDownLoadManager has to run before the
 * other download methods, because the manager field stays null until then. Each start or resume
 * attaches a DownloadRequestCallBack that carries the bean as its tag. Every callback looks up the
 * manager's download info by course id and turns its HttpHandler state into a bean status, a
 * database save and events. One Handler is shared by all callbacks for their delayed posts.
 */
package com.tellenia.eln.breakdownld.xutilsdownload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.event.ElnSendDownLoadHtmlEvent;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 课程下载
 * 
 * 
 */
public class ElnDownLoadCourse {
	private static final String TAG = ElnDownLoadCourse.class.getSimpleName();
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still get one
	 * object.
	 */
	private static ElnDownLoadCourse instance = null;
	private ElnDownloadManager downloadManager;// 下载任务相关
	/**
	 * Created by the first callback's constructor, so it is tied to the Looper of the thread that
	 * first builds a callback, and that thread needs a Looper; all later delayed posts from every
	 * callback run there.
	 */
	private Handler mHandler = null;

	/**
	 * 单例对象
	 * 
	 * @return
	 */
	public static synchronized ElnDownLoadCourse getInstance() {
		if (instance == null) {
			instance = new ElnDownLoadCourse();
		}
		return instance;
	}

	/**
	 * Must be called before downLoadStart, removeDownLoad or stopOrCountiniuDownLoad, since they
	 * all use downloadManager directly.
	 */
	public void setDownLoadManager(Context mContext) {
		downloadManager = ElnDownloadService.getDownloadManager(mContext);
	}

	public ElnDownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * 开始下载课程
	 * 
	 * @param url
	 *            url
	 * @param fileName
	 *            文件名字
	 * @param target
	 *            存储路径
	 * @param autoResume
	 *            是否断线续传
	 * @param autoRename
	 *            是否重新命名
	 * @param fileSize
	 *            文件大小
	 * @param bean
	 * 
	 */
	public void downLoadStart(String url, String fileName, String target, boolean autoResume, boolean autoRename, int fileSize,
			ElnDownLoadBean bean) {

		// Only DbException is caught, and it comes from the bean save, so no task is added when
		// the save fails. The bean is saved as Pause with the progress of the freshly built info
		// before the task is handed to the manager, so the course has a stored record before any
		// callback fires.
		try {
			ElnDownloadInfo downloadInfo = new ElnDownloadInfo();
			downloadInfo.setDownloadUrl(url);
			downloadInfo.setAutoRename(autoRename);
			downloadInfo.setAutoResume(autoResume);
			downloadInfo.setFileName(fileName);
			downloadInfo.setFileSavePath(target);
			downloadInfo.setCourseId(bean.getCourseId());
			bean.setProcess(downloadInfo.getProgress());
			bean.setStatus(ElnCourseBean.Status.Pause.status);
			ElnDBCourseUtil.get().saveDownBean(bean);
			// The callback is tagged with the bean so that refreshListItem can read it back from
			// userTag. The loading-bar event that follows reports the caller's fileSize with zero
			// progress and zero state.
			downloadManager.addNewDownload(downloadInfo, new DownloadRequestCallBack(bean));

			// 通知fore有下载loading条显示
			EventBus.getDefault()
					.post(new ElnSendDownLoadHtmlEvent(bean.getCourseId(), "download", fileSize, 0, 0));

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除下载
	 * 
	 * @param courseId
	 */
	public void removeDownLoad(String courseId) {
		// The lookup is by course id; an id the manager doesn't know is silently ignored.
		ElnDownloadInfo downloadInfo = downloadManager.getDownloadInfo(courseId);
		if (downloadInfo != null) {
			try {
				downloadManager.removeDownload(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 暂停或继续下载
	 * 
	 * @param courseId
	 * @param bean
	 */
	public void stopOrCountiniuDownLoad(String courseId, ElnDownLoadBean bean) {
		// Toggles by the task's current state: WAITING, STARTED and LOADING become paused, while
		// FAILURE and CANCELLED resume with a new callback. SUCCESS and any other state reach the
		// default branch and change nothing. The bean status is saved before the manager call, so
		// a callback fired by that call can overwrite it.
		ElnDownloadInfo downloadInfo = downloadManager.getDownloadInfo(courseId);
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:// 转为暂停
				try {
					LogUtil.v(TAG, "下载中变为暂停：" + ElnCourseBean.Status.Pause.status);
					bean.setStatus(ElnCourseBean.Status.Pause.status);
					ElnDBCourseUtil.get().saveDownBean(bean);
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			case FAILURE:
			case CANCELLED:// 继续下载
				try {
					LogUtil.v(TAG, "暂停中变为下载：" + ElnCourseBean.Status.Downloading.status);
					bean.setStatus(ElnCourseBean.Status.Downloading.status);
					ElnDBCourseUtil.get().saveDownBean(bean);
					downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack(bean));
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 下载回调
	 * 
	 * 
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		/**
		 * Each callback has its own flag, and a resume builds a new callback. Runnables queued by
		 * an earlier callback therefore stay gated by that earlier callback's flag.
		 */
		boolean downloadActive = true;

		/**
		 * The tag is the ElnDownLoadBean passed by downLoadStart or stopOrCountiniuDownLoad; the
		 * superclass keeps it as userTag.
		 */
		public DownloadRequestCallBack(Object tag) {
			super(tag);
			if (mHandler == null) {
				mHandler = new Handler();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {// 实时进度
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}

		/**
		 * Every callback method funnels here and ignores its own arguments. The state and progress
		 * come from the manager's download info, so each call reports whatever the info holds at
		 * that moment.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}

			final ElnDownLoadBean bean = (ElnDownLoadBean) userTag;

			final ElnDownloadInfo downloadInfo = downloadManager.getDownloadInfo(bean.getCourseId());
			if (downloadInfo == null) {
				return;
			}

			downloadInfo.getFileLength();
			HttpHandler.State state = downloadInfo.getState();
			LogUtil.v(TAG, "执行到这里");

			switch (state) {
			case WAITING:
				LogUtil.v(TAG, "WAITING");
				bean.setProcess(downloadInfo.getProgress());
				// A waiting task is stored and reported as Normal, not as Downloading.
				bean.setStatus(ElnCourseBean.Status.Normal.status);
				ElnDBCourseUtil.get().saveDownBean(bean);
				EventBus.getDefault().post(
						new ElnSendDownLoadHtmlEvent(downloadInfo.getCourseId(), "download", (int) downloadInfo.getFileLength(),
								(int) downloadInfo.getProgress(), ElnCourseBean.Status.Normal.status));
				break;
			case STARTED:
				LogUtil.v(TAG, "STARTED");
				// Re-arms the flag, so LOADING posts queued after a start are delivered again.
				downloadActive = true;
				bean.setProcess(downloadInfo.getProgress());
				bean.setStatus(ElnCourseBean.Status.Downloading.status);
				ElnDBCourseUtil.get().saveDownBean(bean);
				EventBus.getDefault().post(
						new ElnSendDownLoadHtmlEvent(downloadInfo.getCourseId(), "download", (int) downloadInfo.getFileLength(),
								(int) downloadInfo.getProgress(), ElnCourseBean.Status.Downloading.status));

				// 通知列表(fore)有文件开始下载了
				ElnSendResultHtmlEvent eventStrat = new ElnSendResultHtmlEvent(downloadInfo.getCourseId(), "updateDownload");
				// Besides the progress event, the start is announced to the list page as an
				// updateDownload result with the file length.
				eventStrat.setFileSize(downloadInfo.getFileLength());
				eventStrat.setState(ElnCourseBean.Status.Downloading.status);
				EventBus.getDefault().post(eventStrat);
				break;
			case LOADING:
				LogUtil.v(TAG, "LOADING");
				bean.setProcess(downloadInfo.getProgress());
				bean.setStatus(ElnCourseBean.Status.Downloading.status);
				ElnDBCourseUtil.get().saveDownBean(bean);
				// LOADING fires for every progress tick, so each tick queues its own post three
				// seconds later; the downloadActive check drops the queued posts once a later callback has set
				// downloadActive to false for failure, pause or success.
				mHandler.postDelayed(new Runnable() {// 通知fore页面下载中
							@Override
							public void run() {
								if (downloadActive) {
									EventBus.getDefault().post(
											new ElnSendDownLoadHtmlEvent(downloadInfo.getCourseId(), "download",
													(int) downloadInfo.getFileLength(), (int) downloadInfo.getProgress(),
													ElnCourseBean.Status.Downloading.status));
								}
							}
						}, 3000);
				break;
			case FAILURE:
				LogUtil.v(TAG, "FAILURE");
				// Cleared before the save so that LOADING posts still queued from earlier ticks
				// are dropped after a failure.
				downloadActive = false;
				bean.setProcess(downloadInfo.getProgress());
				bean.setStatus(ElnCourseBean.Status.Failed.status);
				ElnDBCourseUtil.get().saveDownBean(bean);
				EventBus.getDefault().post(
						new ElnSendDownLoadHtmlEvent(downloadInfo.getCourseId(), "download", (int) downloadInfo.getFileLength(),
								(int) downloadInfo.getProgress(), ElnCourseBean.Status.Failed.status));

				// 发消息通知已下载fore，文件下载失败通知
				ElnSendResultHtmlEvent eventResultFailure = new ElnSendResultHtmlEvent(downloadInfo.getCourseId(),
						"updateDownload");
				// The list page gets a Failed updateDownload result as well as the progress event
				// carrying the Failed status.
				eventResultFailure.setState(ElnCourseBean.Status.Failed.status);
				eventResultFailure.setFileSize(downloadInfo.getFileLength());
				EventBus.getDefault().post(eventResultFailure);
				break;
			case CANCELLED:// 未下载完成时转为暂停
				LogUtil.v(TAG, "CANCELLED");
				// Only a cancel before the whole file has arrived counts as a pause, also one before
				// the file length is known; if progress equals a known file length, nothing is
				// saved or posted here and the SUCCESS callback reports the result.
				if (downloadInfo.getFileLength() <= 0 || downloadInfo.getProgress() != downloadInfo.getFileLength()) {
					// The stored progress keeps the partial amount, so a later resume has the
					// bean's last known position.
					bean.setProcess(downloadInfo.getProgress());
					bean.setStatus(ElnCourseBean.Status.Pause.status);
					downloadActive = false;
					ElnDBCourseUtil.get().saveDownBean(bean);

					// 发消息通知已下载fore，文件暂停通知
					ElnSendResultHtmlEvent eventResults = new ElnSendResultHtmlEvent(downloadInfo.getCourseId(),
							"updateDownload");
					eventResults.setState(ElnCourseBean.Status.Pause.status);
					eventResults.setFileSize(downloadInfo.getFileLength());
					EventBus.getDefault().post(eventResults);

					EventBus.getDefault().post(
							new ElnSendDownLoadHtmlEvent(downloadInfo.getCourseId(), "download", (int) downloadInfo.getFileLength(),
									(int) downloadInfo.getProgress(), ElnCourseBean.Status.Pause.status));
				}

				break;
			case SUCCESS:
				LogUtil.v(TAG, "SUCCESS");
				bean.setProcess(downloadInfo.getProgress());
				// The stop time is recorded only on success.
				bean.setDownLoadStopTime(System.currentTimeMillis());
				bean.setStatus(ElnCourseBean.Status.Success.status);
				downloadActive = false;
				ElnDBCourseUtil.get().saveDownBean(bean);

				// 发消息通知已下载fore，文件下载成功通知
				final ElnSendResultHtmlEvent eventResult = new ElnSendResultHtmlEvent(downloadInfo.getCourseId(),
						"updateDownload");
				eventResult.setState(ElnCourseBean.Status.Success.status);
				eventResult.setFileSize(downloadInfo.getFileLength());
				// The same event object is posted here and then posted again in both branches
				// below. For a name ending in .zip, the second post also carries the zip flag, the
				// file name and the save path.
				EventBus.getDefault().post(eventResult);

				if (!TextUtils.isEmpty(downloadInfo.getFileName()) && downloadInfo.getFileName().endsWith(".zip")) {
					eventResult.setCourseZip(true);
					eventResult.setFileName(downloadInfo.getFileName());
					eventResult.setFileSavePath(downloadInfo.getFileSavePath());
					EventBus.getDefault().post(eventResult);
				} else {
					EventBus.getDefault().post(eventResult);
					// Other files are copied into the user's course folder. For example, userId
					// "42" and file name "a.mp4" give CACHE_FILE_PATH + "42/course/a.mp4". This
					// needs ElnApplication.userBean to be set.
					String fileSaveDir = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/course/";
					ElnOtherutil.CopySdcardFile(downloadInfo.getFileSavePath(), fileSaveDir + downloadInfo.getFileName());
				}

				// After 500 ms a DownloadOk event follows, with the course id as its index and the
				// Success state. It runs on the shared Handler, after the success events posted
				// above.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final ElnSendDownLoadHtmlEvent event = new ElnSendDownLoadHtmlEvent(downloadInfo.getCourseId(),
								"DownloadOk");
						event.setFileSize(downloadInfo.getFileLength());
						event.setIndex(downloadInfo.getCourseId());
						event.setState(ElnCourseBean.Status.Success.status);
						EventBus.getDefault().post(event);

					}
				}, 500);
				break;
			default:
				break;
			}
		}
	}
}
