package com.tellenia.eln.interfaces;

import common.extras.plugins.eln.action.ElnIPluginAction;

/**
 * Callbacks for the buttons shown by ElnNetWorkPopupWindow.setDownloadLinearStart.
 */
public interface ElnDownLoadListener extends ElnIPluginAction{
	/**
	 * Each is called from the popup's onClick, just before it dismisses itself.
	 */
	public void onDownloadNowClick();
	public void onDownloadAddQueueClick();
	public void onDownloadCancelClick();
}
