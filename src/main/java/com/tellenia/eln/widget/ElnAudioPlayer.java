/*
 * A MediaPlayer subclass that plays a path and reports status to one OnPlayStatusListener. It
 * keeps its own playing and paused flags. start(String) resets the player, sets the source,
 * prepares synchronously and then calls start(). start() posts a task to mHandler that repeats
 * every second and sends message 1 to handler, which turns position over duration into a percent
 * for onPlaying. pause, stop and the delayed cleanup after completion remove that task. stop also
 * releases the native player, which ends this instance's use.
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

/**
 * 音频播放器
 *
 */
public class ElnAudioPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {

    /**
     * Receives status callbacks. onReady is called from start(String) before prepare and again
     * from onPrepared, onBuffer receives the buffering percent, and onPlaying receives the played
     * percent from 0 to 100.
     */
    public interface OnPlayStatusListener {
        void onReady();

        void onStop();

        void onPause();

        void onCompletion();

        void onBuffer(int present);

        void onPlaying(int percent);
    }

    /**
     * This flag is what the overridden isPlaying returns, instead of the native player state.
     * start sets it, while pause, stop and completion clear it.
     */
    private boolean isPlaying = false;
    private String path;
    private boolean isPause = false;
    private OnPlayStatusListener listener;

    /**
     * Registers this object as its own prepared, completion and buffering listener, so a later
     * external setOn...Listener call would replace these hooks.
     */
    public ElnAudioPlayer() {
        super();
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnBufferingUpdateListener(this);
    }

    public void start(String path) {
        this.path = path;
        try {
            // Reset comes first so a player that already holds another source can take the new
            // path. Both IllegalStateException and IOException come back as unchecked
            // RuntimeException.
            reset();
            setDataSource(path);
            if (listener != null) {
                listener.onReady();
            }
            // The synchronous prepare blocks the calling thread until the source is ready.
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
        // Posts a task that re-posts itself every 1000 ms; it runs until pause, stop, the next
        // start or the cleanup after completion removes it.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                handler.sendEmptyMessage(1);
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the player, so
     * both handlers need that thread to have one.
     */
    Handler mHandler = new Handler();

    // 处理播放的SeekBar
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    if (listener != null) {
                        double mMax = Double.valueOf(getDuration());
                        double pos = Double.valueOf(getCurrentPosition());
                        // For example, a duration of 200000 ms and a position of 50000 ms give 25.
                        // A zero duration with a nonzero position makes an infinite double, which
                        // casts to Integer.MAX_VALUE.
                        double p = pos / mMax * 100;
                        listener.onPlaying((int) p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    public boolean isPause() {
        return isPause;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void stop() {
        try {
            super.stop();
            this.seekTo(0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isPause = false;
        isPlaying = false;
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }

        if (listener != null)
            listener.onStop();
        release();
    }

    /**
     * Opens a separate temporary MediaPlayer, prepares it synchronously and returns its duration
     * in milliseconds. An IOException comes back as a RuntimeException.
     */
    public static int getDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            int timeLen = player.getDuration();
            player.release();
            return timeLen;
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String getPlayingPath() {
        return path;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlaying = false;
        if (listener != null)
            listener.onCompletion();
        // Progress ticks keep running for one more second after completion before the callbacks
        // are removed, unless playback has started again by then.
        new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A start within that second has posted its own loop, which must not be cancelled.
                if (isPlaying) return;
                handler.removeMessages(0);
                handler.removeCallbacksAndMessages(null);
                if(mHandler!=null){
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        // super.pause runs first, so if it throws IllegalStateException the flags, listener and
        // callbacks stay unchanged.
        super.pause();
        isPlaying = false;
        isPause = true;
        if (listener != null)
            listener.onPause();
        handler.removeMessages(0);
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null)
            listener.onBuffer(percent);
    }

    @SuppressLint("SimpleDateFormat")
    public String formatTime(long time) {
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hms = formatter.format(new Date(time));
        return hms;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onReady();
        }
    }
}
