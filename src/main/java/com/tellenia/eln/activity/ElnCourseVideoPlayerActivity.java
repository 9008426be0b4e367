/*
 * Plays one course video, resumes the saved learning position and tracks when the course counts as
 * learned. onCreate builds an ElnCoursePlayerImpl from the launch intent, which supplies the
 * course, file URL and learning status, and every callback and lifecycle method then uses it. The
 * video view's play/pause listener reports readiness, percent progress, errors and completion back
 * into that helper. Playback uses a local copy of the file when checkExsit finds one, otherwise it
 * streams event.fileUrl. Progress is saved on each pause and on destroy, and a temporary position
 * survives recreation through the "time" bundle key.
 */
package com.tellenia.eln.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.event.impl.ElnCoursePlayerImpl;
import com.tellenia.eln.receiver.ElnNetReceiver;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.tellenia.eln.widget.ElnFullScreenVideoView;
import com.tellenia.eln.widget.ElnMyVideoView;

public class ElnCourseVideoPlayerActivity extends ElnBasePlayActivity {
	/**
	 * Course and learning-state helper created in onCreate; the listeners and lifecycle methods
	 * all dereference it, so it must be set before any of them run.
	 */
	ElnCoursePlayerImpl event;
	/**
	 * Recomputed in onCreate so that only a course already in Learned status lets the user drag
	 * the seek bar.
	 */
	boolean seekable = true;
	private ElnMyVideoView videoview;
	private String url;
	private static final String TAG = ElnCourseVideoPlayerActivity.class
			.getName();

	/**
	 * Registered in onCreate and unregistered in onDestroy; its only action is a toast when the
	 * network is lost.
	 */
	ElnNetReceiver receiver = new ElnNetReceiver() {

		@Override
		public void onNetworkFalied() {
			ElnOtherutil.showToast(ElnCourseVideoPlayerActivity.this,
					R.string.network_no, 800);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Log.e("VideoViewPlayerActivity", "VideoViewPlayerActivity 被重启后了！！");
		}
		setContentView(R.layout.eln_activity_videoview);
		setISVidioOrAudio(true);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, mFilter);

		// 学习详细信息
		event = new ElnCoursePlayerImpl(this, this.getIntent()) {

			// Dialogs raised by the helper pause a playing video, and dismissing them resumes it
			// only if it is paused, so a stopped video stays stopped.
			@Override
			public void onDialogShow() {
				super.onDialogShow();
				if (videoview.isPlaying()) {
					videoview.onPause();
				}
			}

			public void onDialogDismiss() {
				super.onDialogDismiss();
				if (videoview.isPause())
					videoview.restart();
			}

		};
		// Must come after the helper is built, because courseId is read from it.
		setCourseId(this.event.courseId);

		this.event.noLearnTip = "您尚未学完课程超过80%，未学完将无法获得学分哦~";
		videoview = (ElnMyVideoView) this.findViewById(R.id.videoplayer_view);

