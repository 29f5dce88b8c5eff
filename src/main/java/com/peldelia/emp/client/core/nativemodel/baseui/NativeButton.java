/*
 * Button model: reuses NativeLabel's text handling on an Android Button and centers the text by
 * default. The constructor sets the type used for style lookup before any render.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.Gravity;
import android.widget.Button;

import com.peldelia.emp.client.core.BaseActivity;

import java.io.Serializable;

/**
 * 按钮：在 Button 上复用 NativeLabel 的文字属性。点击等事件由基类按 events 注册，
 * 以 modelId+"onClick" 回调页面；按下背景图取 backgroundImagePress。
 */
public class NativeButton extends NativeLabel implements Serializable {
	private static final long serialVersionUID = 1L;

	public NativeButton(BaseActivity context) {
		super(context);
		setType("emp-button");
		// 按钮文字默认居中
		default_hAlign = Gravity.CENTER_HORIZONTAL;
		default_vAlign = Gravity.CENTER_VERTICAL;
	}

	@Override
	public void creatUi() {
		Button button = new Button(context);
		// Registering the Button as the native widget lets the inherited label code style it.
		setNativeWidget(button);
	}
}
