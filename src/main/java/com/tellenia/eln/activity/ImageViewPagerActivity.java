/*
 * Shows a swipeable full-screen gallery of image URIs passed in the "uris" intent extra, opening
 * at the page given by DEFAULTPOSITION. display builds a MyPagerAdapter and a PageChangeListener
 * over the same array. Each page loads its bitmap through ElnApplication.bitmapUtils with a
 * callback that shows load progress and fades in the backContainer overlay. Taps toggle that
 * overlay. The back button and the back key both call exitListener when it is set and otherwise
 * finish the activity. The static isdownloaded flag is set from load callbacks and reset in
 * onDestroy.
 */
package com.tellenia.eln.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.ElnApplication;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.photoview.sample.HackyViewPager;

@SuppressLint("NewApi")
public class ImageViewPagerActivity extends BasePlayActivity {
	DisplayImageOptions options;
	/**
	 * Intent extra key read in onCreate; when the extra is missing the pager opens at index 0.
	 */
	public static final String DEFAULTPOSITION = "defaultPosition";
	private int defaultPosition;
	private HackyViewPager viewPager;
	private MyPagerAdapter awesomeAdapter;
	private String[] uris;
	private LinearLayout backBtn;
	private TextView pageIndex;
	private RelativeLayout backContainer;
	private PageChangeListener pageChangeListener;
	/**
	 * One counter for the whole activity, raised only by completed loads whose bitmap is more than
	 * twice as tall as it is wide.
	 */
	private int picCount = 0;
	private OnExitListener exitListener;
	private CountDownTimer disMissTimer = new CountDownTimer(5000, 1000) {

		@Override
		public void onTick(long arg0) {
		}

		@Override
		public void onFinish() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					backContainer.animate()
							.alpha(0f)
							.setDuration(400)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {

									backContainer.setVisibility(View.GONE);
								}
							});
				}
			});

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prewview);
		defaultPosition = getIntent().getIntExtra(DEFAULTPOSITION, 0);
		viewPager = (HackyViewPager) findViewById(R.id.image_prewview_viewpager);
		// With a limit of 1, pages beyond one on each side of the current page are not kept, so at
		// most three pages are inflated and loading at once.
		viewPager.setOffscreenPageLimit(1);
		backBtn = (LinearLayout) findViewById(R.id.item_prewview_back);
		backContainer = (RelativeLayout) findViewById(R.id.item_prewview_backcontainer);
		// The overlay starts fully transparent and is shown later by a completed load or by a tap.
		backContainer.setAlpha(0f);
		pageIndex = (TextView) findViewById(R.id.item_prewview_pageidex);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as onKeyDown: a set exitListener replaces finish().
				if (exitListener != null)
					exitListener.onExit();
				else
					finish();
			}
		});
		// Without a "uris" extra nothing is shown, and display can be called later with an array.
		uris = getIntent().getStringArrayExtra("uris");
		if (uris != null)
			display(uris);
	}

	/**
	 * Hook run on the UI thread after each page's bitmap completes; it does nothing here.
	 */
	protected void onLoadFinish() {
	};

	/**
	 * The adapter must be set before setCurrentItem, and the listener is attached afterwards, so
	 * the first jump is not reported; the manual onPageSelected call fills the counter instead.
	 * Example: 4 URIs and defaultPosition 2 show "3/4". Any exception is reported to MobclickAgent
	 * and printed, and the pager stays as it was.
	 */
	public void display(String[] uris) {
		try {
			awesomeAdapter = new MyPagerAdapter(this, uris);
			viewPager.setAdapter(awesomeAdapter);
			viewPager.setCurrentItem(defaultPosition);
			pageChangeListener = new PageChangeListener(uris);
			viewPager.setOnPageChangeListener(pageChangeListener);
			pageChangeListener.onPageSelected(viewPager.getCurrentItem());
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
			e.printStackTrace();
		}
	}

	/**
	 * Coordinates of the most recent ACTION_DOWN, compared on ACTION_UP.
	 */
	float x = 0f;
	float y = 0f;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through here before the pager sees it, so taps toggle the overlay
		// even on a zoomable page, and super is always called so swiping still works. Example:
		// down at (100,200) and up at (140,230) differ by 40 and 30, both under 50, so it counts
		// as a tap; a 60 px swipe does not.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			boolean isClick = false;
			// a small movement between down and up counts as a tap
			if (Math.abs(x - ev.getX()) < 50 && Math.abs(y - ev.getY()) < 50) {
				isClick = true;
			}
			if (isClick) {
				if (backContainer.getVisibility() == View.VISIBLE) {
					backContainer.setVisibility(View.GONE);
					backContainer.animate().alpha(1f).setDuration(400)
							.setListener(null);
				} else {
					backContainer.setVisibility(View.VISIBLE);
					backContainer.animate().alpha(1f).setDuration(400)
							.setListener(null);
				}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x = ev.getX();
			y = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Static, so it is shared by every instance; onDestroy sets it back to false.
	 */
	public static boolean isdownloaded = false;

	/**
	 * Keeps the selected position for getImageUri and writes the page counter text.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int position;
		private String[] uris;

		public PageChangeListener(String[] uris) {
			this.uris = uris;
		}

		public void onPageSelected(int position) {
			this.position = position;
			// Positions are 0-based, so the text is shown 1-based out of the total.
			pageIndex.setText((position + 1) + "/" + uris.length);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public String getImageUri() {
			// Returns null instead of throwing when the stored position is past the array end.
			if (position >= uris.length) {
				System.out.println("数组越界了");
				return null;
			} else
				return uris[position];
		}
	}

	private class MyPagerAdapter extends PagerAdapter {
		Context context;
		String[] uris;

		public MyPagerAdapter(Context context, String[] uris) {
			this.context = context;
			this.uris = uris;
		}

		public int getCount() {
			return uris.length;
		}

		public Object instantiateItem(View container, final int position) {

			// Inflated without a parent, then added to the pager at index 0; the returned view is
			// the key that isViewFromObject matches.
			View view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_prewview, null);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.item_prewview_image);
			final LinearLayout layout_progress = (LinearLayout) view
					.findViewById(R.id.item_prewview_layoutprogress);
			final TextView tv_progress = (TextView) view
					.findViewById(R.id.item_prewview_dialog_tip);
			// The loader's callbacks may arrive off the UI thread, so each view change is posted
			// with runOnUiThread.
			DefaultBitmapLoadCallBack callback = new DefaultBitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadStarted(ImageView container, String uri,
						BitmapDisplayConfig config) {
					super.onLoadStarted(container, uri, config);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							layout_progress.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onLoading(ImageView container, String uri,
						BitmapDisplayConfig config, final long total,
						final long current) {
					super.onLoading(container, uri, config, total, current);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Example: current 512 of total 2048 gives 0.25, shown as 25%.
							double progress = (double) current / (double) total;
							int p = (int) (progress * 100);
							tv_progress.setText("正在加载 " + p + "%");
						}
					});
				}

				@Override
				public void onLoadCompleted(ImageView container, String uri,
						final Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					super.onLoadCompleted(container, uri, bitmap, config, from);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							layout_progress.setVisibility(View.GONE);
							onLoadFinish();
							backContainer.setVisibility(View.VISIBLE);
							backContainer.animate().alpha(1f).setDuration(400)
									.setListener(null);
							// A 400x1000 bitmap (1000 > 800) is cropped to fill the view; a
							// 400x700 bitmap is fitted whole.
							if (bitmap.getHeight() > bitmap.getWidth() * 2) {
								imageView
										.setScaleType(ImageView.ScaleType.CENTER_CROP);
								picCount++;
								// isdownloaded turns true once this counter equals the number of
								// URIs.
								if (uris.length == picCount)
									isdownloaded = true;
							} else {
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
						}
					});

				}

				@Override
				public void onLoadFailed(ImageView container, String uri,
						Drawable drawable) {
					super.onLoadFailed(container, uri, drawable);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A failed load only hides the progress; neither onLoadFinish nor the
							// overlay is touched.
							layout_progress.setVisibility(View.GONE);
						}
					});

				}

			};
			// Initial text shown until the first onLoading callback writes a percentage.
			tv_progress.setText("正在加载");
			final String url = uris[position];
			ElnApplication.bitmapUtils.display(imageView, url, callback);
			((ViewPager) container).addView(view, 0);
			return view;
		}

		/**
		 * Removes exactly the view that instantiateItem returned for this position.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public boolean isViewFromObject(View container, Object object) {
			return container == ((View) object);
		}

		public void finishUpdate(View container) {
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Nothing is saved, and restoreState ignores what it is given, so pages are rebuilt from
		 * uris.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a listener set, the back key is consumed by returning true and the listener decides
		// what happens next.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitListener == null) {
				return super.onKeyDown(keyCode, event);
			} else {
				exitListener.onExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets a subclass or caller replace the default finish() for the back button and back key.
	 */
	protected interface OnExitListener {
		void onExit();
	}

	public void setExitListener(OnExitListener exitListener) {
		this.exitListener = exitListener;
	}

	@Override
	protected void onDestroy() {
		// Resets the shared flag so the next opened gallery starts from false.
		isdownloaded = false;
		super.onDestroy();
	}
}
