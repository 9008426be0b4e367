/*
 * A centered, wrap-content waiting dialog with one tip line, which outside touches do not dismiss.
 * The tip is kept in a field because the text view exists only after onCreate inflates the layout.
 * onCreate applies the stored tip, and later setMessage or show(String) calls update the view.
 */
package com.tellenia.eln.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvidor.wxj.R;

public class IphoneWaitingDialog extends Dialog {

	TextView tv_tip;
	String tip;

	public IphoneWaitingDialog(Context context) {
		super(context, R.style.IphoneWaitingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_iphone_loading);
		getWindow().setLayout(-2, -2);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		getWindow().setAttributes(wlp);
		setCanceledOnTouchOutside(false);
		tv_tip = (TextView) findViewById(R.id.dialog_tip);
		if (tv_tip != null) {
			tv_tip.setText(tip);
		}
	}

	public void setMessage(String tip) {
		this.tip = tip;
		// Setting the text through the handler runs it on the thread that built the dialog, so
		// setMessage can be called from another thread.
		handler.sendEmptyMessage(9);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 9) {
				if (tv_tip != null) {
					tv_tip.setText(tip);
				}
			}
		};
	};

	public void show(String tip) {
		this.tip = tip;
		if (tv_tip != null) {
			tv_tip.setText(tip);
		}
		show();
	}
}
