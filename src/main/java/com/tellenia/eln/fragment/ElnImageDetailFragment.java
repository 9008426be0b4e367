/*
 * Shows one image, whose URL is passed through the arguments built by newInstance, with a
 * loading-percentage overlay that is hidden once the image appears. The URL is read in onCreate
 * and the views are looked up in onCreateView. Loading starts in onActivityCreated through the
 * shared application BitmapUtils, and only when the host is ElnPhotoActivity, so the views already
 * exist when the callback updates them. If loading fails and the URL contains "base64", the
 * callback decodes the data itself. Page start and end are reported to StatService on resume and
 * pause.
 */
package com.tellenia.eln.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.ElnPhotoActivity;
import com.tellenia.eln.selectmorepicture.ElnBase64s;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * 显示大图
 */
public class ElnImageDetailFragment extends Fragment{
	/**
	 * Bundle key shared by newInstance and onCreate.
	 */
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private static final String TAG = ElnImageDetailFragment.class.getSimpleName();
	private String mImageUrl;
	private ImageView mImageView;
	private LinearLayout photo_linear;
	private TextView photo_text;

	/**
	 * Storing the URL in the arguments, rather than a field, lets it come back when Android
	 * re-creates the fragment from its saved state.
	 */
	public static ElnImageDetailFragment newInstance(String imageUrl){
		LogUtil.d(TAG, "start:newInstance");
		final ElnImageDetailFragment f = new ElnImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		LogUtil.d(TAG, "stop:newInstance");
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "start:onCreate");
		// Missing arguments leave mImageUrl null, and that null is passed on to display.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
		LogUtil.d(TAG, "stop:onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d(TAG, "start:onCreateView");
		final View v = inflater.inflate(R.layout.eln_image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		photo_linear = (LinearLayout) v.findViewById(R.id.photo_linear);
		photo_text = (TextView) v.findViewById(R.id.photo_text);
		LogUtil.d(TAG, "stop:onCreateView");
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "start:onActivityCreated");
		if (ElnPhotoActivity.class.isInstance(getActivity())) {
			// load image
			ElnApplication.bitmapUtils.configDefaultShowOriginal(false);
			ElnApplication.bitmapUtils.display(mImageView, mImageUrl,new CustomBitmapLoadCallBack());
		}
		// Pass clicks on the ImageView to the parent activity to handle
		if (View.OnClickListener.class.isInstance(getActivity()) && hasHoneycomb()) {
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
		LogUtil.d(TAG, "stop:onActivityCreated");
	}

	public boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * This is called when the Fragment is destroyed. Here we ensure the
	 * ImageView's Drawable is set to null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageView != null) {
			// Clearing the drawable drops the image view's reference to the loaded bitmap.
			mImageView.setImageDrawable(null);
		}
	}
	
	/**
	 * 自定义加载图片回调
	 * 
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
	
	    @Override
	    public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
	        super.onLoadStarted(container, uri, config);
	    }
	
	    @Override
	    public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
	        super.onLoading(container, uri, config, total, current);
	        // Converting to double avoids integer division: current 512 of total 2048 gives 25.0,
	        // shown as "25%". With total 0, current 0 gives NaN, which the int cast turns into 0.
	        final double currentSize = current;
			final double totalSize = total;
			final double i=(currentSize/totalSize)*100;
			photo_text.setText("正在加载 "+(int)i+"%");
	    }
	
	    @Override
	    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
	        super.onLoadCompleted(container, uri, bitmap, config, from);
	        photo_linear.setVisibility(View.GONE);
	        // Images more than twice as tall as they are wide fill the view cropped; for example,
	        // 400×900 is cropped while 400×800 is fitted whole.
	        if(bitmap.getHeight() > bitmap.getWidth() * 2) {
	        	container.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        } else {
	        	container.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        }
	    }
	    
	    @Override
	    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
	    	// Only the exact "data:image/png;base64," prefix is removed; any other prefix reaches
	    	// the decoder unchanged.
	    	if(uri.contains("base64")||uri.contains("BASE64")){
	    		// base64 数据直接解码显示
	    		String mBitmap=uri.replace("data:image/png;base64,", "");
	    		Bitmap bmp = ElnBase64s.stringtoBitmap(mBitmap);
	    		if(bmp!=null){
	    			container.setImageBitmap(bmp);
	    		}
	    		// The overlay is hidden even when decoding returns null, which leaves the view
	    		// blank.
	    		photo_linear.setVisibility(View.GONE);
	    	}else{
	    		// Non-base64 URLs get the library's default failure handling, and the overlay
	    		// stays visible.
	    		super.onLoadFailed(container, uri, drawable);
	    	}
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// TAG is the page name, so this call and onPageEnd in onPause form one tracked visit.
		StatService.onPageStart(ElnImageDetailFragment.this.getActivity(), TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(ElnImageDetailFragment.this.getActivity(), TAG);
	}
}
