/*
 * Same paged reply shape, but its course list is typed as ElnCourseBeanSearch items.
 */
package com.tellenia.eln.bean;

import java.util.List;

public class ElnCallBackResultSearch {
	public boolean success;
	public String message;
	public ReturnObject returnObject = new ReturnObject();
	
	
	public class ReturnObject{
		public int currPageNum;
		public List<ElnCourseBeanSearch> courses;
	}
}
