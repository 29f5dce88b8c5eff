/*
 * Date field model: a label whose click opens a DatePickerDialog and whose value is a formatted
 * date string. show seeds the dialog from the current value, parsed with the format property, or
 * from today. The chosen date is formatted back, stored with setValue and reported to the page
 * only when the text differs. Parsing and formatting both go through getDateFormat, so a changed
 * format property also changes how an existing value is read.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期字段：显示日期文字，点击时弹出日期选择框。值按 format（默认 yyyy-MM-dd）格式化，
 * 选择的日期改变时以 modelId+"onChange"(旧值, 新值) 回调页面。
 */
public class NativeDate extends NativeLabel implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd";

	public NativeDate(BaseActivity context) {
		super(context);
		setType("emp-date");
	}

	@Override
	public void render() {
		super.render();
		// 在基类注册事件之后设置，点击总是弹出日期选择框
		getNativeWidget().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}
		});
	}

	/**
	 * 弹出日期选择框，初始为当前值，没有值或值不合格式时为今天
	 */
	public void show() {
		Calendar calendar = Calendar.getInstance();
		String value = getValue();
		if (!Tools.isStrEmpty(value)) {
			try {
				// A value that does not fit the format, such as a slash-separated one under the
				// default dash format, is only printed and the calendar keeps today's date.
				calendar.setTime(getDateFormat().parse(value));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// clear() zeroes the time fields, so a format that includes time shows midnight
				// rather than the current time.
				picked.clear();
				// monthOfYear is zero-based like Calendar's month, so it passes straight through.
				picked.set(year, monthOfYear, dayOfMonth);
				String oldValue = getValue();
				String newValue = getDateFormat().format(picked.getTime());
				// Picking the same date again fires no callback.
				if (!newValue.equals(oldValue)) {
					// The value is set before the callback, so the page reads the new value inside
					// onChange.
					setValue(newValue);
					EventManager.callBack(getContext(), getModelId() + "onChange", oldValue, newValue);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private SimpleDateFormat getDateFormat() {
		String format = getFinalProperty("format");
		// Built anew on each call, so a changed format property takes effect at once; a missing or
		// empty format falls back to yyyy-MM-dd in the default locale.
		return new SimpleDateFormat(Tools.isStrEmpty(format) ? DEFAULT_FORMAT : format, Locale.getDefault());
	}
}
