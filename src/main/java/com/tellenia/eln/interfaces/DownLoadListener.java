package com.tellenia.eln.interfaces;

import common.extras.plugins.IPluginAction;

/**
 * Callbacks for the buttons shown by NetWorkPopupWindow.setDownloadLinearStart.
 */
public interface DownLoadListener extends IPluginAction{
	public void onDownloadNowClick();
	public void onDownloadAddQueueClick();
	public void onDownloadCancelClick();
}
