/*
 * Pairs two strings, a total credit and a total exp value. They can be set together through the
 * constructor or one at a time through the setters, and the no-argument constructor leaves both
 * null.
 */
package com.tellenia.eln.event;

/*
 * 修改总分事件
 */
public class ElnTotalScoreEvent {
	String totalCredit;
	
	String totalExp;
	
	public ElnTotalScoreEvent() {}
	
	public ElnTotalScoreEvent(String totalCredit,String totalExp) {
		this.totalCredit = totalCredit;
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
