/*
 * Popup with two button rows for a download prompt: a start row (now, add to queue, cancel) and a
 * continue row (continue, later), one shown at a time with its own message text. The caller picks
 * the row and registers the listener that row's buttons call; each click reaches that listener and
 * then dismisses the popup.
 */
package com.tellenia.eln.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.BasePopupWindow;
import com.tellenia.eln.interfaces.ElnDownLoadContinueListener;
import com.tellenia.eln.interfaces.ElnDownLoadListener;

public class ElnNetWorkPopupWindow extends BasePopupWindow implements OnClickListener{
	
	private Button download_continue,download_later,download_now,download_add_queue,download_cancel;
	private LinearLayout download_linear_continue,download_linear_start;
	private TextView download_content;
	/**
	 * Called by the start row's buttons; it must be set before that row is shown and clicked.
	 */
	private ElnDownLoadListener downLoadListnear = null;
	/**
	 * Called by the continue row's buttons; the two listeners are independent, so showing one row
	 * needs only its own listener set.
	 */
	private ElnDownLoadContinueListener downLoadContinueListnear = null;
	
	public ElnNetWorkPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.eln_net_work_popwindow,null), width, height);
	}

	@Override
	public void initViews() {
		download_linear_continue=(LinearLayout) findViewById(R.id.download_linear_continue);
		download_linear_start=(LinearLayout) findViewById(R.id.download_linear_start);
		download_continue=(Button) findViewById(R.id.download_continue);
		download_later=(Button) findViewById(R.id.download_later);
		download_now=(Button) findViewById(R.id.download_now);
		download_add_queue=(Button)findViewById(R.id.download_add_queue);
		download_cancel=(Button)findViewById(R.id.download_cancel);
		download_content=(TextView)findViewById(R.id.download_content);
	}

	@Override
	public void init() {
		
	}

	@Override
	public void initEvents() {
		download_continue.setOnClickListener(this);
		download_later.setOnClickListener(this);
		download_now.setOnClickListener(this);
		download_add_queue.setOnClickListener(this);
		download_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_continue:
			downLoadContinueListnear.onDownloadContinueClick();
			break;
		case R.id.download_later:
			downLoadContinueListnear.onDownloadLaterClick();
			break;
		case R.id.download_now:
			downLoadListnear.onDownloadNowClick();
			break;
		case R.id.download_add_queue:
			downLoadListnear.onDownloadAddQueueClick();
			break;
		case R.id.download_cancel:
			downLoadListnear.onDownloadCancelClick();
			break;
		}
		// Dismissal follows every handled click, so listeners need not close the popup themselves.
		dismiss();
	}
	
	public void setDownLoadListnear(ElnDownLoadListener downLoadListnear) {
		this.downLoadListnear = downLoadListnear;
	}
	public void setDownLoadContinueListnear(ElnDownLoadContinueListener downLoadContinueListnear) {
		this.downLoadContinueListnear = downLoadContinueListnear;
	}
	
	/**
	 * Shows the continue row, hides the start row and swaps the message text; the views come from
	 * initViews, so this needs it to have run.
	 */
	public void setDownloadLinearContinueView(){
		download_linear_continue.setVisibility(View.VISIBLE);
		download_linear_start.setVisibility(View.GONE);
		download_content.setText(R.string.noWifiNetWork_2);
		
	}
	/**
	 * Opposite of setDownloadLinearContinueView: the start row and its message replace the
	 * continue row.
	 */
	public void setDownloadLinearStart(){
		download_linear_continue.setVisibility(View.GONE);
		download_linear_start.setVisibility(View.VISIBLE);
		download_content.setText(R.string.noWifiNetWork_1);
		
	}
}
