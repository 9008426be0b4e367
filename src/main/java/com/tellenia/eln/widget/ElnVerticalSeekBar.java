package com.tellenia.eln.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn bottom to top: it is measured and laid out with width and height swapped and drawn
 * rotated by -90 degrees.
 */
public class ElnVerticalSeekBar extends SeekBar {

	public ElnVerticalSeekBar(Context context) {
		super(context);
	}

	public ElnVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The size is passed on swapped, so the track is laid out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measures as if horizontal with the specs swapped; the result is then swapped
		// back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// After rotating -90 degrees the x axis points up. Translating by -height along it moves
		// the origin to the bottom-left corner.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb position is computed from the (swapped) size, so refresh it.
		if (getWidth() > 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Drawn rotated, so the left padding lies at the bottom of the bar.
			int length = getHeight() - getPaddingLeft() - getPaddingRight();
			if (length > 0) {
				// Example: height 200, paddings 10 and 10 give length 180. A touch at y = 110 is
				// 80 px from the bottom, so with max 100 the progress is 44.
				float fromBottom = getHeight() - event.getY() - getPaddingLeft();
				// Touches in the padding or beyond the view are clamped to 0..max.
				setProgress(Math.max(0, Math.min(getMax(), (int) (getMax() * fromBottom / length))));
			}
			break;
		default:
			break;
		}
		// Every event is consumed, including those outside the bar, so a drag keeps tracking. The
		// base SeekBar touch handling is never used.
		return true;
	}
}
