/*
 * Keeps one app-wide loading dialog in static fields. It is created on the first start call and
 * reused until stopProgressDialog clears it. The context passed in is cast to Activity, so callers
 * must pass an Activity. Calls pair up: startProgressDialog shows the dialog, and
 * stopProgressDialog dismisses it and resets the shared state.
 */
package com.tellenia.eln.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 正在努力加载
 * 
 */
public class ElnPromptManagerDialog {
	private static final String TAG = ElnPromptManagerDialog.class.getSimpleName();
	public static ElnCustomProgressDialog progressDialog = null;
	public static void startProgressDialog(Context context, String msg, boolean isFinshActivity){
		// The message and the remembered context come from the first start call only; later calls
		// reuse the existing dialog and ignore msg.
		if (progressDialog == null) {
			mContext=context;
			Log.i(TAG, "start:startProgressDialog()");
			progressDialog = ElnCustomProgressDialog.createDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
		}

		// Show is skipped while the Activity is finishing or when isFinshActivity is true, which
		// leaves the dialog created but hidden.
		if (!((Activity) context).isFinishing() && progressDialog != null&&!isFinshActivity) {
			try {
				progressDialog.show();
			} catch (Exception e) {
				Log.i(TAG, "start:startProgressDialog()--->Exception");
				e.printStackTrace();
			}
		}
	}

	public static void startProgressDialog(Context context, String msg) {
		startProgressDialog(context, msg, false);
	}

	private static Context mContext = null;

	public static void stopProgressDialog() {
		try {
			if (mContext != null && !(((Activity) mContext).isFinishing())) {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						Log.i(TAG, "start:stopProgressDialog()");

						progressDialog.dismiss();
						progressDialog = null;
						Log.i(TAG, "stop:stopProgressDialog()");
					}
				}
			}
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "start:stopProgressDialog()-->>IllegalArgumentException");
			e.printStackTrace();
		}catch (Exception e) {
			Log.i(TAG, "start:stopProgressDialog()-->>Exception");
			e.printStackTrace();
		}finally {
			// The finally block always clears both fields, so even a skipped or failed dismiss
			// lets the next start build a new dialog.
			progressDialog = null;
			mContext = null;
		}
	}

}
