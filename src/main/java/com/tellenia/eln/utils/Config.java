/*
 * Declares an empty class with no fields or methods.
 */
package com.tellenia.eln.utils;

public class Config {
}
