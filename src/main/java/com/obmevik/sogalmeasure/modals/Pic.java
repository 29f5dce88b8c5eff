/*
 * Mutable holder for a picture path, a phone id and an upload state that starts at 0.
 */
package com.obmevik.sogalmeasure.modals;

public class Pic {
	public String		path;
	public int		stateUpload = 0;
	public String phoneId;

}
