/*
 * Stand-in for com.almetix.kinggridsign.AlmeTixView, the pen canvas of the vendor handwriting SDK
 * (not this project's code; the SDK is not in the tree and no registry serves it). Only the members
 * the handwriting classes in com.almetix.iappoffice.handwrite call are here.
 *
 * Licence: the canvas takes ink only after setAuthorization has accepted the registration key
 * (IAppOffice.copyRight). This stand-in has no means to verify a key, so it accepts none:
 * setAuthorization answers false, the canvas takes no ink, isEmpty() stays true and
 * exportToBitmap returns null (the dialogs then report "签批内容为空" or save nothing).
 * Pen settings are only stored.
 */
package com.almetix.kinggridsign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AlmeTixView extends View {

	private static final String TAG = "AlmeTixView";

	private int penColor = Color.BLACK;
	private float penSize = 10f;
	private int penType = 0;

	public AlmeTixView(Context context) {
		super(context);
	}

	public AlmeTixView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 校验授权码。The stand-in cannot verify any key, so the canvas stays unlicensed.
	 *
	 * @return always false (未授权)
	 */
	public boolean setAuthorization(Activity activity, Context context, String copyRight,
			String type, String arg4, String arg5) {
		Log.w(TAG, "授权码无法验证，手写功能不可用");
		return false;
	}

	public int getPenColor() {
		return penColor;
	}

	public int getPenType() {
		return penType;
	}

	public void setPenColor(int color) {
		penColor = color;
	}

	public void setPenSize(float size) {
		penSize = size;
	}

	public void setPenType(int type) {
		penType = type;
	}

	/** Unlicensed canvas: no strokes to undo. */
	public void undo() {
	}

	/** Unlicensed canvas: no strokes to redo. */
	public void redo() {
	}

	/** Unlicensed canvas: nothing drawn, so nothing to clear. */
	public void clear() {
	}

	/** Unlicensed canvas: never holds ink. */
	public boolean isEmpty() {
		return true;
	}

	/** Unlicensed canvas: takes no ink whatever this is set to. */
	public void setCanDraw(boolean canDraw) {
	}

	/**
	 * @return always null, as there is no ink on an unlicensed canvas
	 */
	public Bitmap exportToBitmap(boolean arg0, Bitmap.CompressFormat format, boolean arg2) {
		return null;
	}
}
