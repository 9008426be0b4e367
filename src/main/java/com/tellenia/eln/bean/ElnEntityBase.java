package com.tellenia.eln.bean;

/**
 * Base of the beans stored through DbUtils: the field named id is the table's autoincrement key.
 */
public abstract class ElnEntityBase {

	/**
	 * There is no setter; only the database layer writes it.
	 */
	private int id;

	public int getId() {
		return id;
	}
}
