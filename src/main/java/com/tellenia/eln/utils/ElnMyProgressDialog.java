/*
 * Keeps one static ProgressDialog that all callers share. The setter methods create it lazily from
 * the first context passed, and showProgress(context, title, msg) shows it. cancelProgress closes
 * it and clears the reference, so the next call builds a new dialog from a new context.
 */
package com.tellenia.eln.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

public class ElnMyProgressDialog {
	private static ProgressDialog progressDialog;

	public static void setProgressStyle(Context context, int in) {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			// 0 selects a spinner; any other value selects a horizontal bar.
			if (in == 0) {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			} else {
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCancel(boolean b) {
		if (progressDialog != null) {
			progressDialog.setCancelable(b);
		}
	}

	public static void setView(Context context, View view) {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setContentView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setView(Context context, int id) {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setContentView(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showProgress() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	/**
	 * 用于修改已显示的progressDialog
	 */
	public static void setProgressInfo(String title, String msg) {
		if (progressDialog != null) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
		}
	}

	public static void showProgress(Context context, String title, String msg) {
		try {
			// If a dialog is already showing, it is cancelled instead of replaced, so a second
			// call closes the first and the field still points to that cancelled dialog; errors
			// are ignored.
			if (progressDialog == null || !progressDialog.isShowing())
				progressDialog = ProgressDialog.show(context, title, msg);
			else
				progressDialog.cancel();
			progressDialog.setCancelable(false);

		} catch (Exception e) {

		}
	}

	public static void cancelProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
