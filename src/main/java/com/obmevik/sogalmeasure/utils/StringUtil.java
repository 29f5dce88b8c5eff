package com.obmevik.sogalmeasure.utils;

/**
 * 字符串处理类
 */
public class StringUtil {

	/**
	 * 判断输入字符串是否为空
	 *
	 * @param str 需要验证空值的字符串
	 * @return true：为null、空白或字面值"null"
	 */
	public static boolean isNull(String str) {
		// trim() is used only for the blank check, so " null" with spaces around it is not treated
		// as null.
		return str == null || str.trim().equals("") || str.equals("null");
	}
}
