/*
 * Base for models without a view: a WidgetModel with a no-argument constructor.
 */
package com.peldelia.emp.client.core.nativemodel;

/**
 * 非界面模型（ajax、下载、定时器等）的基类，没有外观控件
 */
public abstract class BaseOtherNative extends WidgetModel {

	private static final long serialVersionUID = 1L;

	public BaseOtherNative() {
	}
}
