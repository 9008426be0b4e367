package com.tellenia.eln.bean;

/**
 * One course category of the right-hand menu; a null categoryId stands for "all".
 */
public class ElnCourseType {
	private String categoryId;
	private String categoryName;

	/**
	 * categoryId is null for the "all" entry. There are no setters, so both values are fixed here.
	 */
	public ElnCourseType(String categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
