/*
 * Extends MediaPlayer so one object plays a clip by path and reports its state to a single
 * listener: ready, buffering percent, progress percent, pause, stop and completion. start(path)
 * resets, loads and prepares synchronously. The overridden start() then runs a loop on mHandler
 * that sends message 1 to handler each second, and handler turns position over duration into a
 * percent. pause, stop and completion end that loop, and stop also releases the player. The
 * isPlaying and isPause flags are set by this class's own calls rather than read from the platform
 * player.
 */
package com.tellenia.eln.widget;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AudioPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener {

	private boolean isPlaying = false;
	private boolean isPause = false;
	private OnPlayStatusListener listener;
	private String path;

	Handler mHandler = new Handler();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					if (listener != null) {
						// For example, 30000 ms into a 120000 ms clip gives 25; any exception
						// while reading the player, such as after release, is printed and that
						// tick is skipped.
						double mMax = Double.valueOf(getDuration());
						double position = Double.valueOf(getCurrentPosition());
						double pp = position / mMax * 100;
						listener.onPlaying((int) pp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public AudioPlayer() {
		super();
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnBufferingUpdateListener(this);
	}

	public void start(String path) {
		this.path = path;
		try {
			// reset returns the player to the idle state, which setDataSource needs when a clip
			// was loaded before.
			reset();
			setDataSource(path);
			if (listener != null) {
				listener.onReady();
			}
			// prepare blocks the caller until the clip is loaded; its failures and those above are
			// rethrown unchecked.
			prepare();
			start();
		} catch (IllegalStateException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		isPlaying = true;
		isPause = false;
		// Post a progress update every second until paused, stopped or completed; an earlier
		// progress task is dropped first so only one runs.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				mHandler.postDelayed(this, 1000);
			}
		});
	}
	
	
	public boolean isPause(){
		return this.isPause;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public void stop() {
		try {
			super.stop();
			// Rewinds to the start; a failure here is printed, and the flags, listener and release
			// below still run.
			seekTo(0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isPause = false;
		isPlaying = false;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (listener != null) {
			listener.onStop();
		}
		// After release this object can no longer be prepared or started, so a new AudioPlayer is
		// needed.
		release();
	}

	public static int getDuration(String path) {
		// Uses a separate short-lived player, prepared synchronously, only to read the clip length
		// in milliseconds; this instance's state is untouched.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		int dur = player.getDuration();
		player.release();
		return dur;
	}

	public String getPlayingPath() {
		return this.path;
	}

	public void setOnPlayStatusListener(OnPlayStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		isPlaying = false;
		if (listener != null) {
			listener.onCompletion();
		}
		// Clears both handlers one second after completion, unless a new clip is playing by then,
		// so any progress message still in flight is dropped then.
		new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (isPlaying) {
					return;
				}
				handler.removeMessages(0);
				handler.removeCallbacksAndMessages(null);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
				}
			}
		}.start();
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		isPlaying = false;
		isPause = true;
		if (listener != null) {
			listener.onPause();
		}
		// Ends the progress loop; calling start() again resumes playback and restarts it.
		handler.removeMessages(0);
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (listener != null) {
			listener.onBuffer(percent);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String formatTime(long time) {
		// Formats milliseconds as minutes and seconds: 75000 gives "01:15". The minutes wrap after
		// 59. The time is formatted in UTC, so the default time zone's offset does not shift it.
		DateFormat dateFormat = new SimpleDateFormat("mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(new Date(time));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (listener != null) {
			listener.onReady();
		}
	}

	public interface OnPlayStatusListener {
		void onBuffer(int percent);

		void onPause();

		void onCompletion();

		void onPlaying(int progress);

		void onReady();

		void onStop();
	}
}
