/*
 * Check box model whose value is its checked state, as the text "true" or "false". creatUi must
 * run before render or any setter, because every setter writes to the check box it creates. render
 * applies text, color, font size, icons and disabled state from final properties, then the raw
 * value property. A checked change, including one made by setValue, is reported to the page with
 * the opposite of the new state as the old value.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

/**
 * 复选框。值为 "true"/"false"（是否选中），选中状态变化时以 modelId+"onChange"(旧值, 新值) 回调页面。
 * 文字取 text，图标取 icon/pressIcon/checkedIcon（与 NativeRadioGroup 相同）。
 */
public class NativeCheckBox extends BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private CheckBox checkBox;

	public NativeCheckBox(BaseActivity context) {
		super(context);
		setType("emp-checkbox");
	}

	@Override
	public void creatUi() {
		checkBox = new CheckBox(context);
		setNativeWidget(checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The old value is derived, not stored: becoming checked reports ("false",
				// "true").
				EventManager.callBack(getContext(), getModelId() + "onChange", String.valueOf(!isChecked),
						String.valueOf(isChecked));
			}
		});
	}

	@Override
	public void render() {
		super.render();
		setText(getFinalProperty("text"));
		setColor(getFinalProperty("color"));
		setFontSize(getFinalProperty("fontSize"));
		setIcon(getFinalProperty("icon"), getFinalProperty("pressIcon"), getFinalProperty("checkedIcon"));
		setDisabled(getFinalProperty("disabled"));
		// The value is read with getProperty, unlike the display properties above, which use
		// getFinalProperty.
		setValue(getProperty("value"));
	}

	public void setText(String text) {
		if (text != null) {
			// Text starting with $M.values is resolved through ValuesManager for the current app
			// before it is shown.
			if (text.startsWith("$M.values")) {
				text = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), text);
			}
			checkBox.setText(text);
			// Stores the resolved text, not the key, so a later read gets the shown string.
			setProperty("text", text);
		}
	}

	public void setColor(String color) {
		if (color != null) {
			// Color.parseColor throws IllegalArgumentException on an unknown color text, such as
			// an empty string.
			checkBox.setTextColor(Color.parseColor(color));
			setProperty("color", color);
		}
	}

	public void setFontSize(String fontSize) {
		if (fontSize != null) {
			// Float.parseFloat throws NumberFormatException on non-numeric text; the size is taken
			// in scaled pixels, the TextView default.
			checkBox.setTextSize(Float.parseFloat(fontSize));
			setProperty("fontSize", fontSize);
		}
	}

	/**
	 * icon 与 checkedIcon 都有时才替换勾选图标；没有 pressIcon 时按下用 checkedIcon。两边均为 40dp。
	 */
	private void setIcon(String icon, String pressIcon, String checkedIcon) {
		if (icon != null && checkedIcon != null) {
			if (pressIcon == null) {
				pressIcon = checkedIcon;
			}
			checkBox.setButtonDrawable(ImageUtil.getDrawableByState(context, icon, pressIcon, checkedIcon,
					Tools.dip2px(context, 40f), Tools.dip2px(context, 40f)));
		}
	}

	public void setDisabled(String disabled) {
		if (disabled != null) {
			// Only the exact text "true" disables; "false", "TRUE" or anything else enables.
			checkBox.setEnabled(!"true".equals(disabled));
		}
	}

	/**
	 * "true" 选中，其他值不选中
	 */
	@Override
	public void setValue(String value) {
		if (value != null) {
			checkBox.setChecked("true".equals(value));
		}
		// The base class receives the value as given, even when it is null.
		super.setValue(value);
	}

	@Override
	public String getValue() {
		// Reads the live widget rather than the stored property, so taps by the user are
		// reflected.
		return String.valueOf(checkBox.isChecked());
	}
}
