/*
 * Shows a set of image URIs from the launching intent as swipeable full-screen pages, each loaded
 * through the application's shared bitmap loader with a progress overlay. onCreate wires the views
 * and hands the array to display, which builds the adapter and the page listener that keeps the
 * "n/total" label current. A tap anywhere toggles the back bar, and Back or the back button go
 * through an optional exit listener before finishing. A static flag, reset in onDestroy, records
 * when the count of loaded tall images reaches the number of URIs.
 */
package com.tellenia.eln.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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

import uk.co.senab.photoview.sample.HackyViewPager;

@SuppressLint("NewApi")
public class ElnImageViewPagerActivity extends ElnBasePlayActivity {
	private String[] uris;
	private HackyViewPager viewPager;
	private int defaultPosition;
	private PageChangeListener pageChangeListener;
	private MyPagerAdapter pagerAdapter;

	private TextView pageIndex;
	public static final String DEFAULTPOSITION = "defaultPosition";
	private RelativeLayout backContainer;
	private int width;
	private LinearLayout backBtn;
	private OnExitListener exitListener;
	DisplayImageOptions options;
	/**
	 * Static, so the value is shared by every instance of this activity and read from outside
	 * without one; onDestroy sets it back to false.
	 */
	public static boolean isdownloaded = false;
	/**
	 * Counts only loads whose bitmap is more than twice as tall as wide, so the flag above turns
	 * true only when that many tall images have loaded.
	 */
	private int picCount = 0;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eln_activity_prewview);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();     
	    float density = dm.density;//屏幕密度
	    width = (int) (dm.widthPixels/density + 0.5f);//屏幕宽度(dp)

	   width = width + 16000 / width;
		
		defaultPosition = getIntent().getIntExtra(DEFAULTPOSITION, 0);
		viewPager = (HackyViewPager) findViewById(R.id.image_prewview_viewpager);
		viewPager.setOffscreenPageLimit(1);
		backBtn = (LinearLayout) findViewById(R.id.item_prewview_back);
		backContainer = (RelativeLayout) findViewById(R.id.item_prewview_backcontainer);
		// The back bar starts fully transparent; the first completed load makes it visible and
		// fades it in.
		backContainer.setAlpha(0);
		
		pageIndex = (TextView) findViewById(R.id.item_prewview_pageidex);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitListener != null)
					exitListener.onExit();
				else
					finish();
			}
		});

		// Without a "uris" extra nothing is displayed and the pager stays empty.
		uris = getIntent().getStringArrayExtra("uris");
		if (uris != null)
			display(uris);

	}

	@SuppressLint("NewApi")
	public void display(String[] uris) {
		try {
			pagerAdapter = new MyPagerAdapter(this, uris);
			viewPager.setAdapter(pagerAdapter);
			// The page is chosen before the listener is attached, so the label for the starting
			// page is set directly below instead of through onPageSelected.
			viewPager.setCurrentItem(defaultPosition);
			pageChangeListener = new PageChangeListener(uris);
			viewPager.setOnPageChangeListener(pageChangeListener);
			pageIndex.setText((viewPager.getCurrentItem() + 1) + "/" + uris.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	float x = 0, y = 0;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch counts as a tap when down and up lie within 50 px on both axes, e.g. down at
		// (100,200) and up at (130,240) differ by 30 and 40; a swipe of 80 px does not toggle the
		// bar.
		if(ev.getAction() == MotionEvent.ACTION_UP){
			boolean isClick = false;
			if(Math.abs(x - ev.getX()) < 50 && Math.abs(y - ev.getY()) < 50) {
				isClick = true;
			}
			
			if(isClick){
				if(backContainer.getVisibility() == View.VISIBLE){
					backContainer.setVisibility(View.GONE);
					backContainer.animate().alpha(1).setDuration(400)
					.setListener(null);
				}else{
					backContainer.setVisibility(View.VISIBLE);
					backContainer.animate().alpha(1).setDuration(400)
					.setListener(null);
				}
			}
		}else if(ev.getAction() == MotionEvent.ACTION_DOWN){
			x = ev.getX();
			y = ev.getY();
		}
		
		// The event is always passed on, so the pager still swipes and zooms whether or not it was
		// treated as a tap.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a listener set, Back calls it and is consumed; the listener decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitListener == null)
				return super.onKeyDown(keyCode, event);
			exitListener.onExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected interface OnExitListener {
		public void onExit();
	}

	public void setExitListener(OnExitListener exitListener) {
		this.exitListener = exitListener;
	}

	/**
	 * Keeps the index of the last selected page so getImageUri can return that page's URI, or null
	 * when the index is past the end of the array.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		private String[] uris;

		public PageChangeListener(String[] uris) {
			this.uris = uris;
		}

		private int position;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;
			pageIndex.setText((position + 1) + "/" + uris.length);
		}

		public String getImageUri() {
			if (position >= uris.length) {
				System.out.println("数组越界了");
				return null;
			} else {
				return uris[position];
			}
		}
	}

	/**
	 * Builds one page per URI on demand; with an offscreen limit of 1 only the current page and
	 * its neighbours hold inflated views at once.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		Context context;
		String[] uris;

		public MyPagerAdapter(Context context, String[] uris) {
			this.context = context;
			this.uris = uris;
		}

		@Override
		public int getCount() {
			return uris.length;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.eln_item_prewview, null);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.item_prewview_image);
			final LinearLayout layout_progress = (LinearLayout) view
					.findViewById(R.id.item_prewview_layoutprogress);
			final TextView tv_progress = (TextView) view
					.findViewById(R.id.item_prewview_dialog_tip);
			
			// The loader callbacks post their view changes through runOnUiThread, so the overlay
			// and image are touched on the main thread whichever thread reports progress.
			DefaultBitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>(){
				@Override
				public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
					super.onLoadStarted(container, uri, config);
					
					ElnImageViewPagerActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							layout_progress.setVisibility(View.VISIBLE);
						}
					});
				}
				
				@Override
				public void onLoading(ImageView container, String uri,
						BitmapDisplayConfig config, final long total,final  long current) {
					super.onLoading(container, uri, config, total, current);
					
					ElnImageViewPagerActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Converts bytes to a whole percent, e.g. 2500 of 10000 gives 25; the
							// double division keeps small ratios from truncating to 0 before
							// scaling.
							int p = (int) (( (double) current / total * 100));
							tv_progress.setText("正在加载 " + p + "%");
						}
					});
				}
				
				@Override
				public void onLoadCompleted(ImageView container, String uri,
						final Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					super.onLoadCompleted(container, uri, bitmap, config,
							from);
					
					ElnImageViewPagerActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							layout_progress.setVisibility(View.GONE);
							onLoadFinish();
							
							backContainer.setVisibility(View.VISIBLE);
							backContainer.animate().alpha(1).setDuration(400)
							.setListener(null);
							
							// A bitmap taller than twice its width, e.g. 500x1200 since 1200 >
							// 1000, is cropped to fill; a 500x900 one is fitted whole instead.
							if(bitmap.getHeight() > bitmap.getWidth() * 2){
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								
								picCount ++;
								if(uris.length == picCount)
									isdownloaded = true;
							}else{
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
						}
					});
				}
				
				@Override
				public void onLoadFailed(ImageView container, String uri,
						Drawable drawable) {
					super.onLoadFailed(container, uri, drawable);
					ElnImageViewPagerActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							layout_progress.setVisibility(View.GONE);
						}
					});
				}
			};
			
			// The label starts without a percent until the first onLoading call replaces it.
			tv_progress.setText("正在加载");
			
			String url = uris[position];
			
			// This changes a setting on the application-wide loader, so it also applies to other
			// displays that use the same instance.
			ElnApplication.bitmapUtils.configDefaultShowOriginal(true);
			ElnApplication.bitmapUtils.display(imageView, url, callback);

			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared flag so a later instance starts from false.
		isdownloaded = false;
		super.onDestroy();
	}
	
	
	/**
	 * Empty hook called on the UI thread after each successful image load, once the progress
	 * overlay is hidden; subclasses override it to react.
	 */
	protected void onLoadFinish() {
		
	}
}
