package com.tellenia.eln.breakdownld.xutilsdownload;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnDownLoadBean;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the course downloads (one per course id), runs them with xUtils HttpUtils.download and
 * stores them in the "ElnDownload" database, so downloads left unfinished can be resumed after a
 * restart: a stored download comes back as CANCELLED, or SUCCESS when all of it had arrived.
 */
public class ElnDownloadManager {
	private static final String TAG = ElnDownloadManager.class.getSimpleName();
	/**
	 * Mirrors the table; the add methods keep at most one entry per course id.
	 */
	private final List<ElnDownloadInfo> downloadInfoList = new ArrayList<ElnDownloadInfo>();
	private final DbUtils db;

	ElnDownloadManager(Context appContext) {
		db = DbUtils.create(appContext, "ElnDownload", 1, null);
		try {
			// findAll can return null, which leaves the list empty.
			List<ElnDownloadInfo> stored = db.findAll(Selector.from(ElnDownloadInfo.class));
			if (stored != null) {
				for (ElnDownloadInfo info : stored) {
					// For example, fileLength 5000 and progress 5000 gives SUCCESS. A fileLength
					// of 0 (total never received) gives CANCELLED, whatever the progress.
					boolean done = info.getFileLength() > 0 && info.getProgress() >= info.getFileLength();
					info.setState(done ? HttpHandler.State.SUCCESS : HttpHandler.State.CANCELLED);
					downloadInfoList.add(info);
				}
			}
		} catch (Exception e) {
			// A failed read is logged, and the manager carries on with whatever was loaded.
			LogUtil.e(TAG, e);
		}
	}

