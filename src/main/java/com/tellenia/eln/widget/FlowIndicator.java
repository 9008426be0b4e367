/*
 * Indicator contract: bound to a ViewFlow, told of view switches and scrolls.
 */
package com.tellenia.eln.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
