package com.tellenia.eln.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assorted helpers: toasts, the failure JSON handed to the H5 pages, storage sizes and file
 * copies.
 */
public class ElnOtherutil {

	/** Compressed copies of picked photos, removed when the web page closes. */
	public static final String SDPATH = ElnUrl.CACHE_FILE_PATH + "photoTemp/";

	/** Where "save image" puts pictures for the user. */
	public static final String SAVEPATH = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES).getPath() + "/";

	/**
	 * Bound to the main looper so toasts can be shown and cancelled from any thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shows msg for about duration ms; may be called from any thread.
	 */
	public static void showToast(final Context context, final String msg, final int duration) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// LENGTH_LONG is the upper bound. The delayed cancel shortens it to duration ms,
				// and a longer duration does not extend it.
				final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
				toast.show();
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
					}
				}, duration);
			}
		});
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * A reply in the server's shape: {"success":false,"message":msg}.
	 */
	public static String getFailureMsg(Context context, String msg) {
		// With a literal key and a boolean or String value, put does not throw. A null msg removes
		// the "message" key, which gives {"success":false}.
		JSONObject json = new JSONObject();
		try {
			json.put("success", false);
			json.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String getFailureMsg(Context context, int resId) {
		return getFailureMsg(context, context.getString(resId));
	}

	public static String getNoNetWork(Context context) {
		return getFailureMsg(context, com.jalvidor.wxj.R.string.network_no);
	}

	public static String getNetWorkAbnormal(Context context) {
		return getFailureMsg(context, com.jalvidor.wxj.R.string.network_abnormal);
	}

	public static boolean getNetWorkTypeisWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only for a connected Wi-Fi network. No network, or a connecting one, gives false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Free bytes on external storage. */
	public static long getSdAvaliableSize() {
		// StatFs.getAvailableBytes needs API level 18.
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	/** Free bytes on internal storage. */
	public static long getRomAvailableSize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/** Bytes used by a file, or by everything under a directory. */
	public static long getSize(File file) {
		// A null or missing file counts as 0. listFiles returns null for an unreadable folder,
		// which also counts as 0.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/** Content-Length of a remote file. */
	public static long getFileSize(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// HEAD fetches headers only. getContentLength gives -1 when the length is unknown or
			// larger than Integer.MAX_VALUE.
			conn.setRequestMethod("HEAD");
			return conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}

	/** Copies an asset to dest, creating its folder. */
	public static boolean CopyAssetsFile(Context context, String assetName, String dest) {
		try {
			// copy closes the asset stream even when writing fails.
			copy(context.getAssets().open(assetName), new File(dest));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Copies a file; returns 1 on success, -1 on failure. */
	public static int CopySdcardFile(String from, String to) {
		return CopySdcardFile(from, to, false);
	}

	/** As CopySdcardFile(from, to), removing the source afterwards when deleteFrom is set. */
	public static int CopySdcardFile(String from, String to, boolean deleteFrom) {
		try {
			// If copy throws, the delete is never reached, so a failed move keeps the source.
			copy(new FileInputStream(from), new File(to));
			if (deleteFrom) {
				// The delete result is ignored, so 1 is returned even if the source remains.
				new File(from).delete();
			}
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static void copy(InputStream in, File dest) throws IOException {
		try {
			// mkdirs returning false for a folder that already exists is ignored.
			dest.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// out is closed before in. The outer finally closes in even when dest cannot be
				// opened.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Deletes a folder with everything in it. */
	public static void deleteDir(String path) {
		deleteTree(new File(path));
	}

	private static void deleteTree(File file) {
		// listFiles is null for plain files, which ends the recursion. Each folder's children are
		// deleted first because File.delete fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		// Delete failures are ignored, so parts of the tree may remain.
		file.delete();
	}

	/** An asset as UTF-8 text; "" when it cannot be read. */
	public static String readAssetsFile(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				// Decoded once at the end, so a multi-byte UTF-8 character split across two
				// 8192-byte chunks stays intact.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Saves a JPEG copy as SDPATH + name + ".JPEG". */
	public static void saveBitmap(Bitmap bm, String name) throws IOException {
		// This overload writes a JPEG under SDPATH. The other two write a PNG into a folder the
		// caller gives.
		writeBitmap(bm, Bitmap.CompressFormat.JPEG, new File(SDPATH + name + ".JPEG"));
	}

	/** Saves a PNG as dir + name + ".png". */
	public static void saveBitmap(String dir, Bitmap bm, String name) throws IOException {
		writeBitmap(bm, Bitmap.CompressFormat.PNG, new File(dir + name + ".png"));
	}

	/** Saves a PNG as dir + fileName; false when it fails. */
	public static boolean saveBitmap(Bitmap bm, String fileName, String dir) {
		try {
			writeBitmap(bm, Bitmap.CompressFormat.PNG, new File(dir + fileName));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void writeBitmap(Bitmap bm, Bitmap.CompressFormat format, File file) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// Quality 90 affects only JPEG. PNG is lossless and ignores it. The boolean result of
			// compress is not checked.
			bm.compress(format, 90, out);
		} finally {
			out.close();
		}
	}
}
