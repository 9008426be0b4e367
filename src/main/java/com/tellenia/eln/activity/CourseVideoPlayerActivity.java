/*
 * Plays one on-demand course video and ties playback to the learning record held by a
 * CoursePlayerImpl built from the launching intent. onCreate registers a connectivity receiver,
 * creates that event object, wires the question button and the player status listener, then plays
 * either the local copy, when event.checkExsit finds it, or the remote fileUrl. Dragging is
 * allowed only for a course already Learned; progress of 80% or more updates the learning status,
 * while completion and the back button or key run checkLearnFinish. The position is saved to the
 * event on every pause and on destroy, and tempPlayProgress carries it through instance-state save
 * and restore to onRestart.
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
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.event.impl.CoursePlayerImpl;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.widget.FullScreenVideoView;
import com.tellenia.eln.widget.MyVideoView;
import com.tellenia.eln.widget.NetReceiver;
import com.umeng.analytics.MobclickAgent;

/**
 * 播放点播单个视频课程
 *
 */
public class CourseVideoPlayerActivity extends BasePlayActivity {

	private static final String TAG = CourseVideoPlayerActivity.class.getName();

	// 视频播放控件
	private MyVideoView videoview;
	// 视频课程 的 播放 是否可拖动 标识
	boolean seekable = true;
	// 视频的 播放数据
	private String url;
	// 网络状态监听广播
	NetReceiver receiver = new NetReceiver() {

		// Shows the no-network message; the receiver holding this callback is registered for
		// CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy.
		@Override
		public void onNetworkFalied() {
			Otherutil.showToast(CourseVideoPlayerActivity.this,
					R.string.network_no, 800);
		}

	};
	// 播放事件
	CoursePlayerImpl event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Log.e("VideoViewPlayerActivity", "VideoViewPlayerActivity 被重启后了！！");
		}
		setContentView(R.layout.activity_videoview);
		setISVidioOrAudio(true);
		// 注册网络监听广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Must stay paired with unregisterReceiver in onDestroy, since unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		registerReceiver(receiver, filter);
		// 获取从前一个页面传来的参数
		event = new CoursePlayerImpl(this, getIntent()) {

			// Pauses the video while an event dialog is up; the dismiss handler restarts only when
			// the view reports paused, so a video that was not playing is not started.
			@Override
			public void onDialogShow() {
				super.onDialogShow();
				if (videoview.isPlaying()) {
					videoview.onPause();
				}

			}

			@Override
			public void onDialogDismiss() {
				super.onDialogDismiss();
				if (videoview.isPause()) {
					videoview.restart();
				}
			};
		};
		setCourseId(event.courseId);
		// Tip text that matches the 80% threshold used in onProgress below.
		event.noLearnTip = "您尚未学完课程超的80%，未学完将无法获得学分喔~";
		videoview = (MyVideoView) findViewById(R.id.videoplayer_view);
		videoview.setSeekTitle(event.course.getTitle());
		// 设置是否在 视频 播放界面显示 提问按钮
		boolean ness = getIntent()
				.getBooleanExtra("news_bulletin", false);
		// The news_bulletin extra defaults to false, which leaves the question button visible.
		if (ness) {
			videoview.getDiscussView().setVisibility(View.GONE);
		}
		// 提问 事件
		videoview.getDiscussView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Pauses before opening the question page so the video does not keep
						// playing behind it.
						if (videoview.isPlaying()) {
							videoview.onPause();
						}
						String subUrl = ElnUrl.SDCARD_APP_PATH
								+ "index.html#/qa/issue?sourceId="
								+ event.courseId;
						Intent intent = new Intent(
								CourseVideoPlayerActivity.this,
								CourseWebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("subStringUrl", subUrl);
						startActivity(intent);
					}
				});
		/**
		 * 定制播放状态监听器
		 *
		 */
		videoview
				.setPlayPauseListener(new FullScreenVideoView.PlayPauseListener() {

					@Override
					public void onReady() {
						LogUtil.d(TAG, "视频频的播放状态: onReady");
						onReadyWithVindoOrAudio();
						// 未学完时，跳到上次离开的位置
						int playPosition = event.getLastLearnProgress(); // 位置
						// A position of 0 means nothing was saved, and a Learned course always
						// starts from the beginning, so only unfinished courses resume.
						if (playPosition != 0
								&& event.checkLearnStatus() != CourseBean.LearningStatus.Learned) {
							videoview.seekTo(playPosition);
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
					public void onProgress(int percentage) {
						LogUtil.d(TAG, "视频的播放状态: onProgress---->>"
								+ percentage + "%");
						// 播放达到80%时更新学习状态
						if (percentage >= 80) {
							event.updateLearnStatus();
						}
					}

					@Override
					public void onError(int what, int extra) {

						LogUtil.d(TAG, "视频频的播放状态: onError ---->>what:" + what
								+ "  --extra:" + extra);
						// 播放失败
						System.out
								.println("---------VideViewPlayerActivity_onVideoView onError---------");
						videoview.stopVideo();
					}

					@Override
					public void onComplete() {
						LogUtil.d(TAG, "视频频的播放状态: onComplete");
						// 播放完成时 判断是否 已经评价
						OnPauseWithVindoOrAudio();
						// Runs the pause handling first, then checks learning completion only when
						// the course has not yet been evaluated.
						if (!event.hasEvaluate())
							event.checkLearnFinish();
					}
				});
		/**
		 * 加载视频数据
		 */
		if (TextUtils.isEmpty(event.fileUrl)) {
			Otherutil.showToast(this, "下载地址非法，无法播放", 800);
		} else {
			// Only a Learned course can be dragged, so an unfinished one must be watched in order.
			seekable = event.checkLearnStatus() == CourseBean.LearningStatus.Learned ? true
					: false;
			videoview.setSeekable(seekable);
			videoview.setOnBackClickListener(new MyVideoView.OnBackClickListener() {

				@Override
				public void onClick(View view) {
					event.checkLearnFinish();
				}
			});
			// 自动加载
			url = event.fileUrl;
			LogUtil.d(TAG, "videoUrl = " + url);
			if (!TextUtils.isEmpty(url)) {
				// A downloaded file under the course file root replaces the remote URL.
				if (event.checkExsit(event.filename))
					url = CourseService.get().getCourseFileRoot(this)
							+ event.filename;
				// event.learning runs only after playVideo returns; any exception is reported to
				// the analytics service, shown as a toast and stops the player.
				try {
					videoview.playVideo(url);
					event.learning();
				} catch (Exception e) {
					MobclickAgent.reportError(this, e);
					e.printStackTrace();
					Toast.makeText(CourseVideoPlayerActivity.this, "抱歉无法播放该视频..",
							Toast.LENGTH_SHORT).show();
					videoview.stopVideo();
				}
			} else {
				Toast.makeText(CourseVideoPlayerActivity.this, "抱歉无法播放该视频..",
						Toast.LENGTH_SHORT).show();
				videoview.stopVideo();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out
				.println("---------VideViewPlayerActivity_onDestroy---------");
		// 退出时保存播放进度
		event.saveLearnProgress(videoview.getPlayingProgress());
		videoview.destroy();
		// 解除网络监听
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pause状态时保存播放进度
		event.saveLearnProgress(videoview.getPlayingProgress());
		if (videoview.isPlaying()) videoview.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops playback that is still running when the activity is no longer visible.
		if (videoview.isPlaying()) {
			videoview.stopVideo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Position in the units of getPlayingProgress, written by onSaveInstanceState and
	 * onRestoreInstanceState; 0 means nothing to restore.
	 */
	int tempPlayProgress = 0;

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("---------VideViewPlayerActivity_onRestart---------");
		// Seeks back and restarts only when a position was saved; 0 skips both.
		if (tempPlayProgress != 0) {
			videoview.seekTo(tempPlayProgress);
			videoview.restart();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The back key runs checkLearnFinish and returns false without calling super.onKeyDown;
		// every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.event.checkLearnFinish();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		System.out
				.println("---------VideViewPlayerActivity_onRestoreInstanceState---------");
		// Reads the "time" key written by onSaveInstanceState; getInt returns 0 when it is absent,
		// which onRestart treats as nothing to restore.
		tempPlayProgress = savedInstanceState.getInt("time");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		System.out
				.println("---------VideViewPlayerActivity_onSaveInstanceState---------");
		// Keeps the value in the field as well as in the bundle, so onRestart can use it without a
		// restore.
		tempPlayProgress = videoview.getPlayingProgress();
		outState.putInt("time", tempPlayProgress);
		super.onSaveInstanceState(outState);
	}

}
