// Stand-in for the PDFView library's page listener (com.joanzapata.pdfview.listener.OnPageChangeListener).
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

	/** page is 1-based; pageCount is the number of pages of the loaded document. */
	void onPageChanged(int page, int pageCount);
}
