// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a FrameLayout holding
// the content view, a left menu and a right (secondary) menu. Showing a menu makes it visible over the content,
// leaving the behind offset of the content uncovered; no sliding animation, and the shadows set are kept, not drawn.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View content;
	private View menu;
	private View secondaryMenu;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private float fadeDegree;
	private Drawable shadow;
	private Drawable secondaryShadow;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return content;
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setMenu(View view) {
		menu = replaceMenu(menu, view, Gravity.LEFT);
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu = replaceMenu(secondaryMenu, view, Gravity.RIGHT);
	}

	private View replaceMenu(View old, View view, int gravity) {
		if (old != null) {
			removeView(old);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
		view.setVisibility(View.GONE);
		addView(view, lp);
		applyOffset();
		return view;
	}

	private void applyOffset() {
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
		if (secondaryMenu != null) {
			((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = behindOffset;
			secondaryMenu.requestLayout();
		}
	}

	/**
	 * Any int is accepted here; the library's setMode throws for values other than LEFT, RIGHT and
	 * LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode == LEFT && isSecondaryMenuShowing() || mode == RIGHT && isMenuShowing()) {
			showContent();
		}
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Stored but never read: no drag opens a menu in this stub, while the library lets a drag from
	 * the edge margin open it.
	 */
	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadow = getResources().getDrawable(res);
	}

	public void setSecondaryShadowDrawable(int res) {
		secondaryShadow = getResources().getDrawable(res);
	}

	public void setBehindOffsetRes(int res) {
		behindOffset = getResources().getDimensionPixelSize(res);
		applyOffset();
	}

	/**
	 * Kept but unused; the library fades the menu by this degree as it opens.
	 */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu != null && secondaryMenu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (mode != RIGHT) {
			open(menu, secondaryMenu);
		}
	}

	public void showSecondaryMenu() {
		if (mode != LEFT) {
			open(secondaryMenu, menu);
		}
	}

	private void open(View show, View other) {
		if (show == null || show.getVisibility() == View.VISIBLE) {
			return;
		}
		if (other != null) {
			other.setVisibility(View.GONE);
		}
		show.setVisibility(View.VISIBLE);
		show.bringToFront();
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	public void showContent() {
		if (!isMenuShowing() && !isSecondaryMenuShowing()) {
			return;
		}
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(View.GONE);
		}
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	public void toggle() {
		if (isMenuShowing() || isSecondaryMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** A touch on the uncovered strip of content closes the open menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View open = isMenuShowing() ? menu : isSecondaryMenuShowing() ? secondaryMenu : null;
			if (open != null && (ev.getX() < open.getLeft() || ev.getX() > open.getRight())) {
				showContent();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
