/*
 * Adapts the album list to cells, loading each album's first picture as its cover through this
 * adapter's own ElnBitmapCache. Covers arrive through one shared callback that checks the cell
 * still shows the same album before setting the bitmap.
 */
package com.tellenia.eln.selectmorepicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.selectmorepicture.ElnBitmapCache.ImageCallback;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Album cells: the newest picture as cover, the album name and its picture count.
 */
public class ElnImageBucketAdapter extends BaseAdapter {
	private Activity act;
	private List<ElnImageBucket> dataList;
	private ElnBitmapCache cache = new ElnBitmapCache();

	public ElnImageBucketAdapter(Activity act, List<ElnImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	/**
	 * Frees the cover bitmaps; called when the album screen goes away.
	 */
	public void clearCache() {
		// Recycles every cached cover still alive, then empties the map, so displayBmp decodes
		// covers anew afterwards.
		for (SoftReference<Bitmap> ref : cache.getImageCache().values()) {
			Bitmap bmp = ref.get();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		cache.getImageCache().clear();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.eln_item_image_bucket, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ElnImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		// count is the number of pictures the scan put in the album.
		holder.count.setText(String.valueOf(bucket.count));
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ElnImageItem cover = bucket.imageList.get(0);
			// The tag is set before displayBmp because a cached cover reaches the callback at
			// once, inside that call.
			holder.iv.setTag(cover.imagePath);
			cache.displayBmp(holder.iv, cover.thumbnailPath, cover.imagePath, callback);
		} else {
			// Clearing the tag makes a late load for this cell's previous album fail the
			// callback's check.
			holder.iv.setTag(null);
			holder.iv.setImageBitmap(null);
		}
		return convertView;
	}

	/**
	 * params[0] is the cover's picture path, the same value the cell's tag was given.
	 */
	private final ImageCallback callback = new ImageCallback() {
		@Override
		public void imageLoad(ImageView iv, Bitmap bitmap, Object... params) {
			// A recycled cell may already show another album.
			if (iv != null && bitmap != null && params[0] != null && params[0].equals(iv.getTag())) {
				iv.setImageBitmap(bitmap);
			}
		}
	};

	class Holder {
		ImageView iv;
		TextView name;
		TextView count;
	}
}
