/*
 * Creates a centered loading dialog whose message can be set after creation, with calls chained.
 */
package com.tellenia.eln.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jalvidor.wxj.R;

/**
 * Loading dialog: a spinner with a message under it (layout eln_customprogressdialog).
 */
public class ElnCustomProgressDialog extends Dialog {

	public ElnCustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ElnCustomProgressDialog createDialog(Context context) {
		ElnCustomProgressDialog dialog = new ElnCustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.eln_customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public ElnCustomProgressDialog setMessage(String strMessage) {
		// On a dialog built with the constructor alone no content view is set, so the lookup finds
		// nothing and the message is skipped.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
