package com.tellenia.eln.interfaces;

import common.extras.plugins.eln.action.ElnIPluginAction;

/**
 * Callbacks for the buttons shown by ElnNetWorkPopupWindow.setDownloadLinearContinueView.
 */
public interface ElnDownLoadContinueListener extends ElnIPluginAction{
	/**
	 * Both are called from the popup's onClick, just before it dismisses itself.
	 */
	public void onDownloadContinueClick();
	public void onDownloadLaterClick();
}
