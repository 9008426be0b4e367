/*
 * Plays one course's audio, from a downloaded copy when one exists and otherwise from its remote
 * URL, and reports learning progress through an ElnCoursePlayerImpl helper. onCreate sets up the
 * views and a connectivity receiver, and when a file URL is present it starts playback on a
 * background thread, seeking to a saved or last-learned position. The ElnAudioPlayer status
 * callbacks then drive the labels, seek bar and play icon. Horizontal drags seek, but only for
 * already-learned courses, and vertical drags on the right half change music volume.
 * tempPlayProgress carries the position across pause, restart and saved-state round trips, and
 * onDestroy saves learnProgress.
 */
package com.tellenia.eln.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.ElnCourseBean.LearningStatus;
import com.tellenia.eln.event.impl.ElnCoursePlayerImpl;
import com.tellenia.eln.receiver.ElnNetReceiver;
import com.tellenia.eln.utils.ElnDensityUtil;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.tellenia.eln.widget.ElnAudioPlayer;
import com.tellenia.eln.widget.ElnAudioPlayer.OnPlayStatusListener;
import com.tellenia.eln.widget.ElnVerticalSeekBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * onReadyWithVindoOrAudio, onPlayingWithVindoOrAudio, OnPauseWithVindoOrAudio, setISVidioOrAudio
 * and setCourseId are not defined here and are inherited from ElnBasePlayActivity.
 */
public class ElnCourseAudioPlayerActivity extends ElnBasePlayActivity {

	private static final String TAG = ElnCourseAudioPlayerActivity.class.getSimpleName();

	ElnAudioPlayer player;
	ElnCoursePlayerImpl event;
	TextView mSeekTime1;
	TextView mSeekTime2;
	TextView mSeekTitle;
	View mSeekView;
	/**
	 * Holds a player position from getCurrentPosition, not a percentage. onPlaying updates it, and
	 * the stop, completion and onStop paths reset it to 0, so onDestroy saves 0 after those.
	 */
	private int learnProgress = 0; // 学习进度
	private TextView textView, tv_current, tv_total, btn_discuss;
	private ImageView btn_help, image_play;
	private LinearLayout btn_back;
	private SeekBar seekbar;

	/**
	 * True only when the course was already Learned at start; forwardOrBack ignores drags while it
	 * is false.
	 */
	boolean seekAble = false;
	private String strVideoURL = "";

	private View view_help1, view_help2;

