/*
 * Empty marker class with no data; only its type can carry meaning.
 */
package com.tellenia.eln.event;

public class ElnCloseEvent {
	
}
