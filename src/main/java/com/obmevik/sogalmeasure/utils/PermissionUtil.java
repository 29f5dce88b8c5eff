/*
 * Declares a public class that has no fields or methods of its own.
 */
package com.obmevik.sogalmeasure.utils;

public class PermissionUtil {
}
