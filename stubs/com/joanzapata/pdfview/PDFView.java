// Stand-in for the PDFView renderer (com.joanzapata.pdfview.PDFView). It renders no page content: load() opens
// the file, counts its page objects, and the view shows the current page number; a swipe (vertical or horizontal
// as configured) moves one page, and every page change is reported to the OnPageChangeListener.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

	/** A page object: "/Type /Page" not followed by a letter (so not "/Pages"). */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private File file;
	private int pageCount;
	private int currentPage;
	private boolean swipeVertical;
	private OnPageChangeListener listener;
	private float downX, downY;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(16 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public class Configurator {
		private final File file;
		private boolean swipeVertical;
		private int defaultPage = 1;
		private OnPageChangeListener listener;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator swipeVertical(boolean swipeVertical) {
			this.swipeVertical = swipeVertical;
			return this;
		}

		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Reads the file on the calling thread before returning, while the library decodes in a
		 * background task and reports later.
		 */
		public void load() {
			int count;
			try {
				count = Math.max(1, countPages(file));
			} catch (IOException e) {
				Log.e("PDFView", "cannot open " + file, e);
				return;
			}
			PDFView.this.file = file;
			PDFView.this.swipeVertical = swipeVertical;
			PDFView.this.listener = listener;
			pageCount = count;
			currentPage = 0;
			showPage(defaultPage);
		}
	}

	private static int countPages(File file) throws IOException {
		int count = 0;
		String carry = "";
		byte[] buf = new byte[64 * 1024];
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			while (true) {
				int n = in.read(buf);
				boolean last = n < 0;
				String text = last ? carry : carry + new String(buf, 0, n, StandardCharsets.ISO_8859_1);
				// Matches starting in the last 32 chars are left to the next round, which sees what follows them.
				int limit = last ? text.length() : Math.max(0, text.length() - 32);
				Matcher m = PAGE.matcher(text);
				while (m.find() && m.start() < limit) {
					count++;
				}
				if (last) {
					return count;
				}
				carry = text.substring(limit);
			}
		} finally {
			in.close();
		}
	}

	private void showPage(int page) {
		page = Math.max(1, Math.min(page, pageCount));
		if (page == currentPage) {
			return;
		}
		currentPage = page;
		invalidate();
		if (listener != null) {
			listener.onPageChanged(currentPage, pageCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pageCount == 0) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float d = swipeVertical ? event.getY() - downY : event.getX() - downX;
			if (Math.abs(d) > 50 * getResources().getDisplayMetrics().density) {
				showPage(currentPage + (d < 0 ? 1 : -1));
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (file == null) {
			return;
		}
		float y = getHeight() / 2f;
		canvas.drawText(file.getName(), getWidth() / 2f, y - paint.getTextSize() * 1.5f, paint);
		canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, y, paint);
	}
}
