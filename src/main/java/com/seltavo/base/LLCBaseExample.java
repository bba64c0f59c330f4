/*
 * Declares an empty public class with no fields or methods.
 */
package com.seltavo.base;

public class LLCBaseExample {
}
