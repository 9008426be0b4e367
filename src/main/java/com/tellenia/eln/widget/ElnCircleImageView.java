/*
 * Draws the view's drawable as a circle by turning it into a bitmap, wrapping that bitmap in a
 * BitmapShader on mBitmapPaint, and mapping the shader with a scale-and-translate matrix on every
 * draw. The bitmap and shader are cached, and rebuilt only when getDrawable() returns a different
 * object or the cached bitmap is null or recycled. The ring is a stroked circle painted over the
 * image.
 */
package com.tellenia.eln.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvidor.wxj.R;

/**
 * ImageView that shows its image center-cropped into a circle, with an optional ring around it
 * (attributes border_width, border_color).
 */
public class ElnCircleImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	/**
	 * Border width in pixels, read once in the constructor; it is both the ring's stroke width and
	 * the amount the image circle shrinks by.
	 */
	private int mBorderWidth;
	/**
	 * Drawable the cached bitmap was built from, compared by identity in onDraw.
	 */
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;

	public ElnCircleImageView(Context context) {
		this(context, null);
	}

	public ElnCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A border width of 0 means no ring is drawn, and the default ring colour is opaque white;
		// recycle must come after both reads.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElnCircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.ElnCircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.ElnCircleImageView_border_color, 0xFFFFFFFF));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		// A new drawable object, or a missing or recycled bitmap, forces a new bitmap and shader.
		if (drawable != mShaderDrawable || mBitmap == null || mBitmap.isRecycled()) {
			mShaderDrawable = drawable;
			mBitmap = toBitmap(drawable, width, height);
			// A BitmapDrawable with no bitmap yields null here; nothing is drawn, and the next
			// draw tries again because mBitmap stays null.
			if (mBitmap == null) {
				return;
			}
			mBitmapPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		// Example: 100x80 content with a 4 px border gives radius 40 and inner 36.
		float inner = radius - mBorderWidth;
		// Center-crop the bitmap onto the inner circle.
		float scale = Math.max(2 * inner / mBitmap.getWidth(), 2 * inner / mBitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		// Example: a 200x100 bitmap with inner 36 gives scale max(0.36, 0.72) = 0.72, or 144x72;
		// shifting by half of that centres it, so the height fills the 72 px circle and the sides
		// are clipped.
		mShaderMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
		mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
		canvas.drawCircle(cx, cy, inner, mBitmapPaint);
		if (mBorderWidth > 0) {
			// A stroke straddles its path, so drawing at radius - width/2 puts the ring's outer
			// edge at radius and its inner edge at inner.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size, such as a plain colour, is rendered at the content
		// size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
