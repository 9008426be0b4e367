package com.tellenia.eln.selectmorepicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selnotro.chameleon.util.LogUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads small bitmaps of album images off the main thread (the system thumbnail when there is one,
 * else the picture itself sampled down), keeps them softly by path, and hands each one to an
 * ImageCallback on the main thread.
 */
public class ElnBitmapCache {
	private static final String TAG = ElnBitmapCache.class.getSimpleName();
	/** Longest side, in pixels, that a picture decoded in place of a thumbnail is sampled down to. */
	private static final int THUMB_SIZE = 256;
	/**
	 * Two daemon threads shared by every cache instance; as daemons they never keep the process
	 * from exiting.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Receives a loaded bitmap; params[0] is the picture path passed to displayBmp.
	 */
	public interface ImageCallback {
		void imageLoad(ImageView iv, Bitmap bitmap, Object... params);
	}

	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Bitmaps by the key they were loaded under: the thumbnail path, or the picture path when there
	 * was no thumbnail.
	 */
	public HashMap<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}

	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			LogUtil.e(TAG, "no paths pass in");
			return;
		}
		// When thumbPath is given but its file is missing, the sampled picture is cached under
		// thumbPath.
		final String key = !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
		Bitmap cached = getCached(key);
		if (cached != null) {
			if (callback != null) {
				// On a hit the callback runs at once on the caller's thread, before displayBmp
				// returns.
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		// Cleared first, so a reused view does not show its old picture while this one loads.
		iv.setImageBitmap(null);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
					bmp = BitmapFactory.decodeFile(thumbPath);
				}
				if (bmp == null && !TextUtils.isEmpty(sourcePath)) {
					bmp = decodeSampled(sourcePath);
				}
				// When nothing decodes, no callback runs and the view stays empty.
				if (bmp == null) {
					return;
				}
				// Locked because two pool threads and the caller's thread use the map.
				synchronized (imageCache) {
					imageCache.put(key, new SoftReference<Bitmap>(bmp));
				}
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoad(iv, result, sourcePath);
						}
					}
				});
			}
		});
	}

	private Bitmap getCached(String key) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(key);
			Bitmap bmp = ref == null ? null : ref.get();
			// A recycled bitmap counts as a miss and is loaded again.
			return bmp != null && !bmp.isRecycled() ? bmp : null;
		}
	}

	private static Bitmap decodeSampled(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		int sample = 1;
		// Halves until one more halving would drop the longest side below 256. For 4000x3000:
		// 2000, 1000 and 500 pass, 250 does not, so sample is 8 and the result is 500x375. If the
		// bounds cannot be read, sample stays 1.
		while (Math.max(op.outWidth, op.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		op.inJustDecodeBounds = false;
		op.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, op);
		// Only pictures decoded here are turned upright; system thumbnails are used as stored.
		int degree = ElnBase64s.readPictureDegree(path);
		if (bmp != null && degree != 0) {
			bmp = ElnBase64s.rotateBitmap(degree, bmp);
		}
		return bmp;
	}
}
