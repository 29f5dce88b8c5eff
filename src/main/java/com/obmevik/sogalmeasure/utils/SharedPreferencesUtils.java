/*
 * Reads and writes single values in one private preferences file. Writing picks the typed accessor
 * from the value's runtime type, and reading picks it from the default's type. A reader must
 * therefore pass a default of the type the value was stored with.
 */
package com.obmevik.sogalmeasure.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写工具，值的类型由默认值（读）或所存值（写）决定
 */
public class SharedPreferencesUtils {

	/** 保存的文件名 */
	private static final String FILE_NAME = "share_data";

	/**
	 * 保存数据，支持String、Integer、Boolean、Float、Long，其它类型按toString()存为String
	 */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object == null) {
			// A null value deletes the key instead of storing anything.
			editor.remove(key);
		} else {
			editor.putString(key, object.toString());
		}
		// apply() updates memory at once and writes the file in the background.
		editor.apply();
	}

	/**
	 * 读取数据，按默认值的类型读取；默认值为null或其它类型时按String读取
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// Example: a default of 5.0 (a Double) matches none of the branches above, so the key is
		// read as the String "5.0".
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}
}
