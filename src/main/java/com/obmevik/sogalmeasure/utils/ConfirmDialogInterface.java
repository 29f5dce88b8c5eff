/*
 * Declares the callbacks a confirm dialog invokes for its confirm and cancel buttons, passing the
 * dialog and the clicked button.
 */
package com.obmevik.sogalmeasure.utils;

import android.content.DialogInterface;

public interface ConfirmDialogInterface {
	
	/**
	 * 点击确认按钮后的操作
	 */
	public void confirm(DialogInterface dialog, int which);
	
	/**
	 * 点击取消按钮后的操作
	 */
	public void cancel(DialogInterface dialog, int which);

}
