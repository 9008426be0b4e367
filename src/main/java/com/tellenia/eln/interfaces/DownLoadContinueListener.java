package com.tellenia.eln.interfaces;

import common.extras.plugins.IPluginAction;

/**
 * Callbacks for the buttons shown by NetWorkPopupWindow.setDownloadLinearContinueView.
 */
public interface DownLoadContinueListener extends IPluginAction{
	public void onDownloadContinueClick();
	public void onDownloadLaterClick();
}