	public synchronized ElnDownloadInfo getDownloadInfo(String courseId) {
		for (ElnDownloadInfo info : downloadInfoList) {
			// Entries with a null courseId never match; a null argument matches nothing.
			if (info.getCourseId() != null && info.getCourseId().equals(courseId)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Starts a download; an earlier download of the same course is stopped and replaced.
	 */
	public synchronized void addNewDownload(ElnDownloadInfo downloadInfo, RequestCallBack<File> callback)
			throws DbException {
		// The old download is removed before the new one is saved. Its delete goes by courseId, so
		// doing it afterwards would also delete the new row.
		ElnDownloadInfo old = getDownloadInfo(downloadInfo.getCourseId());
		if (old != null) {
			removeDownload(old);
		}
		downloadInfoList.add(downloadInfo);
		// Saved before the handler starts, so the row exists when the callbacks' updates look for
		// it.
		db.save(downloadInfo);
		startHandler(downloadInfo, callback);
	}

	/**
	 * "Add to queue": records the course as waiting (status Normal) without starting it. It is
	 * started later like a paused download (ElnDownLoadCourse.stopOrCountiniuDownLoad).
	 */
	public synchronized void setDataToDB(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, int fileSize, ElnDownLoadBean bean) throws DbException {
		ElnDownloadInfo downloadInfo = new ElnDownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setAutoRename(autoRename);
		// The queued size becomes the length; onLoading later replaces it with the server's total.
		downloadInfo.setFileLength(fileSize);
		downloadInfo.setCourseId(bean.getCourseId());
		// CANCELLED rather than WAITING, so isRunning is false and stopAllDownload leaves it
		// alone.
		downloadInfo.setState(HttpHandler.State.CANCELLED);
		ElnDownloadInfo old = getDownloadInfo(bean.getCourseId());
		if (old != null) {
			removeDownload(old);
		}
		downloadInfoList.add(downloadInfo);
		db.save(downloadInfo);
		bean.setFileSize(fileSize);
		bean.setProcess(0);
		// The DownLoadBean row gets the same size, progress 0 and status Normal (0).
		bean.setStatus(ElnCourseBean.Status.Normal.status);
		ElnDBCourseUtil.get().saveDownBean(bean);
	}

	public synchronized void resumeDownload(ElnDownloadInfo downloadInfo, RequestCallBack<File> callback)
			throws DbException {
		startHandler(downloadInfo, callback);
		// Stored after starting; only progress and the other columns are written, because state is
		// not a column.
		saveState(downloadInfo);
	}

	public synchronized void stopDownload(ElnDownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// The handler is cleared before cancel, so the resulting onCancelled finds no current
		// handler and isMine still accepts it.
		downloadInfo.setHandler(null);
		downloadInfo.setState(HttpHandler.State.CANCELLED);
		// Null when the download never started or was already stopped; then only the state
		// changes.
		if (handler != null) {
			handler.cancel();
		}
		saveState(downloadInfo);
	}

	public synchronized void removeDownload(ElnDownloadInfo downloadInfo) throws DbException {
		downloadInfoList.remove(downloadInfo);
		HttpHandler<File> handler = downloadInfo.getHandler();
		// Cleared before cancel, as in stopDownload.
		downloadInfo.setHandler(null);
		if (handler != null) {
			handler.cancel();
		}
		// Deletes every row with this courseId.
		db.delete(ElnDownloadInfo.class, WhereBuilder.b("courseId", "=", downloadInfo.getCourseId()));
	}

	public synchronized void stopAllDownload() throws DbException {
		for (ElnDownloadInfo info : new ArrayList<ElnDownloadInfo>(downloadInfoList)) {
			// Only WAITING, STARTED and LOADING downloads are stopped. Finished, failed and queued
			// (CANCELLED) ones are skipped.
			if (isRunning(info)) {
				stopDownload(info);
			}
		}
	}

	/**
	 * Writes the progress of every download to the database.
	 */
	public synchronized void backupDownloadInfoList() throws DbException {
		for (ElnDownloadInfo info : downloadInfoList) {
			// Covers every entry, including finished and failed ones; state itself is not stored.
			saveState(info);
		}
	}

	/**
	 * On login: downloads still marked as running are stopped and become paused (CANCELLED), in
	 * step with ElnDBCourseUtil.chageDwonStatus.
	 */
	public synchronized void setDownlodingToPasue() {
		try {
			stopAllDownload();
		} catch (DbException e) {
			LogUtil.e(TAG, e);
		}
	}

	private static boolean isRunning(ElnDownloadInfo info) {
		HttpHandler.State state = info.getState();
		return state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
				|| state == HttpHandler.State.LOADING;
	}

	private void startHandler(ElnDownloadInfo downloadInfo, RequestCallBack<File> callback) {
		// Set before download() because callbacks can arrive before it returns; isMine accepts
		// them while handler is still null.
		downloadInfo.setState(HttpHandler.State.WAITING);
		ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo, callback);
		HttpHandler<File> handler = new HttpUtils().download(downloadInfo.getDownloadUrl(),
				downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(), downloadInfo.isAutoRename(),
				managerCallBack);
		// From here on, isMine accepts only calls from this handler, apart from the cancel of a
		// stopped one.
		managerCallBack.handler = handler;
		downloadInfo.setHandler(handler);
	}

	private void saveState(ElnDownloadInfo downloadInfo) throws DbException {
		// Only updates rows matching the courseId; when no row matches, nothing is written and
		// nothing is inserted.
		db.update(downloadInfo, WhereBuilder.b("courseId", "=", downloadInfo.getCourseId()));
	}

	/**
	 * Keeps the info's state and progress up to date, stores it on each change of state, then
	 * passes the call on. Calls from a handler that was stopped or replaced are dropped, except the
	 * cancel of a stopped one.
	 */
	private class ManagerCallBack extends RequestCallBack<File> {
		private final ElnDownloadInfo downloadInfo;
		private final RequestCallBack<File> baseCallBack;
		/** Set once download() has returned; calls made before that are this handler's. */
		HttpHandler<File> handler;

		ManagerCallBack(ElnDownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		private boolean isMine(HttpHandler.State state) {
			HttpHandler<File> current = downloadInfo.getHandler();
			// Three cases are accepted: the handler is not yet known, it is still current, or it
			// was stopped (current cleared) and reports its cancel. For example, after stop and
			// resume, the old handler's late onLoading is dropped because a new handler is
			// current.
			return handler == null || current == handler || (state == HttpHandler.State.CANCELLED && current == null);
		}

		private boolean update(HttpHandler.State state) {
			synchronized (ElnDownloadManager.this) {
				if (!isMine(state)) {
					return false;
				}
				// On success, progress is set to the full length so a restart sees the download as
				// done. With a fileLength of 0 progress is left alone, so a restart gives
				// CANCELLED.
				if (state == HttpHandler.State.SUCCESS && downloadInfo.getFileLength() > 0) {
					downloadInfo.setProgress(downloadInfo.getFileLength());
				}
				downloadInfo.setState(state);
				// A database failure is only logged; the in-memory state has still changed and the
				// caller is still notified.
				try {
					saveState(downloadInfo);
				} catch (DbException e) {
					LogUtil.e(TAG, e);
				}
				return true;
			}
		}

		@Override
		public void onStart() {
			// The caller's callback runs only when the update was accepted, and it runs outside
			// the manager lock.
			if (update(HttpHandler.State.STARTED) && baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Progress is kept only in memory here. It reaches the database at the next change of
			// state or through backupDownloadInfoList.
			synchronized (ElnDownloadManager.this) {
				if (!isMine(HttpHandler.State.LOADING)) {
					return;
				}
				// The server's total replaces any queued fileSize.
				downloadInfo.setFileLength(total);
				downloadInfo.setProgress(current);
				downloadInfo.setState(HttpHandler.State.LOADING);
			}
			// Called outside the lock, so the caller's code does not hold up other manager calls.
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (update(HttpHandler.State.SUCCESS) && baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (update(HttpHandler.State.FAILURE) && baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			if (update(HttpHandler.State.CANCELLED) && baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
