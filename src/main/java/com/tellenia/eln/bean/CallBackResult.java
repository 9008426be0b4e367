/*
 * Holds a call result: a message, a success flag and a page number with an untyped course list.
 */
package com.tellenia.eln.bean;

import java.util.List;

public class CallBackResult {
    public String message;
    public boolean success;
    public ReturnObject returnObject = new ReturnObject();

    public class ReturnObject {
        public int currPageNum;
        public List<?> courses;

    }

}
