/*
 * A centered wait dialog that wraps its content, shows a tip text and ignores touches outside it.
 * The tip is stored in a field, so text given before the view exists is applied in onCreate.
 * setMessage updates the text through a handler on the constructing thread's Looper, so callers on
 * other threads can change it.
 */
package com.tellenia.eln.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvidor.wxj.R;

public class ElnIphoneWaitingDialog extends Dialog {
	TextView tv_tip;
	String tip;
	
	
	public ElnIphoneWaitingDialog(Context context) {
		super(context, R.style.IphoneWaitingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eln_dialog_iphone_loading);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		getWindow().setAttributes(wlp);
		setCanceledOnTouchOutside(false);
		tv_tip=(TextView) findViewById(R.id.dialog_tip);
		// tv_tip is null until the first onCreate, so this applies any tip passed earlier through
		// show or setMessage.
		if(tv_tip!=null)tv_tip.setText(tip);
	}

	public void setMessage(String tip) {
		this.tip=tip;
		handler.sendEmptyMessage(9);
	}
	public void show(String tip){
		this.tip=tip;
		// Before the first show the label is null here, and show() triggers onCreate, which then
		// sets the stored tip.
		if(tv_tip!=null)tv_tip.setText(tip);
		show();
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==9&&tv_tip!=null){
				tv_tip.setText(tip);
			}
		};
	};
}
