package com.tellenia.eln.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills the whole space its parent gives it (no letterboxing) and reports start,
 * pause and stop to a PlayPauseListener.
 */
public class ElnFullScreenVideoView extends VideoView {

	/**
	 * Playback states as passed on by ElnMyVideoView; this view itself reports onPlay, onPause and
	 * onStop, the owner of the view reports the others.
	 */
	public interface PlayPauseListener {
		void onPlay();

		void onPause();

		void onStop();

		void onProgress(int progress);

		void onError(int what, int extra);

		void onReady();

		void onComplete();
	}

	private PlayPauseListener mListener;

	public ElnFullScreenVideoView(Context context) {
		super(context);
	}

	public ElnFullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the parent's size for EXACTLY and AT_MOST and ignores the video's aspect ratio, so
		// the picture is stretched to fill. UNSPECIFIED gives 0.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void start() {
		// The listener is told after the player call, so it sees the new state. It is told even
		// when no listener-visible change happened.
		super.start();
		if (mListener != null) {
			mListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null) {
			mListener.onPause();
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (mListener != null) {
			mListener.onStop();
		}
	}
}
