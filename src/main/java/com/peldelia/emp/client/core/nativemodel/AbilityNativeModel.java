/*
 * Base for ability models: a WidgetModel with only a no-argument constructor added.
 */
package com.peldelia.emp.client.core.nativemodel;

/**
 * 能力模型的基类。页面以完整类名创建（ModelFactory.createModel），
 * 通过无参构造函数实例化后再设置上下文。
 */
public abstract class AbilityNativeModel extends WidgetModel {

	private static final long serialVersionUID = 1L;

	public AbilityNativeModel() {
	}
}
