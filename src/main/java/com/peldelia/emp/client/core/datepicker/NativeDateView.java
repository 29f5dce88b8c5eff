/*
 * Embeds a wheel date picker in a page. creatUi builds year, month and day NumberPickers, adds
 * hour and minute wheels when the pattern holds H or m, and then shows today. render then applies
 * the page's value property. Each wheel change first recomputes the day limit, then formats the
 * wheels through the format. If the text differs from currentValue, it sends the old and new text
 * to the page's onChange callback.
 */
package com.peldelia.emp.client.core.datepicker;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 嵌在页面中的滚轮日期选择控件：年、月、日滚轮，format 含小时/分钟时再加时、分滚轮。
 * 值按 format（默认 yyyy-MM-dd）格式化，滚动改变日期时以 modelId+"onChange"(旧值, 新值) 回调页面。
 */
public class NativeDateView extends BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd";
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	/**
	 * hour and min stay null when the format has no H or m; showDate skips them and getValue uses
	 * 0 in their place.
	 */
	private NumberPicker year, month, day, hour, min;
	/**
	 * The last text shown or reported. A change event fires only when the new text differs: with
	 * format yyyy-MM, turning the day wheel yields the same text and sends nothing.
	 */
	private String currentValue = "";

	public NativeDateView(BaseActivity context) {
		super(context);
		setType("emp-dateview");
	}

	@Override
	public void creatUi() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		year = addWheel(layout, MIN_YEAR, MAX_YEAR);
		month = addWheel(layout, 1, 12);
		day = addWheel(layout, 1, 31);
		String format = getDateFormat().toPattern();
		// The test is on the raw pattern and is case-sensitive, so lowercase h (12-hour) adds no
		// hour wheel, and M (month) does not count as m (minute).
		if (format.contains("H")) {
			hour = addWheel(layout, 0, 23);
		}
		if (format.contains("m")) {
			min = addWheel(layout, 0, 59);
		}
		setNativeWidget(layout);
		// Starting on today gives the wheels a valid date and sets currentValue before any value
		// property arrives.
		showDate(new Date());
	}

	@Override
	public void render() {
		super.render();
		setValue(getProperty("value"));
	}

	private NumberPicker addWheel(LinearLayout layout, int minValue, int maxValue) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(minValue);
		wheel.setMaxValue(maxValue);
		// 不弹出键盘编辑滚轮中的数字
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Runs before getValue, so a day past the new month's end is clamped first:
				// NumberPicker lowers its value when the maximum drops, e.g. 31 becomes 30 on
				// moving to April.
				updateDays();
				String newValue = getValue();
				if (!newValue.equals(currentValue)) {
					String oldValue = currentValue;
					currentValue = newValue;
					EventManager.callBack(getContext(), getModelId() + "onChange", oldValue, newValue);
				}
			}
		});
		// Width 0 with weight 1 gives each wheel an equal share of the row.
		layout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/**
	 * 日滚轮的最大值随年、月变化
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the time fields and the 1st is used, so only year and month decide the
		// length: February 2024 gives 29, February 2023 gives 28.
		calendar.clear();
		calendar.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private void showDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		year.setValue(calendar.get(Calendar.YEAR));
		month.setValue(calendar.get(Calendar.MONTH) + 1);
		// The day limit is set for the new month before the day, so a 31st is not clamped by an
		// earlier, shorter month's limit.
		updateDays();
		day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		if (hour != null) {
			hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		}
		if (min != null) {
			min.setValue(calendar.get(Calendar.MINUTE));
		}
		// A date set in code sends no onChange; it only becomes the base the next wheel change is
		// compared with.
		currentValue = getValue();
	}

	/**
	 * 按 format 设置滚轮，不合格式的值不改变滚轮
	 */
	@Override
	public void setValue(String value) {
		if (!Tools.isStrEmpty(value)) {
			try {
				// SimpleDateFormat is lenient by default, so an out-of-range date rolls over:
				// 2023-02-30 shows as 2023-03-02.
				showDate(getDateFormat().parse(value));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Reached for every input, including empty and unparsable ones, which leave the wheels
		// unchanged.
		super.setValue(value);
	}

	@Override
	public String getValue() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the formatted text depends only on the
		// wheels.
		calendar.clear();
		calendar.set(year.getValue(), month.getValue() - 1, day.getValue(),
				hour == null ? 0 : hour.getValue(), min == null ? 0 : min.getValue());
		return getDateFormat().format(calendar.getTime());
	}

	private SimpleDateFormat getDateFormat() {
		String format = getFinalProperty("format");
		// The format property is read on each call, so a changed format applies to the next parse
		// or format.
		return new SimpleDateFormat(Tools.isStrEmpty(format) ? DEFAULT_FORMAT : format, Locale.getDefault());
	}
}
