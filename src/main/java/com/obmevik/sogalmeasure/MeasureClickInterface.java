/*
 * Declares three click callbacks: point, text, and arrow-and-angle.
 */
package com.obmevik.sogalmeasure;

public interface MeasureClickInterface {
	void pointClick();

	void textClick();

	void arrowAndAngleClick();
}
