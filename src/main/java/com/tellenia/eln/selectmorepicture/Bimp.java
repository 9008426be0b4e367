/*
 * Decodes local image files and input streams into bitmaps downsampled toward a target size, plus
 * helpers to decode a raw resource and to scale a bitmap by a factor. Both revitionImageSize
 * decoders use one scheme. A bounds-only pass fills Options.outWidth and outHeight, and those
 * bounds give a ratio for each axis. A second pass then decodes with the larger ratio as
 * inSampleSize. The file path variant also rotates the result by the angle
 * Base64s.readPictureDegree reports, and both decoders print and swallow decode errors and return
 * null instead of throwing.
 */
package com.tellenia.eln.selectmorepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Bimp {
	public static int max = 0;

	public static boolean act_bool = true;

	public static void clearBmpList() {
	}

	public static Bitmap revitionImageSize(String path) throws IOException {
		// Passing -1 for both sizes selects the plain 600-pixel rule.
		return revitionImageSize(path, -1, -1);
	}

	/***
	 * 图片的缩放方法
	 *
	 * @param path
	 *            ：图片的路径
	 * @param outWidth
	 *            ：与outHeigth都大于0时按1040/584规则压缩，否则按600压缩
	 * @param outHeigth
	 *            ：与outWidth都大于0时按1040/584规则压缩，否则按600压缩
	 * @return
	 * @throws IOException
	 */
	/***
	 * 最长像素大于1040，最短像素大于584时使用压缩抽样,
	 * 长边和短边都大于
	 * 1040和584其中以长边大的为压缩基准（即长宽缩略1倍数不变），如果1040和584只有一个小于，以该边为基准压缩
	 */
	public static Bitmap revitionImageSize(String path, int outWidth,


	int outHeigth) throws IOException {

		// A failure such as a missing file is caught below, so the caller gets null rather than an
		// IOException; the bounds-only decode also leaves pic null.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		Bitmap pic = null;
		FileInputStream inputStream = null;
		try {
			File file;
			try {
				file = new File(path);
				inputStream = new FileInputStream(file);
				pic = BitmapFactory.decodeFileDescriptor(
						inputStream.getFD(), null, op);
				int wRatio = 1;
				int hRatio = 1;
				// Example with sizes given and a 4000x3000 landscape image: wRatio =
				// ceil(4000/1040) = 4 and hRatio = ceil(3000/584) = 6, so inSampleSize becomes 6;
				// portrait images swap the 1040 and 584 limits so the longer side is measured
				// against 1040.
				if (outWidth > 0 && outHeigth > 0) {
					/*
					 * 长边和短边都大于1040和584其中以长边大的为压缩基准（即长宽缩略1倍数不变），
					 * 如果1040和584只有一个小于，以该边为基准压缩
					 */
					if (op.outWidth > op.outHeight) {
						wRatio = (int) Math.ceil(op.outWidth / 1040f);
						hRatio = (int) Math.ceil(op.outHeight / 584f);
					} else {
						wRatio = (int) Math.ceil(op.outWidth / 584f);
						hRatio = (int) Math.ceil(op.outHeight / 1040f);
					}
				} else {
					// Default rule: a 4000x3000 image gives ceil(6.67) = 7 and ceil(5) = 5, so
					// inSampleSize becomes 7.
					wRatio = (int) Math.ceil(op.outWidth / 600f);
					hRatio = (int) Math.ceil(op.outHeight / 600f);
				}
				// Sampling applies only when both axes exceed their limit; a 1200x500 image under
				// the 600 rule gives 2 and 1 and is decoded at full size.
				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;// 设置缩放比例
					} else {
						op.inSampleSize = hRatio;// 设置缩放比例
					}
				}

				op.inJustDecodeBounds = false;
				pic = BitmapFactory.decodeFileDescriptor(
						inputStream.getFD(), null, op);
				int degree = Base64s.readPictureDegree(path);
				if (Math.abs(degree) > 0) {
					// 避免旋转时OutOfMemoryError导致崩溃，保留未旋转的图片
					try {
						pic = Base64s.rotaingImageView(degree, pic);
					} catch (java.lang.OutOfMemoryError e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return pic;
	}

	/***
	 * 图片的缩放方法
	 *
	 * @param is
	 *            ：图片输入流
	 * @param outWidth
	 *            ：与outHeigth都大于0时按1040/584规则压缩，否则按600压缩
	 * @param outHeigth
	 *            ：与outWidth都大于0时按1040/584规则压缩，否则按600压缩
	 * @return
	 * @throws IOException
	 */

	public static Bitmap revitionImageSize(InputStream is) throws IOException {
		return revitionImageSize(is, -1, -1);
	}

	public static Bitmap revitionImageSize(InputStream is, int outWidth,
			int outHeigth) throws IOException {
		Bitmap pic = null;
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();

			op.inJustDecodeBounds = true;

			// The bounds pass reads the stream, so it is buffered and reset for the second decode.
			is = new BufferedInputStream(is);
			// The mark limit covers the whole stream, so reset can rewind past everything the
			// bounds pass consumed.
			is.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(is, null, op);
			is.reset();

			// Same ratio rules as the file variant, but this variant does no rotation.
			int wRatio = 1;
			int hRatio = 1;
			if (outWidth > 0 && outHeigth > 0) {
				/*
				 * 长边和短边都大于1040和584其中以长边大的为压缩基准（即长宽缩略1倍数不变），
				 * 如果1040和584只有一个小于，以该边为基准压缩
				 */
				if (op.outWidth > op.outHeight) {
					wRatio = (int) Math.ceil(op.outWidth / 1040f);
					hRatio = (int) Math.ceil(op.outHeight / 584f);
				} else {
					wRatio = (int) Math.ceil(op.outWidth / 584f);
					hRatio = (int) Math.ceil(op.outHeight / 1040f);
				}
			} else {
				wRatio = (int) Math.ceil(op.outWidth / 600f);
				hRatio = (int) Math.ceil(op.outHeight / 600f);
			}
			if (wRatio > 1 && hRatio > 1) {
				if (wRatio > hRatio) {
					op.inSampleSize = wRatio;// 设置缩放比例
				} else {
					op.inSampleSize = hRatio;// 设置缩放比例
				}
			}
			// 开始压缩图片，需要将inJustDecodeBounds设置为false，否则图片不会被加载到内存中
			op.inJustDecodeBounds = false;
			pic = BitmapFactory.decodeStream(is, null, op);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered wrapper also closes the caller's stream, so the stream cannot
			// be reused after this call.
			is.close();
		}
		return pic;

	}

	/***
	 * 图片读取方法
	 *
	 * @param context
	 *            上下文
	 * @param resId
	 *            要读取的图片id
	 * @return 返回Bitmap
	 */
	static public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static Bitmap changeBitmapSize(Bitmap bitmap, float sxy) {
		// A factor of 0.5 turns a 200x100 bitmap into 100x50; the final true argument enables
		// filtering while resampling.
		Matrix matrix = new Matrix();
		matrix.postScale(sxy, sxy); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

}
