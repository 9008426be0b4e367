/*
 * Progress dialog for a download: the constructor inflates its layout and looks up the bar and the
 * percent label, which the two setters then update.
 */
package com.tellenia.eln.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.wxj.R;

public class ElnDownLoadApkDialog extends ElnBaseDialog{
	private ProgressBar progressBar;
	private TextView progressValue;
	public ElnDownLoadApkDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.eln_download_apk_dialog);
		progressBar=(ProgressBar)findViewById(R.id.my_progress);
		progressValue = (TextView)findViewById(R.id.progeressValue);
	}
	/**
	 * An empty or null text is ignored, so the label keeps its last value.
	 */
	public void setProgressValue(String value){
		if(!TextUtils.isEmpty(value))
		progressValue.setText(value);
	}
	public void setProgressBar(int width){
		progressBar.setProgress(width);
	}

}
