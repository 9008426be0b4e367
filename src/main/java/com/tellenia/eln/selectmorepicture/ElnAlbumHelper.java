/*
 * Scans MediaStore pictures into albums keyed by bucket id and keeps the result in a shared helper
 * until a refresh or reset. A scan first reads all thumbnail paths, then walks pictures newest
 * first, creating an album the first time its bucket id appears, so albums keep the order of their
 * newest picture. init must supply a ContentResolver before the first scan.
 */
package com.tellenia.eln.selectmorepicture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selnotro.chameleon.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore and groups them by album (bucket), newest first,
 * with each picture's system thumbnail when MediaStore has one.
 */
public class ElnAlbumHelper {
	private static final String TAG = ElnAlbumHelper.class.getSimpleName();
	private static ElnAlbumHelper instance;
	private ContentResolver cr;
	/**
	 * Insertion order is kept, so albums come out in the order they were first met in the
	 * newest-first query.
	 */
	private final Map<String, ElnImageBucket> bucketList = new LinkedHashMap<String, ElnImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private ElnAlbumHelper() {
	}

	public static synchronized ElnAlbumHelper getHelper() {
		if (instance == null) {
			instance = new ElnAlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * Drops the shared helper (and its scanned albums), so the next getHelper scans again.
	 */
	public synchronized void setInstanceToNo() {
		instance = null;
	}

	/**
	 * The albums, scanned on the first call or when refresh is true, else as scanned before.
	 */
	public synchronized List<ElnImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list on each call, but the album objects inside it are the shared ones.
		return new ArrayList<ElnImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		Map<String, String> thumbnails = getThumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED };
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			// Example: A in X (newest), B in Y, C in X gives albums X [A, C] and Y [B], each count
			// matching its list.
			while (cur != null && cur.moveToNext()) {
				String id = cur.getString(0);
				String path = cur.getString(1);
				String bucketId = cur.getString(2);
				// Rows without a file path are skipped and counted in no album.
				if (path == null) {
					continue;
				}
				ElnImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ElnImageBucket();
					bucket.bucketName = cur.getString(3);
					// The album's date is that of its newest picture, since that row creates the
					// album.
					bucket.date_added = cur.getString(4);
					bucket.imageList = new ArrayList<ElnImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ElnImageItem item = new ElnImageItem();
				item.imageId = id;
				item.imagePath = path;
				item.thumbnailPath = thumbnails.get(id);
				bucket.imageList.add(item);
				bucket.count++;
			}
			// Set only when the whole walk finishes; after an error, such as a missing resolver,
			// the next call scans again.
			hasBuildImagesBucketList = true;
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Thumbnail file paths by picture id; empty when MediaStore keeps none.
	 */
	@SuppressWarnings("deprecation")
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
			while (cur != null && cur.moveToNext()) {
				// A later row for the same picture id overwrites an earlier one.
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return thumbnails;
	}
}
