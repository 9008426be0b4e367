package com.tellenia.eln.bean;

/**
 * One entry of the server's H5 module list: its build number and the bundle to download.
 */
public class ElnModulesBean {
	/**
	 * There are no setters, so parsing fills the fields by name; renaming one breaks it.
	 */
	private int build;
	private String bundle;

	public int getBuild() {
		return build;
	}

	public String getBundle() {
		return bundle;
	}
}
