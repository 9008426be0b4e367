/*
 * Has the same shape as CallBackResult, except that the course list is typed as CourseBeanSearch
 * items.
 */
package com.tellenia.eln.bean;

import java.util.List;

public class CallBackResultSearch {
    public String message;
    public boolean success;
    public ReturnObject returnObject = new ReturnObject();

    public class ReturnObject {
        public int currPageNum;
        public List<CourseBeanSearch> courses;

    }

}
