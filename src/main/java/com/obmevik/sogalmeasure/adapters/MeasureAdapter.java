/*
 * Declares a public class in the adapters package with no members.
 */
package com.obmevik.sogalmeasure.adapters;

public class MeasureAdapter {
}
