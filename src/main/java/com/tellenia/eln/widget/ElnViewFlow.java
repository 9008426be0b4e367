/*
 * Keeps a sliding window of adapter views in mLoadedViews, mirrored as children in the same order
 * and laid out side by side one view-width apart, and moves between them with a Scroller. Three
 * indices tie the window together: mCurrentAdapterIndex is the adapter position shown,
 * mCurrentBufferIndex is its slot in mLoadedViews, and mCurrentScreen is the page the scroll sits
 * on. Touch handling and the flip runnable both call snapToScreen; computeScroll sees the
 * animation end and calls postViewSwitched, which shifts the window, rescrolls, notifies the
 * indicator and schedules the next flip. resetFocus rebuilds the whole window.
 */
package com.tellenia.eln.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.jalvidor.wxj.R;
import com.tellenia.eln.bean.ElnShowAdBean;

import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal, page-by-page strip of adapter views (the splash ad carousel). Only the current view and
 * up to mSideBuffer views on each side are kept as children. It can flip forward by itself
 * (startAutoFlowTimer), waiting each ad's own duration when an ad list is set, else the time span.
 */
public class ElnViewFlow extends AdapterView<Adapter> {

	/**
	 * Told when the flow settles on a new adapter position.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/**
	 * Pixels per second, because velocity is computed with a 1000 ms unit.
	 */
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * Value of mNextScreen when no snap is pending.
	 */
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Kept in the same order as the children, because makeAndAddView's end or front insertion
	 * always pairs with addLast or addFirst.
	 */
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	private Adapter mAdapter;
	/**
	 * Views kept on each side of the current one; with the default of 2, at most 5 children exist.
	 */
	private int mSideBuffer = 2;
	private int mCurrentAdapterIndex;
	private int mCurrentBufferIndex;
	private int mCurrentScreen;
	private int mNextScreen = INVALID_SCREEN;
	private boolean mFirstLayout = true;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private ElnFlowIndicator mIndicator;

