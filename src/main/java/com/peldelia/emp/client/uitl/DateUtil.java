/*
 * Formats dates as strings with fixed patterns. Every method goes through one helper, which builds
 * a new formatter in the default locale on each call.
 */
package com.peldelia.emp.client.uitl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 按指定格式把日期转为字符串
	 */
	public static String DateToString(Date date, DateStyle style) {
		if (date == null || style == null) {
			return null;
		}
		return format(date, style.getValue());
	}

	/**
	 * 日期部分，格式 yyyy-MM-dd
	 */
	public static String getDate(Date date) {
		// Unlike DateToString, getDate and getTime do not check for null; the date goes straight
		// to SimpleDateFormat.format.
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 时间部分，格式 HH:mm:ss
	 */
	public static String getTime(Date date) {
		return format(date, "HH:mm:ss");
	}

	/**
	 * 当前系统时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getSysTime() {
		return DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
	}

	private static String format(Date date, String pattern) {
		// SimpleDateFormat 非线程安全，每次新建
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
