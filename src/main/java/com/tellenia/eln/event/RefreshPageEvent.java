/*
 * Mutable holder for two independent strings, refreshPage and updatepage, each with a getter and
 * setter. Both start null.
 */
package com.tellenia.eln.event;

public class RefreshPageEvent {
	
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
	public void setRefreshPage(String refreshPage) {
		this.refreshPage = refreshPage;
	}
	

}