	private List<ElnShowAdBean> mShowAdList;
	/**
	 * Flip delay in milliseconds, used without an ad list or when an ad's duration cannot be
	 * parsed.
	 */
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Flips only while no drag or animation runs and a next adapter position exists; otherwise it
	 * just reposts itself. At the last position it keeps reposting without moving.
	 */
	private final Runnable mFlipRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && getWidth() > 0 && mTouchState == TOUCH_STATE_REST && mScroller.isFinished()
					&& mCurrentAdapterIndex + 1 < mAdapter.getCount()) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				scheduleFlip();
			}
		}
	};

	public ElnViewFlow(Context context) {
		super(context);
		init();
	}

	public ElnViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElnViewFlow);
		mSideBuffer = a.getInt(R.styleable.ElnViewFlow_sidebuffer, 2);
		a.recycle();
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setmSideBuffer(int sideBuffer) {
		// At least 1; the window is rebuilt around the current position, so every child is
		// recreated.
		mSideBuffer = Math.max(1, sideBuffer);
		if (mAdapter != null) {
			resetFocus(mCurrentAdapterIndex);
		}
	}

	public void setShowAdList(List<ElnShowAdBean> showAdList) {
		mShowAdList = showAdList;
		if (mIndicator != null) {
			// The indicator is refreshed because getViewsCount depends on this list.
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	public void setTimeSpan(long timeSpan) {
		// Takes effect at the next scheduleFlip.
		mTimeSpan = timeSpan;
	}

	public void setFlowIndicator(ElnFlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
		mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// The first flip waits one full delay for the item already shown.
		scheduleFlip();
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeCallbacks(mFlipRunnable);
	}

	/**
	 * Number of distinct items: the ad list size when one is set (the ad adapter reports an endless
	 * count), else the adapter's count.
	 */
	public int getViewsCount() {
		if (mShowAdList != null && mShowAdList.size() > 0) {
			return mShowAdList.size();
		}
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void scheduleFlip() {
		// Removing first keeps at most one flip pending.
		mHandler.removeCallbacks(mFlipRunnable);
		if (!mAutoFlow) {
			return;
		}
		long delay = mTimeSpan;
		if (mShowAdList != null && mShowAdList.size() > 0) {
			try {
				// The adapter position wraps onto the ad list, e.g. position 7 with 3 ads uses ad
				// 1; a null or non-numeric duration throws and falls back to mTimeSpan.
				delay = Long.parseLong(mShowAdList.get(mCurrentAdapterIndex % mShowAdList.size()).getDuration());
			} catch (Exception e) {
				delay = mTimeSpan;
			}
		}
		// A negative duration becomes an immediate post.
		mHandler.postDelayed(mFlipRunnable, Math.max(delay, 0));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// mAutoFlow stays true, so a later scheduleFlip resumes flipping.
		mHandler.removeCallbacks(mFlipRunnable);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		resetFocus(0);
	}

	@Override
	public View getSelectedView() {
		// Null when the window is empty.
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		resetFocus(position);
	}

	private void resetFocus(int position) {
		// Stopping the scroller and clearing mNextScreen keeps computeScroll from later calling
		// postViewSwitched on the old window.
		mScroller.forceFinished(true);
		mNextScreen = INVALID_SCREEN;
		mLoadedViews.clear();
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mCurrentAdapterIndex = 0;
			mCurrentBufferIndex = 0;
			mCurrentScreen = 0;
			return;
		}
		// Example: count 10, side buffer 2, position 1 gives first 0 and last 3, four views, and
		// slot 1.
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		int first = Math.max(0, position - mSideBuffer);
		// Long arithmetic keeps position + mSideBuffer from overflowing when the adapter reports a
		// count near Integer.MAX_VALUE.
		int last = (int) Math.min((long) mAdapter.getCount() - 1, (long) position + mSideBuffer);
		for (int i = first; i <= last; i++) {
			mLoadedViews.addLast(makeAndAddView(i, true, null));
		}
		mCurrentAdapterIndex = position;
		mCurrentBufferIndex = position - first;
		mCurrentScreen = mCurrentBufferIndex;
		// Makes the next onLayout scroll to mCurrentScreen.
		mFirstLayout = true;
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	private View makeAndAddView(int position, boolean addToEnd, View convertView) {
		// convertView is the view postViewSwitched dropped, handed back for reuse.
		View child = mAdapter.getView(position, convertView, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// An index of -1 appends and 0 prepends; no layout is requested here, so callers request
		// it.
		addViewInLayout(child, addToEnd ? -1 : 0, params, true);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every child is measured to the full size of this view, so each page is exactly one view
		// wide.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Child i lands at i * width, which is why page n corresponds to scrollX n * width.
			child.layout(childLeft, 0, childLeft + w, child.getMeasuredHeight());
			childLeft += w;
		}
		// Only when idle: e.g. width 500 and mCurrentScreen 2 give scrollX 1000.
		if ((mFirstLayout || changed) && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * (r - l), 0);
			mFirstLayout = false;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Turns the window-relative scroll into a position over the whole adapter: adapter
			// index 5, slot 2 and width 500 give offset 1500, so scrollX 1000 is reported as 2500.
			int offset = (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
			mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Returns before tracking; these moves then reach onTouchEvent, which tracks them itself.
		if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING) {
			return true;
		}
		trackVelocity(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch during an animation counts as a drag at once, so it is intercepted from the
			// children.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// A finger moving left gives a positive delta; the scroll is clamped to the first
				// and last child.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int maxX = (getChildCount() - 1) * getWidth();
				int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
				scrollTo(newX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// Positive velocity means the finger moved right, which goes to the previous page;
				// a fast fling beats position, otherwise the nearest page wins.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			recycleVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			recycleVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Rounds to the nearest page: width 500 and scrollX 760 give (760 + 250) / 500 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// Two milliseconds per pixel, so a 500 px move takes 1000 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each frame moves the scroll to the scroller's current offset until
		// the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			// Number of pages moved since the last settle; it is 0 when a drag snaps back.
			int direction = mNextScreen - mCurrentScreen;
			mCurrentScreen = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(direction);
		}
	}

	/**
	 * Moves the buffer window one step after the flow settled on a neighbour: the view now beyond
	 * mSideBuffer on the far side is dropped and handed back to the adapter for the new edge.
	 */
	private void postViewSwitched(int direction) {
		// Snapping back loads nothing and schedules no flip.
		if (direction == 0) {
			return;
		}
		int count = mAdapter.getCount();
		for (int step = Math.abs(direction); step > 0; step--) {
			if (direction > 0) {
				mCurrentAdapterIndex++;
				mCurrentBufferIndex++;
				View recycled = null;
				// Example: side buffer 2 and window [3..7] at slot 2; moving to 6 gives slot 3, so
				// view 3 is dropped and the slot returns to 2.
				if (mCurrentBufferIndex > mSideBuffer) {
					recycled = mLoadedViews.removeFirst();
					removeViewInLayout(recycled);
					mCurrentBufferIndex--;
				}
				int newPosition = mCurrentAdapterIndex + mSideBuffer;
				// The second test also fails when the int sum wrapped negative with an endless
				// count.
				if (newPosition < count && newPosition > mCurrentAdapterIndex) {
					mLoadedViews.addLast(makeAndAddView(newPosition, true, recycled));
				}
			} else {
				mCurrentAdapterIndex--;
				mCurrentBufferIndex--;
				View recycled = null;
				// Moving back leaves too many views after the current one, so the last one is
				// dropped.
				if (mLoadedViews.size() - 1 - mCurrentBufferIndex > mSideBuffer) {
					recycled = mLoadedViews.removeLast();
					removeViewInLayout(recycled);
				}
				int newPosition = mCurrentAdapterIndex - mSideBuffer;
				if (newPosition >= 0) {
					mLoadedViews.addFirst(makeAndAddView(newPosition, false, recycled));
					// Prepending shifts the current view one slot right.
					mCurrentBufferIndex++;
				}
			}
		}
		mCurrentScreen = mCurrentBufferIndex;
		requestLayout();
		// Keeps the same view on screen once the shifted children are laid out again.
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
		// Runs after every settle, including swipes, so the countdown restarts with the new item's
		// duration.
		scheduleFlip();
	}
}
