/*
 * Carries two independent strings, refreshPage and updatepage, each with a plain getter and setter
 * and null until set.
 */
package com.tellenia.eln.event;

/*
 * h5页面刷新事件
 */
public class ElnRefreshPageEvent {
	String refreshPage;
    String updatepage;
    
	public String getUpdatepage() {
		return updatepage;
	}

	public void setUpdatepage(String updatepage) {
		this.updatepage = updatepage;
	}

	public String getRefreshPage() {
		return refreshPage;
	}

	public void setRefreshPage(String RefreshPage) {
		this.refreshPage = RefreshPage;
	}
	
}
