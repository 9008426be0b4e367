/*
 * Contract for an indicator driven by ElnViewFlow, which receives the flow, its scroll offsets and
 * switch events.
 */
package com.tellenia.eln.widget;

public interface ElnFlowIndicator extends ElnViewFlow.ViewSwitchListener {
	public void setViewFlow(ElnViewFlow view);
	public void onScrolled(int h, int v, int oldh, int oldv);
}
