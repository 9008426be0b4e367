// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: shows images from http(s) URLs or local
// files in views, loading on background threads, with a memory cache (LruCache) and a disk cache of the
// downloaded files under the context's cache dir.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler main = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The last uri asked for each view, so a recycled view only gets its newest image. */
	private final Map<View, String> shown = new WeakHashMap<View, String>();
	private final File diskCacheDir;
	private final DisplayMetrics screen;
	private boolean showOriginal;

	public BitmapUtils(Context context) {
		// Files under this dir are never evicted or expired, unlike the size-limited disk LRU
		// cache of xUtils.
		diskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
		screen = context.getResources().getDisplayMetrics();
	}

	public void configDefaultShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	/** Frees the decoded bitmaps held in memory; the files on disk stay. */
	public void closeCache() {
		memory.evictAll();
	}

	private File diskFile(String uri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return new File(diskCacheDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isRemote(String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	/** The file the image of uri is read from: the disk cache copy of a URL, or the local file; null if absent. */
	public File getBitmapFileFromDiskCache(String uri) {
		File f = uri == null ? null : isRemote(uri) ? diskFile(uri) : new File(uri.replaceFirst("^file://", ""));
		return f != null && f.isFile() ? f : null;
	}

	public <T extends View> void display(final T container, final String uri, final DefaultBitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setShowOriginal(showOriginal);
		final String key = uri + (showOriginal ? "#original" : "#fit");
		synchronized (shown) {
			shown.put(container, uri);
		}
		callBack.onLoadStarted(container, uri, config);
		Bitmap cached = uri == null ? null : memory.get(key);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		final int width = container.getWidth() > 0 ? container.getWidth() : screen.widthPixels;
		final int height = container.getHeight() > 0 ? container.getHeight() : screen.heightPixels;
		POOL.execute(new Runnable() {
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					File file = getBitmapFileFromDiskCache(uri);
					if (file != null && isRemote(uri)) {
						from = BitmapLoadFrom.DISK_CACHE;
					} else if (uri != null && isRemote(uri)) {
						file = fetch(container, uri, config, callBack);
					}
					bitmap = file == null ? null : decode(file.getPath(), config.isShowOriginal() ? 0 : width, height);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					memory.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom source = from;
				main.post(new Runnable() {
					public void run() {
						synchronized (shown) {
							if (!String.valueOf(uri).equals(String.valueOf(shown.get(container)))) {
								return;
							}
						}
						if (result != null) {
							callBack.onLoadCompleted(container, uri, result, config, source);
						} else {
							callBack.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		});
	}

	/** Downloads uri into the disk cache, reporting progress through onLoading. */
	private <T extends View> File fetch(final T container, final String uri, final BitmapDisplayConfig config,
			final DefaultBitmapLoadCallBack<T> callBack) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (c.getResponseCode() / 100 != 2) {
			return null;
		}
		final long total = c.getContentLengthLong();
		File file = diskFile(uri);
		File part = new File(file.getPath() + ".tmp");
		diskCacheDir.mkdirs();
		InputStream in = c.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			long last = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				current += n;
				if (total > 0 && (System.currentTimeMillis() - last >= 200 || current == total)) {
					last = System.currentTimeMillis();
					final long done = current;
					main.post(new Runnable() {
						public void run() {
							callBack.onLoading(container, uri, config, total, done);
						}
					});
				}
			}
		} finally {
			in.close();
			out.close();
		}
		return part.renameTo(file) ? file : null;
	}

	/** Decodes path; with maxWidth 0 at full size, else sampled down to about maxWidth x maxHeight. */
	private static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxWidth > 0) {
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			BitmapFactory.decodeFile(path, options);
			while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
					|| options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
