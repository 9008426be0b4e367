package com.tellenia.eln.widget.lisview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.wxj.R;

/**
 * ListView with pull-to-refresh (a header that is pulled down past its height, then released).
 * The header is the list's first row, so adapter item n is at list position n + 1.
 */
public class DiyListView extends ListView {

	/**
	 * Told when the user released the header (refresh); this list has no load-more footer, so
	 * onLoadMore is never called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance is divided by this, so the header follows the finger at a lower rate. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mRefreshing;

	public DiyListView(Context context) {
		super(context);
		init(context);
	}

	public DiyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against the list only for its layout params, then added as header row 0.
		View header = inflater.inflate(R.layout.eln_xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.header_height);
		// The header starts folded.
		setHeaderVisibleHeight(0);
		addHeaderView(header);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/** Load-more is off: its only caller turns it off, so the list keeps no footer. */
	public void setPullLoadEnable(boolean enable) {
	}

	/**
	 * Ends the refresh started by the header and folds the header away.
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
		setHeaderVisibleHeight(0);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderVisibleHeight() {
		// The header row wraps this content, so its layout height is the visible pull.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Never negative, so dragging up past folded leaves it at 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no gesture is tracked, e.g. when the DOWN was not seen. The first event then
		// sets the start.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only while the header row is on screen, and only when it is already open or
			// the finger moves down. Moving up shrinks an open header.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// Example: a 90 px finger move grows the header by 50 px.
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				boolean ready = getHeaderVisibleHeight() > mHeaderHeight;
				mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				mHeaderArrow.setRotation(ready ? 180 : 0);
				// Keeps the header row at the top while the list would otherwise scroll.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0 && !mRefreshing) {
				// Released beyond the header height, the header locks at full height until
				// stopRefresh. Released short of it, the header folds away.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
					mRefreshing = true;
					setHeaderVisibleHeight(mHeaderHeight);
					mHeaderArrow.setRotation(0);
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// The list still gets every event, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}
}
