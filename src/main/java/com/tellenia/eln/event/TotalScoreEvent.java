/*
 * Holds two strings, a total credit and a total exp value. The two-argument constructor stores its
 * first argument as totalCredit. The empty constructor leaves both null for the setters to fill.
 */
package com.tellenia.eln.event;

public class TotalScoreEvent {

	String totalCredit;
	String totalExp;
	

	public TotalScoreEvent() {
	}
	
	public TotalScoreEvent(String totalAmount,String totalExp) {
		this.totalCredit = totalAmount;
		this.totalExp = totalExp;
	}


	public String getTotalCredit() {
		return totalCredit;
	}

	public void setTotalCredit(String totalCredit) {
		this.totalCredit = totalCredit;
	}

	public String getTotalExp() {
		return totalExp;
	}

	public void setTotalExp(String totalExp) {
		this.totalExp = totalExp;
	}
	
	
}
