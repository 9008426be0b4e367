/*
 * Empty class with no fields, so an instance carries nothing beyond its type.
 */
package com.tellenia.eln.event;

public class SendHtmlEvent {
}
