/*
 * Contract for visible widget models on top of IModel: creatUi builds the Android view, render
 * applies properties to it, and the other accessors carry size, margins, padding, background,
 * visibility, opacity and value as strings, plus the parent container link. The models shown
 * create their view in creatUi and register it with setNativeWidget, and render and the container
 * code then read it back through getNativeWidget.
 */
package com.peldelia.emp.client.core.nativemodel.interf;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;

/**
 * 界面控件模型接口
 */
public interface INativeUIModel extends IModel {

	/**
	 * 创建外观控件
	 */
	public void creatUi();

	/**
	 * 外观的初始化
	 */
	public void render();

	/**
	 * Null before creatUi; containers skip a null view when adding or removing.
	 */
	public View getNativeWidget();

	public void setNativeWidget(View nativeWidget);

	public void setLayoutParams(LayoutParams layoutParams);

	public void setBackground();

	public void setWidth(String width);

	public String getWidth();

	public void setHeight(String height);

	public String getHeight();

	public void setMarginTop(String marginTop);

	public String getMarginTop();

	public void setMarginLeft(String marginLeft);

	public String getMarginLeft();

	public void setMarginRight(String marginRight);

	public String getMarginRight();

	public void setMarginBottom(String marginBottom);

	public String getMarginBottom();

	public void setPaddingTop(String paddingTop);

	public String getPaddingTop();

	public void setPaddingLeft(String paddingLeft);

	public String getPaddingLeft();

	public void setPaddingRight(String paddingRight);

	public String getPaddingRight();

	public void setPaddingBottom(String paddingBottom);

	public String getPaddingBottom();

	/**
	 * Set by BaseContainerUIModel.add when a child is recorded.
	 */
	public void setParent(BaseContainerUIModel uiModel);

	public BaseContainerUIModel getParent();

	public String getValue();

	public void setValue(String value);

	public void setBackgroundColor(String backgroundColor);

	public String getBackgroundColor();

	public String getVisibility();

	public void setVisibility(String visibility);

	public void setDisplay(String display);

	public String getDisplay();

	public void setOpacity(String opacity);

	public String getOpacity();
}
