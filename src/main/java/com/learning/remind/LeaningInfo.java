/*
 * Declares an empty public class with no fields or methods.
 */
package com.learning.remind;

public class LeaningInfo {
}