		videoview.setSeekTitle(this.event.course.getTitle());
		// News-bulletin launches hide the discussion button and, in onComplete, finish instead of
		// running the learning check.
		if (this.getIntent().getBooleanExtra("news_bulletin", false)) {
			videoview.getDiscussView().setVisibility(View.GONE);
		}
		videoview.getDiscussView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (videoview.isPlaying()) {
							videoview.onPause();
						}
						String subStringUrl = ElnUrl.SDCARD_APP_PATH
								+ "index.html#/qa/issue?sourceId="
								+ ElnCourseVideoPlayerActivity.this.event.courseId;
						Intent intent = new Intent(
								ElnCourseVideoPlayerActivity.this,
								ElnCourseWebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("subStringUrl", subStringUrl);
						startActivity(intent);

					}
				});

		videoview
				.setPlayPauseListener(new ElnFullScreenVideoView.PlayPauseListener() {

					@Override
					public void onReady() {
						LogUtil.d(TAG, "视频频的播放状态: onReady");
						onReadyWithVindoOrAudio();
						// 恢复播放进度
						int progress = event.getLastLearnProgress();

						// 已学完的课程从头播放，未学完的课程跳到已学到的进度处继续播放
						if (progress != 0) {
							// Learned courses skip the seek and play from the start; an unfinished
							// course with a saved progress of 5000 seeks to 5000, while a progress
							// of 0 never seeks.
							if (event.checkLearnStatus() != ElnCourseBean.LearningStatus.Learned) {
								videoview.seekTo(progress);
							}
						}
					}

					@Override
					public void onStop() {
						LogUtil.d(TAG, "视频频的播放状态: onStop");
					}

					@Override
					public void onPlay() {
						LogUtil.d(TAG, "视频频的播放状态: onPlay");
						onPlayingWithVindoOrAudio();
					}

					@Override
					public void onPause() {
						LogUtil.d(TAG, "视频频的播放状态: onPause");
						OnPauseWithVindoOrAudio();
					}

					@Override
					public void onProgress(int progress) {

						LogUtil.d(TAG, "视频的播放状态: onProgress---->>"
								+ progress + "%");

						// Progress is a percentage, so the first report of 80 or more marks the
						// course learned, and every later report calls updateLearnStatus again.
						if (progress >= 80) {
							// 更新为已学完
							event.updateLearnStatus();
						}

					}

					@Override
					public void onError(int what, int extra) {

						LogUtil.d(TAG, "视频频的播放状态: onError ---->>what:" + what
								+ "  --extra:" + extra);
						System.out
								.println("---------VideViewPlayerActivity_onVideoView onError---------");
						videoview.stopVideo();
					}

					@Override
					public void onComplete() {
						LogUtil.d(TAG, "视频频的播放状态: onComplete");

						OnPauseWithVindoOrAudio();

						if (getIntent().getBooleanExtra("news_bulletin", false)) {
							finish();
						} else {
							// checkLearnFinish runs only while the course has no evaluation yet.
							if (!event.hasEvaluate()) {
								// 学习时间检验
								event.checkLearnFinish();
							}
						}
					}
				});

		if (TextUtils.isEmpty(event.fileUrl)) {
			ElnOtherutil.showToast(this, "下载地址非法，无法播放", 800);
		} else {

			// Seeking is allowed only for Learned courses, so an unfinished course cannot be
			// skipped forward.
			if (event.checkLearnStatus() == ElnCourseBean.LearningStatus.Learned)
				seekable = true;
			else
				seekable = false;
			videoview.setSeekable(seekable);
			videoview.setOnBackClickListener(new ElnMyVideoView.OnBackClickListener() {
				@Override
				public void onClick(View v) {
					event.checkLearnFinish();
				}
			});

			url = event.fileUrl;
			LogUtil.d(TAG, "videoUrl = " + url);
			if (!TextUtils.isEmpty(this.url)) {

				// 判断是否存在
				if (this.event.checkExsit(this.event.filename)) {
					// A downloaded file replaces the remote URL with its path under the course
					// file root.
					url = ElnDBCourseUtil.get().getCourseFileRoot(this)
							+ this.event.filename;
				}

				try {
					this.videoview.playVideo(this.url);
					// 开始学习
					this.event.learning();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ElnCourseVideoPlayerActivity.this,
							"抱歉无法播放该视频..", Toast.LENGTH_SHORT).show();
					videoview.stopVideo();
				}
			} else {
				Toast.makeText(this, "抱歉无法播放该视频..", Toast.LENGTH_SHORT)
						.show();
				videoview.stopVideo();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out
				.println("---------VideViewPlayerActivity_onDestroy---------");
		// Progress is read before videoview.destroy() runs.
		this.event.saveLearnProgress(videoview.getPlayingProgress());
		videoview.destroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saved on every pause, not only on destroy, so the position is kept even if the activity
		// never reaches onDestroy.
		this.event.saveLearnProgress(videoview.getPlayingProgress());
		if (videoview.isPlaying()) {
			videoview.onPause();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops playback outright; onRestart resumes it from tempPlayProgress.
		if (videoview.isPlaying()) {
			videoview.stopVideo();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Set in onSaveInstanceState and onRestoreInstanceState; onRestart seeks only when it is
	 * nonzero, that is, after a save has happened.
	 */
	int tempPlayProgress = 0;

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out
				.println("---------VideViewPlayerActivity_onRestart---------");

		if (tempPlayProgress != 0) {
			videoview.seekTo(tempPlayProgress);
			videoview.restart();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rValue = false;

		// Back does not reach super.onKeyDown, so the default back handling is not started here
		// and checkLearnFinish takes over.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 学习时间检验
			this.event.checkLearnFinish();
		} else {
			rValue = super.onKeyDown(keyCode, event);
		}

		return rValue;
	}

	/**
	 * 界面被异常销毁后重建时，恢复保存的临时播放进度
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		System.out
				.println("---------VideViewPlayerActivity_onRestoreInstanceState---------");
		// The key "time" must match the one written in onSaveInstanceState.
		tempPlayProgress = savedInstanceState.getInt("time");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 界面可能被异常销毁时，保存临时播放进度
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		System.out
				.println("---------VideViewPlayerActivity_onSaveInstanceState---------");
		// Storing it in the field as well lets onRestart use it when the activity is restarted
		// without being recreated.
		tempPlayProgress = videoview.getPlayingProgress();
		outState.putInt("time", tempPlayProgress);
		super.onSaveInstanceState(outState);
	}

}
