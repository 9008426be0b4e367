/*
 * Shows one image full screen, taking it from the image cache, the course folder or a download, in
 * that order of preference. loadData is the entry point and must run after onCreate, because the
 * progress layer and the back bar are looked up there. A download through LoadImage shows percent
 * progress and calls setImage on success. A failed or cancelled download deletes its partial file.
 * setImage sends GIF files to a GifView and other files to a zoomable view, calls the onLoadFinish
 * hook and fades in the back bar. onDestroy cancels a pending download and recycles the zoomable
 * view.
 */
package com.davemorrissey.labs.subscaleview.activity;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.ElnBasePlayActivity;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;

public class EventHandlingActivity extends ElnBasePlayActivity implements View.OnClickListener {

	private RelativeLayout backContainer;
	protected static final String TAG = "EventHandlingActivity";
	private OnExitListener exitListener;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private HttpHandler<File> httpHandler;
	//进度层
	private TextView tv_progress;
	private LinearLayout layout_progress;
	private GifView gif_imageView;
	private SubsamplingScaleImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_activity);
		backContainer = (RelativeLayout) findViewById(R.id.item_prewview_backcontainer);
		// The back bar starts fully transparent; setImage fades it in to alpha 1 once an image is
		// shown.
		backContainer.setAlpha(0);
		layout_progress = (LinearLayout) findViewById(R.id.item_prewview_layoutprogress);
		tv_progress = (TextView) findViewById(R.id.item_prewview_dialog_tip);
		findViewById(R.id.item_prewview_back).setOnClickListener(this);
	}

	protected void loadData(String url) {
		if (TextUtils.isEmpty(url)) {
			ElnOtherutil.showToast(this, "图片加载失败！", 800);
			return;
		}

		// The cache folder is created when missing so that a download has somewhere to write.
		String rootPath = ElnDBCourseUtil.get().getImageCacheRoot(this);
		File rootFile = new File(rootPath);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		// The same file name is looked for under both the cache root and the course file root.
		String fileName = ElnCourseBean.cropFileName(url);
		File cacheFile = new File(rootPath, fileName);

		File courseFile = new File(ElnDBCourseUtil.get().getCourseFileRoot(EventHandlingActivity.this), fileName);
		// The cache copy wins over the course copy, and a download happens only when neither file
		// exists.
		if (cacheFile.exists()) {
			// 图片等文件存在缓存直接显示
			setImage(cacheFile.toString());
		} else if(courseFile.exists()){
			setImage(courseFile.toString()); 
		}else {
			// 不存在则下载显示
			LoadImage(url, cacheFile.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView:
		case R.id.gif_imageView:
			// Tapping either image view toggles the back bar between VISIBLE and GONE; both
			// branches animate alpha to 1.
			if (backContainer.getVisibility() == View.VISIBLE) {
				backContainer.setVisibility(View.GONE);
				backContainer.animate().alpha(1).setDuration(400).setListener(null);
			} else {
				backContainer.setVisibility(View.VISIBLE);
				backContainer.animate().alpha(1).setDuration(400).setListener(null);

			}
			break;
		case R.id.item_prewview_back:
			// The exit listener is optional; when none is set, the back button does nothing.
			if (exitListener != null) {
				exitListener.onExit();
			}
			break;

		}
	}

	private void LoadImage(String url, final String cacheUrl) {
		HttpUtils httpUtils = new HttpUtils();
		// The handler is kept so that onDestroy can cancel a download that is still running.
		httpHandler = httpUtils.download(url, cacheUrl, true, false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				LogUtil.d(TAG, "LoadImage-->onStart");
				layout_progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtil.d(TAG, "LoadImage-->onLoading");
				// For example, current 512 and total 2048 give 0.25 × 100, which is 25 percent.
				int percentage = (int) ((double) current / total * 100);
				tv_progress.setText("正在加载 " + percentage + "%");
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtil.d(TAG, "LoadImage-->onSuccess");
				setImage(cacheUrl);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.d(TAG, "LoadImage-->onFailure");
				// The partial file is removed so that a later loadData does not treat it as a
				// cached image.
				File cacheFile = new File(cacheUrl);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LogUtil.d(TAG, "LoadImage-->onCancelled");
				File cacheFile = new File(cacheUrl);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			}
		});

	}

	public void setImage(String url) {
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
		// decoding pixels; the zoomable branch uses these sizes.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);
		
		layout_progress.setVisibility(View.GONE);

		onLoadFinish();
		backContainer.setVisibility(View.VISIBLE);
		backContainer.animate().alpha(1).setDuration(400).setListener(null);
		// The suffix test is case-sensitive, so a name ending in ".GIF" goes to the zoomable view.
		if(url.endsWith(".gif")){
			gif_imageView = (GifView) findViewById(R.id.gif_imageView);
			try {
				gif_imageView.setVisibility(View.VISIBLE);
				gif_imageView.setOnClickListener(this);
				// If the file stream cannot be opened, the catch block shows an error toast
				// instead.
				gif_imageView.setGifImage(new FileInputStream(url));
			} catch (Exception e) {
				ElnOtherutil.showToast(this, "图片加载错误！", 800);
				e.printStackTrace();
			}
		}else{ 
			imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(this);
			// Zoom is capped at four times.
			imageView.setMaxScale(4);
			int width = options.outWidth;
			int height = options.outHeight;
			// Tall images, such as 500×1200, where 1200 is more than twice 500, get scale type 2
			// and start at scale 0.5 anchored at point (0,0). All other images get scale type 1.
			if (height > width * 2) {
				imageView.setMinimumScaleType(2);
				imageView.setImage(ImageSource.uri(url), new ImageViewState(0.5F, new PointF(0, 0), 0));
			} else {
				imageView.setMinimumScaleType(1);
				imageView.setImage(ImageSource.uri(url));
			}
		}
	}

	/**
	 * This hook is empty here; setImage calls it just before the back bar is shown, so a subclass
	 * can override it.
	 */
	protected void onLoadFinish() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops download callbacks from updating views after the activity is destroyed.
		if (httpHandler != null) {
			httpHandler.cancel();
			httpHandler = null;
		}
		if(gif_imageView!=null){
			gif_imageView = null;
		}
		if(imageView!=null){
			// recycle releases the bitmap data held by the zoomable view.
			imageView.recycle();
			imageView = null;
		}

	}

	public void setExitListener(OnExitListener exitListener) {
		this.exitListener = exitListener;
	}

	/**
	 * The back button calls this callback, which is set through setExitListener.
	 */
	public interface OnExitListener {
		public void onExit();
	}

}
