/*
 * Draws one inactive dot for each view of the attached ElnViewFlow and one active dot placed by
 * the flow's horizontal scroll. Before the flow has a width, the active dot falls back to the last
 * switched position. No dots appear until setViewFlow is called, because both drawing and
 * measuring read the count from the flow. onScrolled and onSwitched store the new scroll or
 * position and trigger a redraw.
 */
package com.tellenia.eln.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvidor.wxj.R;

/**
 * Row of dots under an ElnViewFlow, one per distinct item, with the active dot following the
 * flow's scroll. Types are 0 = stroke, 1 = fill.
 */
public class ElnCircleFlowIndicator extends View implements ElnFlowIndicator {
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mActiveRadius;
	private float mSeparation;
	private boolean mCentered;
	private ElnViewFlow mViewFlow;
	private int mCurrentScroll;
	private int mCurrentPosition;

	public ElnCircleFlowIndicator(Context context) {
		this(context, null);
	}

	public ElnCircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElnCircleFlowIndicator);
		mPaintActive.setColor(a.getColor(R.styleable.ElnCircleFlowIndicator_activeColor, 0xFFFFFFFF));
		mPaintInactive.setColor(a.getColor(R.styleable.ElnCircleFlowIndicator_inactiveColor, 0x88FFFFFF));
		mPaintActive.setStyle(a.getInt(R.styleable.ElnCircleFlowIndicator_activeType, 1) == 0
				? Paint.Style.STROKE : Paint.Style.FILL);
		mPaintInactive.setStyle(a.getInt(R.styleable.ElnCircleFlowIndicator_inactiveType, 1) == 0
				? Paint.Style.STROKE : Paint.Style.FILL);
		mRadius = a.getDimension(R.styleable.ElnCircleFlowIndicator_radius, 4 * density);
		mActiveRadius = a.getDimension(R.styleable.ElnCircleFlowIndicator_activeRadius, mRadius);
		// The default gap between centres is the widest dot plus 6 dp; at density 2 with 4 dp
		// radii, that is 16 + 12 = 28 px.
		mSeparation = a.getDimension(R.styleable.ElnCircleFlowIndicator_circleSeparation,
				2 * Math.max(mRadius, mActiveRadius) + 6 * density);
		mCentered = a.getBoolean(R.styleable.ElnCircleFlowIndicator_centered, true);
		a.recycle();
	}

	/**
	 * Width in pixels needed to show count dots (with padding).
	 */
	public int getWidht_(int count) {
		float r = Math.max(mRadius, mActiveRadius);
		// Leaves room for one full dot plus the gaps, rounded up with one extra pixel; 3 dots with
		// no padding, r 8 and gap 28 give ceil(16 + 56) + 1 = 73.
		return (int) Math.ceil(getPaddingLeft() + getPaddingRight() + 2 * r + Math.max(0, count - 1) * mSeparation) + 1;
	}

	@Override
	public void setViewFlow(ElnViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrentPosition = position;
		if (mViewFlow != null && mViewFlow.getWidth() > 0) {
			// Derives the scroll from the position, so the active dot jumps at once even without a
			// scroll callback.
			mCurrentScroll = position * mViewFlow.getWidth();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewFlow == null ? 0 : mViewFlow.getViewsCount();
		if (count == 0) {
			return;
		}
		float r = Math.max(mRadius, mActiveRadius);
		float left = getPaddingLeft() + r;
		if (mCentered) {
			// Shifts by half the spare width to centre the row; a view narrower than the row gives
			// a negative shift.
			left += (getWidth() - getWidht_(count)) / 2f;
		}
		float cy = getPaddingTop() + r;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * mSeparation, cy, mRadius, mPaintInactive);
		}
		float position;
		int flowWidth = mViewFlow.getWidth();
		if (flowWidth > 0) {
			// Scroll divided by page width gives a fractional page index, which is wrapped by
			// taking it modulo count.
			position = ((float) mCurrentScroll / flowWidth) % count;
			if (position > count - 1) {
				// Past the last page, the dot snaps instead of sliding off the row: with 3 views,
				// 2.7 goes to 0 and 2.3 stays at 2.
				position = position - (count - 1) > 0.5f ? 0 : count - 1;
			}
		} else {
			// Before layout the flow has no width, so the last switched position is used.
			position = mCurrentPosition % count;
		}
		canvas.drawCircle(left + position * mSeparation, cy, mActiveRadius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mViewFlow == null ? 0 : mViewFlow.getViewsCount();
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec) : getWidht_(count);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: (int) Math.ceil(2 * Math.max(mRadius, mActiveRadius) + getPaddingTop() + getPaddingBottom()) + 1;
		setMeasuredDimension(width, height);
	}
}
