/*
 * Starts, pauses, resumes and removes course downloads through a shared DownloadManager, keeps
 * each course's DownLoadBean record up to date through CourseService, and broadcasts progress over
 * EventBus. getInstance lazily creates one shared instance, and setDownLoadManager must run before
 * the other methods, because they all dereference downloadManager. Starting or resuming a download
 * attaches a new DownloadRequestCallBack that carries the bean as its user tag. Each HTTP callback
 * funnels into refreshListItem, which reads the DownloadInfo's current state, saves the bean with
 * the matching status and posts SendDownLoadHtmlEvent and SendResultHtmlEvent messages. On success
 * the file is also copied into a per-user course folder.
 */
package com.tellenia.eln.breakdownld.xutilsdownload;

import android.content.Context;
import android.os.Handler;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean.Status;
import com.tellenia.eln.bean.DownLoadBean;
import com.tellenia.eln.event.SendDownLoadHtmlEvent;
import com.tellenia.eln.event.SendResultHtmlEvent;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownLoadCourse {
	
	private static final String TAG = DownLoadCourse.class.getSimpleName();
	/**
	 * Filled lazily by the synchronized getInstance; the constructor stays public, so code calling
	 * new gets a separate object that does not share this downloadManager.
	 */
	private static DownLoadCourse instance = null;
	private  DownloadManager downloadManager;
	
	public static synchronized DownLoadCourse getInstance() {
		if (instance == null) {
			instance = new DownLoadCourse();
		}
		return instance;
	}
	
	/**
	 * Shared by every callback and created by the first one constructed, so it posts to the looper
	 * of whichever thread builds that first callback.
	 */
	private Handler mHandler = null;
	
	public DownLoadCourse()  {
	}
	
	
	  
	public  void setDownLoadManager(Context mContext) {
		this.downloadManager = DownloadService.getDownloadManager(mContext);
	}
	
	/**
	 * @return the downLoadManager
	 */
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}


	/**
	 * The bean is saved as Pause before the manager gets the task, so the stored record exists
	 * before any callback fires. The opening event carries the given fileSize with zero progress.
	 * If a DbException is thrown, the stack trace is printed and no start event is posted.
	 */
	public void downLoadStart(String url,String fileName,String target,			
			boolean autoResume,
			boolean autoRename,int fileSize,DownLoadBean bean) {
		try {
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.setDownloadUrl(url);
			downloadInfo.setAutoRename(autoRename);
			downloadInfo.setAutoResume(autoResume);
			downloadInfo.setFileName(fileName);
			downloadInfo.setFileSavePath(target);
			downloadInfo.setCourseId(bean.getCourseId());
			bean.setProcess(downloadInfo.getProgress());
			bean.setStatus(Status.Pause.status);
			CourseService.get().saveDownBean(bean);
			downloadManager.addNewDownload(
				downloadInfo,
				new DownloadRequestCallBack(bean));
			EventBus.getDefault().post( new SendDownLoadHtmlEvent(bean.getCourseId(), "download",fileSize,0,0));
		} catch (DbException e) {
		 	e.printStackTrace();
		}
		
	}
	
	//删除下载
	public void removeDownLoad(String courseId ){
		// Downloads are keyed by course id, so an unknown id finds nothing and the call does
		// nothing.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(courseId);
		if (downloadInfo != null) {
			try {
				downloadManager.removeDownload(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		
	}
	
	//暂停或继续下载
	public void stopOrCountiniuDownLoad(String courseId,DownLoadBean bean ){
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(courseId);
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			// Active states (WAITING, STARTED, LOADING) are paused, and stopped ones (FAILURE,
			// CANCELLED) are resumed with a fresh callback. SUCCESS and any other state fall to
			// default and are left unchanged.
			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:
				try {
					LogUtil.v(TAG, "下载中变为暂停："+Status.Pause.status);
					bean.setStatus(Status.Pause.status);
					CourseService.get().saveDownBean(bean);
					downloadManager.stopDownload(downloadInfo);
					
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			case FAILURE:
			case CANCELLED:
				try {
					// 打开
					LogUtil.v(TAG, "暂停中变为下载："+Status.Downloading.status);
					bean.setStatus(Status.Downloading.status);
					CourseService.get().saveDownBean(bean);
					downloadManager.resumeDownload(downloadInfo,
							new DownloadRequestCallBack(bean));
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
	 * 监听类
	 *
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		/**
		 * Gates the delayed LOADING post. FAILURE, a real pause and SUCCESS clear it, and STARTED
		 * sets it again, so a progress post still queued after a stop is dropped when it runs.
		 */
		boolean active = true;

		public DownloadRequestCallBack(Object obj) {
			super(obj);
			if (mHandler == null) {
				mHandler = new Handler();
			}
		}

		/**
		 * userTag is the bean handed to the constructor. The live state and byte counts are
		 * re-read from the manager's DownloadInfo rather than taken from the callback arguments.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
		
			DownLoadBean bean = (DownLoadBean) userTag;
			
			DownloadInfo downloadInfo = DownLoadCourse.this.downloadManager.getDownloadInfo(bean.getCourseId());
			if(downloadInfo == null ){
				return;
			}
			
			downloadInfo.getFileLength();
			HttpHandler.State state = downloadInfo.getState();
			LogUtil.v(TAG, "执行到这里");
			// Each state saves the bean's progress with a mapped status: WAITING to Normal,
			// STARTED and LOADING to Downloading, FAILURE to Failed, an unfinished CANCELLED to
			// Pause, and SUCCESS to Success. The file length and progress are cast to int for
			// SendDownLoadHtmlEvent.
			switch (state) {
			case WAITING:
				LogUtil.v(TAG, "WAITING");
				bean.setProcess(downloadInfo.getProgress());
				bean.setStatus(Status.Normal.status);
				CourseService.get().saveDownBean(bean);
				
				EventBus.getDefault().post(
						new SendDownLoadHtmlEvent(downloadInfo.getCourseId(),
								"download", (int) downloadInfo.getFileLength(),
								(int) downloadInfo.getProgress(),0));	
				
				break;
			case STARTED:
				LogUtil.v(TAG, "STARTED");
				active = true;
				bean.setProcess(downloadInfo.getProgress());
				bean.setStatus(Status.Downloading.status);
				CourseService.get().saveDownBean(bean);
				
				EventBus.getDefault().post(
						new SendDownLoadHtmlEvent(downloadInfo.getCourseId(),
								"download", (int) downloadInfo.getFileLength(),
								(int) downloadInfo.getProgress(),Status.Downloading.status));
				SendResultHtmlEvent eventStrat = new SendResultHtmlEvent(downloadInfo.getCourseId(),
						"updateDownload");
				eventStrat.setFileSize(downloadInfo.getFileLength());
				eventStrat.setState(Status.Downloading.status);
				EventBus.getDefault().post(
						eventStrat);
				
				break;
			case LOADING:
				LogUtil.v(TAG, "LOADING");
			
				bean.setProcess(downloadInfo.getProgress());
				bean.setStatus(Status.Downloading.status);
				CourseService.get().saveDownBean(bean);
				// Every onLoading call queues its own post for three seconds later. The Runnable
				// reads downloadInfo when it runs, so the event reports the progress at that
				// moment, not at queue time.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!active) {
							return;
						}
						EventBus.getDefault().post(
								new SendDownLoadHtmlEvent(downloadInfo
										.getCourseId(), "download",
										(int) downloadInfo.getFileLength(),
										(int) downloadInfo.getProgress(),3));
					}

				}, 3000);			

				break;
			case FAILURE:
				LogUtil.v(TAG, "FAILURE");
				active = false;
				bean.setProcess(downloadInfo.getProgress());
				bean.setStatus(Status.Failed.status);
				CourseService.get().saveDownBean(bean);
				EventBus.getDefault().post(
						new SendDownLoadHtmlEvent(downloadInfo.getCourseId(),
								"download", (int) downloadInfo.getFileLength(),
								(int) downloadInfo.getProgress(), 2));
				SendResultHtmlEvent eventResultFailure = new SendResultHtmlEvent(downloadInfo.getCourseId(),
						"updateDownload");
				eventResultFailure.setState(Status.Failed.status);
				eventResultFailure.setFileSize(downloadInfo.getFileLength());
				EventBus.getDefault().post(
						eventResultFailure);
				break;
			case CANCELLED:
				LogUtil.v(TAG, "CANCELLED");
				// 这里判断是停止下载（CANCELLED），还是下载完成了（SUCCESS）
				if (downloadInfo.getFileLength() > 0 && downloadInfo.getProgress() == downloadInfo.getFileLength()) {

				} else {
					bean.setProcess(downloadInfo.getProgress());
					bean.setStatus(Status.Pause.status);
					active = false;
					CourseService.get().saveDownBean(bean);
					SendResultHtmlEvent eventResults = new SendResultHtmlEvent(downloadInfo.getCourseId(),
							"updateDownload");
					eventResults.setState(Status.Pause.status);
					eventResults.setFileSize(downloadInfo.getFileLength());
					EventBus.getDefault().post(
							eventResults);
					EventBus.getDefault()
							.post(new SendDownLoadHtmlEvent(downloadInfo
									.getCourseId(), "download", (int) downloadInfo
									.getFileLength(), (int) downloadInfo
									.getProgress(),Status.Pause.status));
				}
				break;
			case SUCCESS:
				LogUtil.v(TAG, "SUCCESS");
				String fileSaveDir = "";
				bean.setProcess(downloadInfo.getProgress());
				bean.setDownLoadStopTime(System.currentTimeMillis());
				bean.setStatus(Status.Success.status);
				active = false;
				CourseService.get().saveDownBean(bean);
				SendResultHtmlEvent eventResult = new SendResultHtmlEvent(downloadInfo.getCourseId(),
						"updateDownload");
				eventResult.setState(Status.Success.status);
				eventResult.setFileSize(downloadInfo.getFileLength());
				EventBus.getDefault().post(
						eventResult);
				
				// The target is CACHE_FILE_PATH plus the user id plus "/course/", which needs
				// ElnApplication.userBean to be set. Save path "x/a.zip" with user "7" copies to
				// CACHE_FILE_PATH + "7/course/a.zip".
				fileSaveDir = ElnUrl.CACHE_FILE_PATH
				+ ElnApplication.userBean.getUserId()
				+ "/course/";
			     Otherutil.CopySdcardFile(
						downloadInfo.getFileSavePath(),
						fileSaveDir + downloadInfo.getFileName());
			    // The DownloadOk event is queued 500 ms after the copy call returns. Its index is
			    // set to the course id, and it is posted without checking active.
			    mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SendDownLoadHtmlEvent event = new SendDownLoadHtmlEvent(downloadInfo
									.getCourseId(), "DownloadOk");
								event.setFileSize(downloadInfo
										.getFileLength());
								event.setIndex(downloadInfo
										.getCourseId());
								event.setState(Status.Success.status);
								EventBus.getDefault()
										.post(event);
					}
				}, 500);
				break;
			default:
				break;
			}
		}

		/**
		 * All five overrides ignore their arguments and delegate to refreshListItem, so the
		 * reported state always comes from the DownloadInfo held by the manager.
		 */
		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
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
	}
	
	
}
