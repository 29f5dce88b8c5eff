/*
 * Provides a text label model and the property handling that the input subclasses inherit. render
 * applies each styling property from the model in a fixed order and sets the value last, so bold
 * and weight changes already apply to the paint before the final text is set. Setters that receive
 * null usually leave the widget unchanged, and most setters write their value back as a property.
 * setReadonly calls setDisabled, which changes only EditText and Button widgets.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeLabel extends BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = -431378169482014379L;
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;

	public NativeLabel(BaseActivity context) {
		super(context);
		setType("emp-label");
	}

	@Override
	public void creatUi() {
		// Text that does not fit is cut off with an ellipsis at the end.
		TextView textView = new TextView(context);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		setNativeWidget(textView);
	}

	@Override
	public void render() {
		// Base rendering runs first; the value is set last, after alignment and font settings.
		super.render();
		setMaxWidth(getProperty("maxWidth"));
		processAlign();
		setFontSize(getFinalProperty("fontSize"));
		setColor(getFinalProperty("color"));
		setFontBold(getFinalProperty("fontBold"));
		setFontWeight(getFinalProperty("fontWeight"));
		setDisabled(getFinalProperty("disabled"));
		setReadonly(getFinalProperty("readonly"));
		setFontFamily(getFinalProperty("fontFamily"));
		setSingleLine(getFinalProperty("singleLine"));
		setLineSpace(getFinalProperty("lineSpace"));
		setValue(getProperty("value"));

	}

	public void setLineSpace(String add) {
		// The value is converted from dip to pixels and added as extra spacing, with multiplier 1.
		if (!Tools.isStrEmpty(add)) {
			((TextView) getNativeWidget()).setLineSpacing(Tools.dip2px(context, add), 1);
		}
	}

	public void setText(String text) {
		((TextView) getNativeWidget()).setText(text);
	}

	public void setSingleLine(String value) {
		// Only "true" or "false" change the mode; other strings are ignored.
		if (!Tools.isStrEmpty(value)) {
			if ("true".equals(value)) {
				((TextView) getNativeWidget()).setSingleLine();
			}
			if ("false".equals(value)) {
				((TextView) getNativeWidget()).setSingleLine(false);
			}
		}
	}

	@Override
	public void setValue(String toValue) {
		// Null, or a string equal to the displayed text, does nothing. The check runs before key
		// resolution, so a "$M.values" key normally differs from the shown text and is resolved
		// again.
		if (toValue != null && !toValue.equals(getValue())) {
			if (toValue.startsWith("$M.values")) {
				toValue = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), toValue);
			}
			setText(toValue);
			super.setValue(toValue);
		}
	}

	@Override
	public String getValue() {
		// Reads the widget's displayed text, not a stored property.
		return ((TextView) getNativeWidget()).getText().toString();
	}

	public void setMaxWidth(String maxWidth) {
		// "100%" removes the limit by using Integer.MAX_VALUE; any other value is converted from
		// dip to pixels.
		if (maxWidth != null) {
			// "100%" means no width limit.
			if ("100%".equals(maxWidth)) {
				((TextView) getNativeWidget()).setMaxWidth(Integer.MAX_VALUE);
				return;
			}
			((TextView) getNativeWidget()).setMaxWidth(Tools.dip2px(context, maxWidth));
		}
	}

	public void setFontSize(String fontSize) {
		// Parsed as an integer, adapted by Tools.adapterSP and applied in sp units; a decimal such
		// as "14.5" throws NumberFormatException.
		if (fontSize != null) {
			((TextView) getNativeWidget()).setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Tools.adapterSP(Integer.parseInt(fontSize)));
			setProperty("fontSize", fontSize);
		}
	}

	public void setColor(String color) {
		// Color.parseColor throws IllegalArgumentException for an unknown color string.
		if (color != null) {
			((TextView) getNativeWidget()).setTextColor(Color.parseColor(color));
			setProperty("color", color);
		}
	}

	public void setFontFamily(String fontFamily) {
		// Matching ignores case; an unmatched name leaves the typeface unchanged but is still
		// stored.
		if (fontFamily != null) {
			if ("serif".equalsIgnoreCase(fontFamily)) {
				((TextView) getNativeWidget()).setTypeface(Typeface.SERIF);
			}
			if ("sans-serif".equalsIgnoreCase(fontFamily)) {
				((TextView) getNativeWidget()).setTypeface(Typeface.SANS_SERIF);
			}
			if ("Monospace".equalsIgnoreCase(fontFamily)) {
				((TextView) getNativeWidget()).setTypeface(Typeface.MONOSPACE);
			}
			setProperty("fontFamily", fontFamily);
		}
	}

	public void setFontBold(String bold) {
		// After fake bold is turned on, the current text is set again so it is drawn with the
		// changed paint.
		if (bold != null) {
			if ("true".equals(bold)) {
				((TextView) getNativeWidget()).getPaint().setFakeBoldText(true);
				((TextView) getNativeWidget()).setText(getValue());
			}
			if ("false".equals(bold)) {
				((TextView) getNativeWidget()).getPaint().setFakeBoldText(false);
			}
			setProperty("fontBold", bold);
		}
	}

	public void setFontWeight(String fontweight) {
		// Always turns on fake bold and FILL_AND_STROKE, using the parsed value as the stroke
		// width; e.g. "1.5" strokes each glyph 1.5 pixels wide.
		if (fontweight != null) {
			TextPaint tp = ((TextView) getNativeWidget()).getPaint();
			tp.setStyle(Paint.Style.FILL_AND_STROKE); // 设置填充样式
			tp.setFakeBoldText(true);
			tp.setStrokeWidth(Float.parseFloat(fontweight)); // 设置画笔宽度
			((TextView) getNativeWidget()).setText(getValue());
			setProperty("fontWeight", fontweight);
		}
	}

	public void setDisabled(String value) {
		// "true" disables; any other non-null value re-enables. Widgets that are neither EditText
		// nor Button are left as they are.
		if (value != null) {
			if (("true").equals(value)) {
				View view = getNativeWidget();
				if (view instanceof EditText) {
					((EditText) view).setFocusable(false);
					((EditText) view).setFocusableInTouchMode(false);
					((EditText) view).setLongClickable(false);
				} else if (view instanceof Button) {
					((Button) view).setClickable(false);
				}
			} else {
				View view = getNativeWidget();
				if (view instanceof EditText) {
					((EditText) view).setFocusable(true);
					((EditText) view).setFocusableInTouchMode(true);
					((EditText) view).setLongClickable(true);
				} else if (view instanceof Button) {
					((Button) view).setClickable(true);
				}
			}
		}
	}

	public void setReadonly(String value) {
		if (value != null) {
			// readonly "true" always disables, but another value re-enables only when "disabled"
			// is not "true", so a disabled widget stays disabled.
			if ("true".equals(value) || !"true".equals(getFinalProperty("disabled"))) {
				setDisabled(value);
			}
			setProperty("readonly", value);
		}
	}

	/**
	 * Null or unmatched alignment strings keep the defaults; the two results are combined with OR,
	 * e.g. "right" and "top" give RIGHT | TOP.
	 */
	public void processAlign() {
		int hAlign = default_hAlign;
		int vAlign = default_vAlign;
		// 1水平居中
		String alignTemp = getFinalProperty("hAlign");
		if (alignTemp != null && "center".equals(alignTemp)) {
			hAlign = Gravity.CENTER_HORIZONTAL;
		}
		// 2左对齐
		if ("left".equals(alignTemp)) {
			hAlign = Gravity.LEFT;
		}
		// 3右对齐
		if ("right".equals(alignTemp)) {
			hAlign = Gravity.RIGHT;
		}
		// 组件垂直对齐属性
		// 1垂直居中
		alignTemp = getFinalProperty("vAlign");
		if (alignTemp != null && "middle".equals(alignTemp)) {
			vAlign = Gravity.CENTER_VERTICAL;
		}
		// 2底部对齐
		if ("bottom".equals(alignTemp)) {
			vAlign = Gravity.BOTTOM;
		}
		// 3顶部对齐
		if ("top".equals(alignTemp)) {
			vAlign = Gravity.TOP;
		}
		((TextView) getNativeWidget()).setGravity(hAlign | vAlign);
	}

}