	private float mLastMotionY;
	private float mLastMotionX;
	private View mVolumnSeekView;
	private ElnVerticalSeekBar mVolumnSeekBar;
	private AudioManager mAudioManager;
	private float width;
	private float height;
	private ProgressBar pb_loading;
	// 实行网络状态监听
	ElnNetReceiver receiver = new ElnNetReceiver() {

		// Shows a short toast when connectivity is lost; it does not change playback.
		public void onNetworkFalied() {
			ElnOtherutil.showToast(ElnCourseAudioPlayerActivity.this,
					R.string.network_no, 800);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the position written under "time" by onSaveInstanceState; a nonzero value makes
		// the start thread seek there instead of to the last-learned position.
		if (savedInstanceState != null) {
			System.out
					.println(" CourseAudioPlayer_onCreate_onSaveInstanceState ");
			tempPlayProgress = savedInstanceState.getInt("time");
		}
		setContentView(R.layout.eln_activity_audio_play);
		setISVidioOrAudio(true);
		// 实行网络状态监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(receiver, intentFilter);
		// 业务处理
		event = new ElnCoursePlayerImpl(ElnCourseAudioPlayerActivity.this,
				getIntent()) {
			// The helper's dialogs pause playback while shown. On dismiss, playback resumes
			// whenever isPause() is true, which also covers a pause the user made before the
			// dialog appeared.
			@Override
			public void onDialogShow() {
				super.onDialogShow();
				if (player.isPlaying()) {
					player.pause();
				}
			}

			@Override
			public void onDialogDismiss() {
				super.onDialogDismiss();
				if (player.isPause()) {
					player.start();
				}
			}
		};
		// event must be built before this line and before the title lookup below, since both read
		// its fields.
		setCourseId(event.courseId);
		// Matches the onPlaying rule that updateLearnStatus is called once progress reaches 80.
		event.noLearnTip = "您尚未学完课程的超过80%，未学完将无法获得学分喔~";
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		btn_discuss = (TextView) findViewById(R.id.audio_discuss);
		btn_help = (ImageView) findViewById(R.id.audio_btn_help);
		tv_current = (TextView) findViewById(R.id.audio_play_time);
		tv_total = (TextView) findViewById(R.id.audio_total_time);
		image_play = (ImageView) findViewById(R.id.audio_startButton);
		textView = (TextView) findViewById(R.id.audio_textView);
		seekbar = (SeekBar) findViewById(R.id.audio_seekBar);
		// The bar only displays progress; seeking goes through the touch gestures instead.
		seekbar.setEnabled(false);
		mVolumnSeekBar = (ElnVerticalSeekBar) findViewById(R.id.audio_volumnSeekBar);
		mVolumnSeekView = findViewById(R.id.audio_volumnSeekView);
		mSeekView = findViewById(R.id.audio_seekview_layout);
		mSeekTime1 = (TextView) findViewById(R.id.audio_seekview_time1);
		mSeekTime2 = (TextView) findViewById(R.id.audio_seekview_time2);
		mSeekTitle = (TextView) findViewById(R.id.audio_seekview_title);
		mSeekTitle.setText(event.course.getTitle());
		mVolumnSeekView.setVisibility(View.GONE);
		width = ElnDensityUtil.getWidthInPx(this);
		height = ElnDensityUtil.getHeightInPx(this);
		// Minimum movement in pixels, 15dp converted for this screen, that a single MOVE step
		// needs before it counts as a gesture.
		threshold = ElnDensityUtil.dip2px(this, 15);
		pb_loading = (ProgressBar) findViewById(R.id.audio_loading);
		if (player == null) {
			player = new ElnAudioPlayer();
		}
		// Help is a two-step overlay: the button shows the first view, tapping it shows the
		// second, and tapping the second hides it.
		btn_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				view_help1 = findViewById(R.id.audio_helpview1);
				view_help1.setVisibility(View.VISIBLE);
				view_help1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						view_help1.setVisibility(View.GONE);
						view_help2 = findViewById(R.id.audio_helpview2);
						view_help2.setVisibility(View.VISIBLE);
						view_help2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								view_help2.setVisibility(View.GONE);
							}
						});
					}
				});
			}
		});
		btn_back = (LinearLayout) findViewById(R.id.audio_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving goes through checkLearnFinish rather than finish(), so the helper
				// decides what happens when the course is not yet learned.
				event.checkLearnFinish();
			}
		});
		// 班级通知不需要讨论按钮
		if (getIntent().getBooleanExtra("news_bulletin", false)) {
			btn_discuss.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		}
		btn_discuss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (event == null) {
					event = new ElnCoursePlayerImpl(
							ElnCourseAudioPlayerActivity.this, getIntent()) {
						@Override
						public void onDialogShow() {
							super.onDialogShow();
							if (player.isPlaying()) {
								player.pause();
							}
						}

						@Override
						public void onDialogDismiss() {
							super.onDialogDismiss();
							if (player.isPause()) {
								player.start();
							}
						}
					};
				}
				// Opens the local web app at its Q&A route for this course id.
				String subUrl = ElnUrl.SDCARD_APP_PATH + "index.html"
						+ "#/qa/issue?sourceId=" + event.courseId;
				Intent intent = new Intent(ElnCourseAudioPlayerActivity.this,
						ElnCourseWebViewActivity.class);
				intent.putExtra("subStringUrl", subUrl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// Controlling Event
		// -----------------------------------------------------------------
		image_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between pause and start based on isPlaying.
				if (player != null && player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
			}
		});
		// Playback status callbacks
		// ---------------------------------------------------------------
		player.setOnPlayStatusListener(new OnPlayStatusListener() {
			// Shared across onPlaying calls so a pending reset from an earlier 100% callback is
			// cancelled before a new one starts.
			CountDownTimer timer;
			@Override
			public void onReady() {
				LogUtil.d(TAG, "音频的播放状态: onReady");
				// onReady posts its view updates to the UI thread, while the other callbacks set
				// views directly.
				runOnUiThread(new Runnable() {
					public void run() {
						pb_loading.setVisibility(View.VISIBLE);
						textView.setText("正在准备..");
						image_play.setImageResource(R.drawable.player_start_icon);
						tv_current.setText(player.formatTime(0));
						mSeekTime1.setText(player.formatTime(0));
					}
				});
				onReadyWithVindoOrAudio();

			}

			@Override
			public void onStop() {
				LogUtil.d(TAG, "音频的播放状态: onStop");
				pb_loading.setVisibility(View.GONE);
				seekbar.setProgress(0);
				textView.setText("已停止");
				image_play.setImageResource(R.drawable.player_start_icon);
				tv_current.setText(player.formatTime(0));
				mSeekTime1.setText(player.formatTime(0));
				learnProgress = 0;
			}

			@Override
			public void onPlaying(int progress) {
				LogUtil.d(TAG, "音频的播放状态: onPlaying---->>" + progress + "%");
				// Values above 100 are dropped so the bar and the 80% check see only 0–100.
				if (progress > 100) {
					return;
				}
				pb_loading.setVisibility(View.GONE);
				seekbar.setProgress(progress);
				textView.setText("正在播放:" + event.course.getTitle());
				image_play.setImageResource(R.drawable.player_stop_icon);
				// Runs on every callback at 80 or more, not just the first one that crosses the
				// mark.
				if (progress >= 80) {
					event.updateLearnStatus();
				}
				tv_total.setText(player.formatTime(player.getDuration()));
				mSeekTime2.setText(player.formatTime(player.getDuration()));
				tv_current.setText(player.formatTime(player
						.getCurrentPosition()));
				mSeekTime1.setText(player.formatTime(player
						.getCurrentPosition()));
				learnProgress = player.getCurrentPosition();
				// At 100 the UI first shows the full duration, then the timer resets the bar and
				// time to zero.
				if (progress == 100) {
					textView.setText("已完成");
					seekbar.setProgress(100);
					tv_current.setText(player.formatTime(player.getDuration()));
					image_play.setImageResource(R.drawable.player_start_icon);
					if(timer!=null){
						timer.cancel();
					}
					// The 1000 ms interval is longer than the 500 ms total, so onTick does not
					// matter and only onFinish fires, half a second later.
					timer = new CountDownTimer(500,1000) {
						@Override
						public void onTick(long arg0) {
						}
						@Override
						public void onFinish() {
							seekbar.setProgress(0);
							tv_current.setText(player.formatTime(0));
							mSeekTime1.setText(player.formatTime(0));
						}
					}.start();
				}
				onPlayingWithVindoOrAudio();
			}

			@Override
			public void onCompletion() {
				LogUtil.d(TAG, "音频的播放状态: onCompletion");
				pb_loading.setVisibility(View.GONE);
				textView.setText("已完成");
				image_play.setImageResource(R.drawable.player_start_icon);
				learnProgress = 0;
				// 播放结束
				OnPauseWithVindoOrAudio();
				// ---班级通知点开的
				if (getIntent().getBooleanExtra("news_bulletin", false)) {
					ElnCourseAudioPlayerActivity.this.finish();
				} else {
					if (!event.hasEvaluate())
						event.checkLearnFinish();
				}
			}

			@Override
			public void onBuffer(int progress) {
				LogUtil.d(TAG, "音频的播放状态: onBuffer---->>" + progress + "%");
				pb_loading.setVisibility(View.GONE);
				// Buffer percent is shown as the bar's secondary progress. It also hides the
				// loading spinner.
				seekbar.setSecondaryProgress(progress);
			}

			@Override
			public void onPause() {
				LogUtil.d(TAG, "音频的播放状态: onPause");
				pb_loading.setVisibility(View.GONE);
				textView.setText("已暂停");
				image_play.setImageResource(R.drawable.player_start_icon);
				// 播放暂停
				OnPauseWithVindoOrAudio();
			}
		});

		// Try to play
		// ---------------------------------------------------------------
		if (TextUtils.isEmpty(event.fileUrl)) {
			// With no URL the player is never started, so the status callbacks do not fire and the
			// UI stays in its initial state.
			ElnOtherutil.showToast(this, "下载地址非法，无法播放", 800);
		} else {
			// 如果学习完成可以拖拽进度条
			if (event.checkLearnStatus() == LearningStatus.Learned) {
				seekAble = true;
			}else{
				seekAble = false;
			}
			event.learning();
			// The local copy is preferred: the course file root plus filename when checkExsit
			// finds it, otherwise the remote fileUrl.
			if (event.checkExsit(event.filename)) {
				strVideoURL = ElnDBCourseUtil.get()
						.getCourseFileRoot(ElnCourseAudioPlayerActivity.this)
						+ event.filename;
			} else {
				strVideoURL = event.fileUrl;
			}
			learnProgress = event.getLastLearnProgress();
			// player.start(url) runs off the UI thread. Failures end in the catch, which resets
			// the UI to the stopped state.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player.start(strVideoURL);
						// The restored position wins. The last-learned position is used only when
						// the course is not Learned, so a finished course replays from 0 even with
						// a stored progress of, say, 120000.
						if (tempPlayProgress != 0) {
							player.seekTo(tempPlayProgress);
						} else if (learnProgress != 0
								&& event.checkLearnStatus() != LearningStatus.Learned) {
							player.seekTo(learnProgress);
							runOnUiThread(new Runnable() {
								public void run() {
								}
							});
						}
					} catch (Exception e) {
						// Mirrors the listener's onStop view reset, posted to the UI thread since
						// this runs on the worker.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								pb_loading.setVisibility(View.GONE);
								seekbar.setProgress(0);
								textView.setText("已停止");
								image_play.setImageResource(R.drawable.player_start_icon);
								tv_current.setText(player.formatTime(0));
								mSeekTime1.setText(player.formatTime(0));
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Records the position whether playing or already paused, but calls pause() only when playing.
	 * A stopped player leaves tempPlayProgress unchanged.
	 */
	protected void onPause() {
		super.onPause();
		System.out.println("---------CourseAudioPlayer_onPause---------");
		if (player.isPlaying()) {
			tempPlayProgress = player.getCurrentPosition();
			player.pause();
		} else if (player.isPause()) {
			tempPlayProgress = player.getCurrentPosition();
		}
	}

	protected void onResume() {
		super.onResume();
		// tempPlayProgress is nonzero only after onPause caught the player playing or paused, after
		// onSaveInstanceState ran, or after a saved state was restored. The thread built here is
		// never started, so resuming does not restart playback by itself; onRestart does that.
		if (tempPlayProgress != 0) {
			new Thread(new Runnable() {
				public void run() {
					player.start(strVideoURL);
					player.seekTo(tempPlayProgress);
				}
			});
		}
	}

	protected void onStop() {
		super.onStop();
		System.out.println("---------CourseAudioPlayer_onStop---------");
	}

	/**
	 * The listener's onStop resets learnProgress to 0, so the save is placed before player.stop().
	 * The receiver registered in onCreate is released here.
	 */
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(" CourseAudioPlayer_onDestroy ");
		event.saveLearnProgress(learnProgress);
		player.stop();
		unregisterReceiver(receiver);
	}

	/**
	 * The UTC zone keeps the epoch-based Date from shifting by the local offset. Only minutes and
	 * seconds are shown, so 3,725,000 ms displays as 02:05.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(time));
	}

	private int startX;
	private int startY;
	/**
	 * Set once in onCreate from 15dp.
	 */
	private int threshold;

	/**
	 * Converts a horizontal drag into a time jump proportional to screen width. For example, width
	 * 1080, duration 300,000 ms and a 108 px drag give 30,000 ms. The result is clamped to
	 * 0..duration and the bar shows currentTime*100/duration, so 60,000 of 300,000 gives 20. It
	 * does nothing and returns 0 unless seekAble and playing.
	 */
	private int forwardOrBack(float delataX, boolean isForwardOrBack) {
		int currentTime = 0;
		if (seekAble && player.isPlaying()) {
			mSeekView.setVisibility(View.VISIBLE);
			int current = player.getCurrentPosition();
			if (isForwardOrBack) {
				int forwardTimeOrBacktime = (int) (delataX / width * player
						.getDuration());
				currentTime = Math.min(current + forwardTimeOrBacktime,
						player.getDuration());
			} else {
				int forwardTimeOrBacktime = (int) (delataX / width * player
						.getDuration());
				currentTime = Math.max(current - forwardTimeOrBacktime < 0 ? 0
						: current - forwardTimeOrBacktime, 0);
			}
			player.seekTo(currentTime);
			seekbar.setProgress(currentTime * 100 / player.getDuration());
			tv_current.setText(formatTime(currentTime));
			mSeekTime1.setText(formatTime(currentTime));
		}
		return currentTime;
	}

	/**
	 * Hides the volume overlay one second after the last adjustment; volume() restarts it on each
	 * change.
	 */
	CountDownTimer volumnCountDownTimer = new CountDownTimer(1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			mVolumnSeekView.setVisibility(View.GONE);
		}
	};
	/**
	 * Last known playback position, shared by onPause, onSaveInstanceState,
	 * onRestoreInstanceState, onRestart and the start thread. Zero means no position to return to.
	 */
	int tempPlayProgress = 0;

	/**
	 * Moves music volume by three times the drag's fraction of screen height times max. For
	 * example, height 2000, max 15 and a 100 px drag give (int)2.25 = 2 steps, clamped to 0..max.
	 * Drags under height/(3*max) change nothing.
	 */
	private void volume(float delatY, boolean isUp) {
		int max = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volume;
		if (isUp) {
			int up = (int) (delatY / height * max * 3f);
			volume = Math.min(current + up, max);
		} else {
			int down = (int) (delatY / height * max * 3f);
			volume = Math.max(current - down, 0);
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				0);
		// Percent for the vertical bar; volume 10 of max 15 gives 66.
		int transformatVolume = (int) (volume * 100 / max);
		System.out.println("transformatVolume = " + transformatVolume);
		mVolumnSeekView.setVisibility(View.VISIBLE);
		mVolumnSeekBar.setProgress(transformatVolume);
		volumnCountDownTimer.cancel();
		volumnCountDownTimer.start();
	}

	/**
	 * Each MOVE compares the distance since the last handled point with threshold. Vertical wins
	 * when both axes pass and Y is larger.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isAdjustAudio = false;
			float x = event.getX();
			float y = event.getY();
			System.out.println(" x = " + x + "  y = " + y);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				startX = (int) x;
				startY = (int) y;
				break;
			// Ending a touch hides the seek overlay and clears the last point.
			case MotionEvent.ACTION_UP:
				mSeekView.setVisibility(View.GONE);
				mLastMotionX = 0;
				mLastMotionY = 0;
				startX = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = x - mLastMotionX;
				float deltaY = y - mLastMotionY;
				float absDeltaX = Math.abs(deltaX);
				float absDeltaY = Math.abs(deltaY);
				if (absDeltaX > threshold && absDeltaY > threshold) {
					if (absDeltaX < absDeltaY) {
						isAdjustAudio = true;
					} else {
						isAdjustAudio = false;
					}
				} else if (absDeltaX < threshold && absDeltaY > threshold) {
					isAdjustAudio = true;
				} else if (absDeltaX > threshold && absDeltaY < threshold) {
					isAdjustAudio = false;
				} else {
					// Movement below threshold on both axes, including exactly equal, returns
					// before the last point is updated. Small moves therefore add up until one
					// axis passes threshold.
					return true;
				}

				if (isAdjustAudio) {
					// Vertical drags on the left half are consumed without any effect.
					if (x < width / 2f) { // 左侧区域，不做处理

					} else { // 右侧区域，声音调节
						// Screen Y grows downward, so a positive deltaY lowers the volume.
						if (deltaY > 0) {
							volume(absDeltaY, false);
						} else if (deltaY < 0) {
							volume(absDeltaY, true);
						}
					}
				} else { // 快进快退
					if (deltaX > 0) { // 快进
						forwardOrBack(absDeltaX, true);
					} else if (deltaX < 0) { // 快退
						forwardOrBack(absDeltaX, false);
					}
				}
				// The last point moves only after a handled step, so the next delta is measured
				// from here.
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			default:
				break;
			}
			return true;
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to checkLearnFinish and not passed to super, so the helper decides
		// whether the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.event != null) {
				this.event.checkLearnFinish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches anywhere on the activity are handed to the gesture listener, with the root view
		// as the source.
		return mTouchListener.onTouch(findViewById(R.id.audio_root), event);
	}

	/**
	 * A new thread starts on every restart: it starts the stored URL and seeks to tempPlayProgress
	 * when it is nonzero.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println(" CourseAudioPlayer_onRestart ");
		new Thread(new Runnable() {
			public void run() {
				player.start(strVideoURL);
				if (tempPlayProgress != 0) {
					player.seekTo(tempPlayProgress);
				}
			}
		}).start();
	}

	/**
	 * Reads the same "time" key that onCreate reads, and seeks the player before handing the
	 * bundle to super.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		System.out.println(" CourseAudioPlayer_onRestoreInstanceState ");
		tempPlayProgress = savedInstanceState.getInt("time");
		player.seekTo(tempPlayProgress);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Refreshes the position only while playing. Otherwise it saves whatever onPause last stored,
	 * which may be 0.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		System.out.println(" CourseAudioPlayer_onSaveInstanceState ");
		if (player.isPlaying()) {
			tempPlayProgress = player.getCurrentPosition();
			outState.putInt("time", tempPlayProgress);
		} else {
			outState.putInt("time", tempPlayProgress);
		}
		super.onSaveInstanceState(outState);
	}

}
