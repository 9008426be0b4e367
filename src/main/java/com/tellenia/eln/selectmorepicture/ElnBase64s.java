package com.tellenia.eln.selectmorepicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import com.selnotro.chameleon.util.LogUtil;

import java.io.IOException;

/**
 * Image helpers: decoding base64 image data (as in "data:image/...;base64," URLs) and turning
 * photos upright from their EXIF orientation.
 */
public class ElnBase64s {
	private static final String TAG = ElnBase64s.class.getSimpleName();

	/**
	 * Decodes base64 image data, with or without a leading "data:...;base64," part; null when the
	 * text is not valid base64 or not an image.
	 */
	public static Bitmap stringtoBitmap(String string) {
		if (string == null) {
			return null;
		}
		// Only the text after ";base64," is decoded: "data:image/png;base64,XXXX" becomes "XXXX".
		int comma = string.indexOf(";base64,");
		if (comma >= 0) {
			string = string.substring(comma + ";base64,".length());
		}
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			// decodeByteArray returns null when the bytes are not an image.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, e);
			return null;
		}
	}

	/**
	 * Clockwise rotation in degrees (0, 90, 180 or 270) recorded in the photo's EXIF data.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag counts as normal; mirrored and transposed orientations also return 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e);
			return 0;
		}
	}

	/**
	 * A copy of bitmap rotated clockwise by angle degrees.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The source is not recycled here. With angle 0, Android may return the source bitmap
		// itself.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
