/*
 * A LinearLayout subclass with no added behavior; both constructors pass straight through to
 * LinearLayout.
 */
package com.almetix.iappoffice.handwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 签批对话框左侧的抽屉面板，放“全部显示”复选框和各用户的复选框列表。
 * CustomSignature在手写与缩放模式之间切换时显示或隐藏它。
 */
public class SlidingDrawerPanel extends LinearLayout {

	public SlidingDrawerPanel(Context context) {
		super(context);
	}

	public SlidingDrawerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
