/*
 * Carries one int page id, fixed at construction, with only a getter.
 */
package com.tellenia.eln.event;

public class SetPageIdEvent {
    int pageId;

    public SetPageIdEvent(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }
}
