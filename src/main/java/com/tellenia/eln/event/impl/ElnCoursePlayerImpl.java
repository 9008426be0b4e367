/*
 * Drives one course's playback session for an Activity. The constructor reads the launching
 * Intent, loads or creates the saved play record, and marks the session as finished when the
 * course is already Learned. Course files are downloaded into a cache directory and then copied to
 * the course directory that checkExsit inspects. Learning state moves from learning to learned in
 * the local database and through POST requests, and SharedPreferences flags record reports made
 * offline or that failed. checkLearnFinish decides how the page closes, and empty hook methods let
 * subclasses react to downloads and to the exit prompt.
 */
package com.tellenia.eln.event.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.SharedPreferencesUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.ElnCourseAudioPlayerActivity;
import com.tellenia.eln.activity.ElnCourseVideoPlayerActivity;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.bean.ElnCourseBean.LearningStatus;
import com.tellenia.eln.bean.ElnCourseBean.Status;
import com.tellenia.eln.bean.ElnCoursePlayBean;
import com.tellenia.eln.event.ElnICoursePlayerEvent;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.tellenia.eln.widget.ElnIphoneWaitingDialog;
import com.tellenia.eln.widget.ElnMaterialDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElnCoursePlayerImpl implements ElnICoursePlayerEvent {
	Activity activity;
	/**
	 * Staging directory for downloads; files land here before being copied into courseFileRoot.
	 */
	public String CacheRoot;
	/**
	 * Directory of ready course files; checkExsit and the copy step join it to a file name by
	 * plain concatenation.
	 */
	public String courseFileRoot;
	public String fileUrl;
	public String filename;
	public String courseId;
	public String actionType;
	public ElnCourseBean course;
	/**
	 * Handle of the current download, kept so httpCancel can stop it.
	 */
	private HttpHandler handler;
	private ElnIphoneWaitingDialog loadingDialog;
	/**
	 * Set only in the constructor when the course is already Learned; checkLearnFinish then closes
	 * the page without any prompt or report.
	 */
	private boolean hasEvaluate=false;
	public ElnCoursePlayBean playBean;
	/**
	 * Guards updateLearnStatus so its local update and server report run at most once per
	 * instance; it starts true for a course that is already Learned.
	 */
	boolean hasLearnFinish=false;
	/**
	 * Message shown in the exit prompt when the course is not yet learned; it stays empty unless a
	 * caller assigns it.
	 */
	public String noLearnTip = "";
	/**
	 * Text read from element 1 of returnObject in the reply to the learned report, and handed back
	 * to the caller when the page closes.
	 */
	public String learnFinishScrollStr;
	/**
	 * Exit prompt, kept in a field so its button listeners can dismiss it.
	 */
	ElnMaterialDialog dialog = null;
	/**
	 * Order matters here: receiveParams must set courseId and course before the play record is
	 * looked up by courseId and the status is checked. When no record is saved, a fresh one is
	 * stored at once with progress 0, not evaluated and not finished.
	 */
	public ElnCoursePlayerImpl(Activity act, Intent params) {
		activity = act;
		CacheRoot = ElnDBCourseUtil.get().getCacheRoot(activity);
		courseFileRoot = ElnDBCourseUtil.get().getCourseFileRoot(activity);
		receiveParams(params);
		playBean = ElnDBCourseUtil.get().queryCoursePlayBean(courseId);
		if (playBean == null) {
			SharedPreferencesUtil.getInstance(activity);
			playBean = new ElnCoursePlayBean();
			playBean.setCourseId(courseId);
			playBean.setHasEvaluate(false);
			playBean.setLastPlayProgress(0);
			playBean.setLearnFinish(false);
			ElnDBCourseUtil.get().savePlayStatus(playBean);
		}
		ElnCourseBean.LearningStatus status = checkLearnStatus();
		if (status==ElnCourseBean.LearningStatus.Learned) {
			hasEvaluate = true;
			hasLearnFinish=true;
		}
	}

	@Override
	public boolean checkExsit(String filename) {
		// Looks only in courseFileRoot and not in the cache, so a file counts as present only
		// after the copy that follows a download has succeeded.
		File file = new File(courseFileRoot + filename);
		return file.exists();
	}

	@Override
	public void downLoad(final String fileUrl, final String fileName) {
		// Creates the cache directory before any download targets it.
		File root = new File(CacheRoot);
		if (!root.exists())
			root.mkdirs();
		if (!ElnCheckNetworkUtil.checkNetWork(activity)) {
			ElnOtherutil.showToast(activity, R.string.network_no, 800);
		} else if (!TextUtils.isEmpty(fileUrl)) {
			// Any earlier copy of the file is deleted so the download writes a fresh one.
			File f = new File(CacheRoot + File.separator + fileName);
			if (f.exists())
				f.delete();

			HttpUtils http = new HttpUtils();
			handler = http.download(fileUrl, f.toString(), true, false, new RequestCallBack<File>() {
				@Override
				public void onStart() {
					loading("正在下载课程，请稍候...");
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						// Converts to a whole percent through double division. For example, 512 of
						// 2048 bytes gives 25 and the message 正在加载 25%. A total of 0 yields NaN or
						// infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
						int p = (int) ((double) current / total * 100);
						loadingDialog.setMessage("正在加载 " + p + "%");
					}
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					dismissLoading();
					// Copies the downloaded file from the cache into courseFileRoot; only a return
					// of 1 from the copy counts as success, and anything else goes to
					// onDownloadFailed.
					if (ElnOtherutil.CopySdcardFile(CacheRoot + fileName, courseFileRoot + fileName) == 1) {
						onDownloadSuccess();
					} else {
						onDownloadFailed();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dismissLoading();
					onDownloadFailed();
				}
			});
		} else {
			// Reached when the network is up but fileUrl is null or empty.
			Toast.makeText(activity, "下载异常", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void updateLearnStatus() {
		// Runs once per instance; a course already Learned at construction skips it entirely
		// because the constructor set hasLearnFinish.
		if (!hasLearnFinish) {
			hasLearnFinish = true;
			// Offline, the isNewrok flag and a per-course flag are set to mark the learned report
			// as pending; online, isNewrok is cleared. isFirst is set either way.
			if (!ElnCheckNetworkUtil.checkNetWork(activity.getApplicationContext())) {
				SharedPreferencesUtil.getInstance(activity).saveFirstPlay("isFirst", true);
				SharedPreferencesUtil.getInstance(activity).saveIsNewwork("isNewrok", true);
				SharedPreferencesUtil.getInstance(activity).saveCourseNoWorkLearn(courseId, true);
			} else {
				SharedPreferencesUtil.getInstance(activity).saveFirstPlay("isFirst", true);
				SharedPreferencesUtil.getInstance(activity).saveIsNewwork("isNewrok", false);
			}
			// Both flags are read back only to log them.
			boolean firstPlay = SharedPreferencesUtil.getInstance(activity).getFistPlay("isFirst");
			boolean learnedOffline = SharedPreferencesUtil.getInstance(activity).getsaveIsNewwork("isNewrok");
			Log.e("updateLearnStatus>>>>", "isFirst>...." + firstPlay + "isNewrok>....." + learnedOffline);
			// The course is marked Learned locally, with the current time, before the server is
			// asked, so the local state holds even if the request fails.
			course.setLeanringScoreTime(System.currentTimeMillis());
			course.setLearningState(LearningStatus.Learned.key);
			ElnDBCourseUtil.get().updateLearnStatus(course);

			// Tells listeners to refresh the studied state for this course.
			EventBus.getDefault().post(new ElnSendResultHtmlEvent(courseId, "refreshStudied"));
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
			params.addBodyParameter("courseId", courseId);
			params.addBodyParameter("actionType", "" + LearningStatus.Learned.key);
			params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
			// Reports Learned to the server; the reply supplies the text that checkLearnFinish
			// passes back.
			http.send(HttpMethod.POST, ElnUrl.URL_COURSE_TO_LEARNED, params,
					new ElnConnectRequsetCallBack(activity, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject object = new JSONObject(responseInfo.result);
								if (object != null && object.optBoolean("success", false)) {
									// On success the action type becomes 2 and the closing text is
									// read from element 1 of returnObject. A missing or short
									// array throws, and the exception is swallowed, so
									// learnFinishScrollStr keeps its old value.
									actionType = "2";
									JSONArray returnObj=object.getJSONArray("returnObject");
									learnFinishScrollStr= returnObj.getJSONObject(1).getString("returnText");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed report sets the same pending flags as the offline path.
							SharedPreferencesUtil.getInstance(activity).saveIsNewwork("isNewrok", true);
							SharedPreferencesUtil.getInstance(activity).saveCourseNoWorkLearn(courseId, true);
						}
					}));
		}
	}

	@Override
	public void checkLearnFinish() {
		// With no OnFinishEvent given, every closing path finishes the Activity itself.
		checkLearnFinish(null);
	}

	/**
	 * Each closing path calls event.finishEvent() when an event is given and finishes the Activity
	 * otherwise.
	 */
	public void checkLearnFinish(OnFinishEvent event) {
		if (hasEvaluate()) {
			if (event == null) {
				activity.finish();
			} else {
				event.finishEvent();
			}
		} else {
			// Here the course became Learned after construction, for example through
			// updateLearnStatus.
			if (course.getLearningState() == LearningStatus.Learned.key) {
				// Offline, the isNewrok flag is set and the page closes without passing back any
				// text.
				if (!ElnCheckNetworkUtil.checkNetWork(activity.getApplicationContext())) {
					SharedPreferencesUtil.getInstance(activity).saveFirstPlay("isFirst", true);
					SharedPreferencesUtil.getInstance(activity).saveIsNewwork("isNewrok", true);
					if (event == null) {
						activity.finish();
					} else {
						event.finishEvent();
					}
				} else {
					// Audio and video players receive the closing text and the course id by a
					// broadcast with action audio_and_vidio; other pages get the text as the
					// returnText result extra with RESULT_OK. The text is whatever
					// learnFinishScrollStr holds now, which is null until the reply to the learned
					// report has set it.
					if (activity instanceof ElnCourseAudioPlayerActivity
							|| activity instanceof ElnCourseVideoPlayerActivity) {
						Intent i = new Intent();
						i.putExtra("audio_and_vidio_dialog", learnFinishScrollStr);
						i.putExtra("audio_and_vidio_courseId", courseId);
						i.setAction("audio_and_vidio");
						activity.sendBroadcast(i);
					} else {
						Intent data = new Intent();
						data.putExtra("returnText", learnFinishScrollStr);
						activity.setResult(Activity.RESULT_OK, data);
					}
					SharedPreferencesUtil.getInstance(activity).saveFirstPlay("isFirst", true);
					// A course whose report failed keeps the flag, so it is sent again later.
					if (!SharedPreferencesUtil.getInstance(activity).getCourseNoWorkLearn(courseId))
						SharedPreferencesUtil.getInstance(activity).saveIsNewwork("isNewrok", false);
					if (event == null) {
						activity.finish();
					} else {
						event.finishEvent();
					}
				}
			} else {
				// The course is not learned yet, so the user is asked before leaving.
				showDialog(noLearnTip, event);
			}
		}
	}

	/**
	 * With no play record, or with the no-tip choice saved, the page closes straight away;
	 * otherwise a three-button prompt is shown and onDialogShow runs right after. Exceptions while
	 * building or showing the prompt are caught and only printed, which leaves the page open.
	 */
	protected void showDialog(String tip, final OnFinishEvent event) {
		try {
			if (playBean == null || playBean.isNoTip()) {
				if (event == null) {
					activity.finish();
				} else {
					event.finishEvent();
				}
			} else {
				dialog = new ElnMaterialDialog(activity).setTitle("").setMessage(tip)
						.setNegativeButton("放弃", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 放弃 gives up and closes the page.
								dialog.dismiss();
								if (event == null) {
									activity.finish();
								} else {
									event.finishEvent();
								}
							}
						}).setPositiveButton("继续", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 继续 only closes the prompt, so the page stays open.
								dialog.dismiss();
							}
						}).setOtherButton("不再提醒", new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// 不再提醒 stores the no-tip choice so later exits skip the prompt,
								// then closes the page.
								playBean.setNoTip(true);
								ElnDBCourseUtil.get().savePlayNoTip(playBean);
								if (event == null) {
									activity.finish();
								} else {
									event.finishEvent();
								}
							}
						}).setTitle("提示").setOnDismissListener(new DialogInterface.OnDismissListener() {
							// Dismissal and cancel run the same hook, so a subclass sees one event
							// however the prompt goes away, button presses included.
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								onDialogDismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								onDialogDismiss();
							}
						});
				dialog.show();
				onDialogShow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveParams(Intent data) {
		// Reads courseId and actionType from the extras; each stays null if absent.
		courseId = data.getStringExtra("courseId");
		actionType = data.getStringExtra("actionType");
		/*
		 * 简讯
		 */
		boolean isNewBulletin = data.getBooleanExtra("news_bulletin", false);
		// A news bulletin comes with no course bean, so a new bean marked Learned and Success is
		// built. This makes the constructor treat the session as finished, and actionType is
		// forced to 2.
		if (isNewBulletin) {
			ElnCourseBean bean = new ElnCourseBean();
			bean.setLearningState(LearningStatus.Learned.key);
			bean.setStatus(Status.Success.status);
			course = bean;
			actionType = "2";
			String url = data.getStringExtra("downLoadUrl");
			// An empty download link shows a toast and returns early, leaving fileUrl and filename
			// unset.
			if (TextUtils.isEmpty(url)) {
				ElnOtherutil.showToast(activity, "下载地址异常", 800);
				return;
			} else {
				fileUrl = url;
			}
		} else {
			// Otherwise the course bean must come in the course extra, and its file name is used
			// as the download URL.
			course = (ElnCourseBean) data.getSerializableExtra("course");
			fileUrl = course.getFileName();
		}

		// filename is derived from the URL only when a URL is present.
		if (!TextUtils.isEmpty(fileUrl))
			filename = ElnCourseBean.cropFileName(fileUrl);
	}

	@Override
	public void learning() {
		// Action type 0 becomes 1 when learning starts; other values are left alone.
		if (actionType.equals("0")) {
			actionType = "1";
		}
		// A Learned course is never moved back to Learning.
		if (course.getLearningState() != LearningStatus.Learned.key) {
			// Offline, Learning is saved locally at once; online, it is saved only after the
			// server answers success, and a failed request changes nothing.
			if (!ElnCheckNetworkUtil.checkNetWork(activity.getApplicationContext())) {
				course.setLearningState(LearningStatus.Learning.key);
				ElnDBCourseUtil.get().updateLearnStatus(course);
			} else {
				HttpUtils http = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
				params.addBodyParameter("courseId", courseId);
				params.addBodyParameter("actionType", "" + LearningStatus.Learning.key);
				params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
				// Sends the Learning key to the same endpoint that receives the Learned report.
				http.send(HttpMethod.POST, ElnUrl.URL_COURSE_TO_LEARNED, params,
						new ElnConnectRequsetCallBack(activity, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("学习状态已改成学习中，调用接口：" + responseInfo.result);
								try {
									JSONObject object = new JSONObject(responseInfo.result);
									if (object != null && object.optBoolean("success", false)) {
										course.setLearningState(LearningStatus.Learning.key);
										ElnDBCourseUtil.get().updateLearnStatus(course);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {

							}
						}));
			}
		}
	}

	@Override
	public boolean checkDownloading() {
		// Downloading and Zip both count as in progress; any other status returns false.
		Status status = Status.match(course.getStatus());
		boolean flag = false;
		if (course != null && (status == Status.Downloading || status == Status.Zip)) {
			flag = true;
		}
		return flag;
	}

	@Override
	public LearningStatus checkLearnStatus() {
		// A missing course counts as Learned.
		return course != null ? LearningStatus.get(course.getLearningState()) : LearningStatus.Learned;
	}

	public void loading(String tip) {
		try {
			// When no dialog is showing, a new one is made. If one is showing, it is dismissed and
			// shown again with the new tip, reusing the same object.
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				loadingDialog = new ElnIphoneWaitingDialog(activity);
			} else {
				loadingDialog.dismiss();
			}
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The back key triggers onDownloadCancel; returning false still lets the
					// dialog handle the key itself.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						onDownloadCancel();
					}
					return false;
				}
			});
			loadingDialog.show(tip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void httpCancel() {
		// Cancels the current download unless it has already succeeded, and does nothing when no
		// download was started.
		if (handler != null && handler.getState() != HttpHandler.State.SUCCESS)
			handler.cancel();
	}

	/**
	 * This and the following empty hooks run on download results, on the back key while loading,
	 * and when the exit prompt shows or goes away; a subclass can override them.
	 */
	public void onDownloadSuccess() {
	}

	public void onDownloadFailed() {
	}

	public void onDownloadCancel() {
	}

	public void onDialogShow() {
	}

	public void onDialogDismiss() {
	}

	public void onDestoryActivity() {

	}

	public boolean hasEvaluate() {
		return hasEvaluate;
	}

	/**
	 * Persists the playback position on the play record, which the constructor ensures exists.
	 */
	public void saveLearnProgress(int progress) {
		playBean.setLastPlayProgress(progress);
		ElnDBCourseUtil.get().savePlayProgress(playBean);
	}

	/**
	 * Lets a caller replace activity.finish() with its own closing action in checkLearnFinish and
	 * showDialog.
	 */
	public interface OnFinishEvent {
		void finishEvent();
	}

	/**
	 * Returns the last saved position, which is 0 for a record the constructor just created.
	 */
	public int getLastLearnProgress() {
		return playBean.getLastPlayProgress();
	}
}
