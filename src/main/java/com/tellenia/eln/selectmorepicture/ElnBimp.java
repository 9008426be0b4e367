/*
 * Loads image files or streams into bitmaps that are scaled down while decoding, so large photos
 * fit in memory. Each loader first decodes only the bounds. It then works out a sample factor by
 * comparing width and height with a target box, and decodes the pixels with that factor. The path
 * loader also rotates by the picture's recorded degree. Failures are caught and logged, so
 * decoding errors return null instead of throwing. The static max count is read by the grid
 * adapter, which adds its own picks to it to cap selections at nine.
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

public class ElnBimp {

	/**
	 * Read by the grid adapter, which adds its own selection count to this and blocks new picks
	 * once the sum reaches nine.
	 */
	public static int max = 0;
	
	public static boolean act_bool = true;

	/**
	 * 图片压缩 ,解决OOM
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// Passing -1 for both bounds selects the 600 by 600 target box.
		return revitionImageSize(path, -1, -1);
	}
	
	public static Bitmap revitionImageSize(String path,int maxW,int maxH) throws IOException {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		FileInputStream in = null;
		Bitmap bmp = null;
		try {
			File pathName = new File(path);
			in = new FileInputStream(pathName);
			// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
			// allocates no pixels.
			bmp = BitmapFactory.decodeFileDescriptor(in.getFD(), null, op);
			int i = 0;
			int j = 0;
			// Both bounds only need to be positive to take this branch; the box is then a fixed
			// 1040 by 584, turned to match the image's orientation.
			if(maxW>0&&maxH>0){
				if(op.outWidth>op.outHeight){
					i = (int) Math.ceil(op.outWidth / (float) (1040));
					j = (int) Math.ceil(op.outHeight / (float) (584));
				}else{
					i = (int) Math.ceil(op.outWidth / (float) (584));
					j = (int) Math.ceil(op.outHeight / (float) (1040));
				}
			}else{
				i = (int) Math.ceil(op.outWidth / (float) (600));
				j = (int) Math.ceil(op.outHeight / (float) (600));
			}
			// Sampling applies only when both ratios exceed 1, and the larger ratio wins so the
			// result fits the box. Example: a 4000x3000 photo with bounds gives i=ceil(3.85)=4 and
			// j=ceil(5.14)=6, so inSampleSize is 6; with the 600 box, 1200x500 gives i=2 and j=1,
			// so it is decoded at full size.
			if (i > 1 && j > 1) {
				if (i > j) {
					op.inSampleSize = i;
				} else {
					op.inSampleSize = j;
				}
			}
			op.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFileDescriptor(in.getFD(), null, op);
			int iDegree = ElnBase64s.readPictureDegree(path);
			// If rotating runs out of memory, the assignment never happens and the unrotated
			// bitmap is returned.
			if(Math.abs(iDegree) > 0){
				try {
					bmp = ElnBase64s.rotateBitmap(iDegree, bmp);
				} catch (OutOfMemoryError e) {
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;

	}

	/**
	 * 图片压缩 ,解决OOM
	 */
	public static Bitmap revitionImageSize(InputStream inputStream) throws IOException {
		return revitionImageSize(inputStream, -1, -1);
	}
	
	/**
	 * Same sizing rule as the path version, but decodeStream reads the stream twice (buffered and
	 * reset between the passes) and no rotation is applied. The stream is always closed here, even
	 * when decoding fails.
	 */
	public static Bitmap revitionImageSize(InputStream inputStream,int maxW,int maxH) throws IOException {
		Bitmap bmp = null;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		try {
			// The buffered wrapper provides mark and reset, and the mark limit lets the bounds
			// pass read any amount before rewinding for the pixel pass.
			inputStream = new BufferedInputStream(inputStream);
			inputStream.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(inputStream, null, op);
			inputStream.reset();
			int i = 0;
			int j = 0;
			if(maxW>0&&maxH>0){
				if(op.outWidth>op.outHeight){
					i = (int) Math.ceil(op.outWidth / (float) (1040));
					j = (int) Math.ceil(op.outHeight / (float) (584));
				}else{
					i = (int) Math.ceil(op.outWidth / (float) (584));
					j = (int) Math.ceil(op.outHeight / (float) (1040));
				}
			}else{
				i = (int) Math.ceil(op.outWidth / (float) (600));
				j = (int) Math.ceil(op.outHeight / (float) (600));
			}
			if (i > 1 && j > 1) {
				if (i > j) {
					op.inSampleSize = i;
				} else {
					op.inSampleSize = j;
				}
			}
			op.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeStream(inputStream, null, op);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			inputStream.close();
		}
		return bmp;

	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and has no alpha, which halves memory compared with
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 获取资源图片
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
	}

	public static Bitmap changeBitmapSize(Bitmap bitmap, float sxy) {
		Matrix matrix = new Matrix();
		matrix.postScale(sxy, sxy); // 长和宽放大缩小的比例
		// Filtering is on, so a factor of 0.5 turns an 800x600 bitmap into a smoothed 400x300 one.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	public static void clearBmpList(){
	}

}
