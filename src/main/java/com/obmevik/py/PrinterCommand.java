/*
 * Names three printer command languages: ESC, TSC and CPCL.
 */
package com.obmevik.py;

public enum PrinterCommand {ESC, TSC, CPCL}
