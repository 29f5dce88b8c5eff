/*
 * Holds static event-bubbling state shared across activities and sends callbacks into a page's
 * script engine. callBack evaluates Emp.callback('<functionId>', <json>), and the vararg form
 * first serializes its arguments into a JSON array.
 */
package com.peldelia.emp.client.core.component;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventManager {
	/**
	 * key 为modelid, ArrayList<String>中的字符串包括Model下的id和具体的event值
	 */
	public static Map<String, ArrayList<String>> eventMaps = new HashMap<String, ArrayList<String>>();
	/**
	 * Cleared together with eventMaps by resetEventMaps.
	 */
	public static String eventTopModelId = null;

	public static void resetEventMaps() {
		Log.e("event", "重置事件冒泡存储");
		eventMaps.clear();
		eventTopModelId = null;
	}

	/**
	 * js callback
	 * @param context
	 * @param functionId
	 * @param json 会被js解析为对象或者数组
	 */
	public static void callBack(Activity context, String functionId, String json) {

		// Only a BaseActivity supplies an engine; for any other Activity, or a null engine, the
		// callback is logged and dropped.
		IJavascriptEngine jsContext = null;
		if (context instanceof BaseActivity) {
			jsContext = ((BaseActivity) context).getJavascriptEngine();
		}

		if (jsContext == null) {
			Log.d("jsContext", "jsContext is null...............");
		} else {
			//json为空时以[]回调
			if (Tools.isStrEmpty(json)) {
				jsContext.evaluate("Emp.callback ('" + functionId + "',[]);");
			} else {
				// json is spliced in as script text, not quoted, so it must be a valid JS
				// expression; functionId sits inside single quotes.
				jsContext.evaluate("Emp.callback ('" + functionId + "'," + json + ");");
			}
		}
	}

	public static void callBack(Activity context, String functionId, Object... args) {
		String argstr = getArgs(args);
		callBack(context, functionId, argstr);
	}

	/**
	 * Adds each argument as-is, e.g. ("a", 1) gives ["a",1] and no arguments give [].
	 */
	public static String getArgs(Object... args) {

		JSONArray json = new JSONArray();
		for (int i = 0; i < args.length; i++) {
			json.add(args[i]);
		}

		return json.toJSONString();
	}
}
