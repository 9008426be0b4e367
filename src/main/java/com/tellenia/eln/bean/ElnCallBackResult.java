/*
 * Holds a paged server reply: a success flag, a message, and a returnObject with a page number and
 * an untyped course list.
 */
package com.tellenia.eln.bean;

import java.util.List;

public class ElnCallBackResult {
	public boolean success;
	public String message;
	public ReturnObject returnObject = new ReturnObject();
	
	
	public class ReturnObject{
		public int currPageNum;
		public List<?> courses;
	}
}
