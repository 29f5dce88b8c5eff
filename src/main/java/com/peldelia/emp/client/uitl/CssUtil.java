/*
 * Loads a stylesheet stored as a JSON object and turns it into CssRule objects registered on a
 * CssSheet.
 */
package com.peldelia.emp.client.uitl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.manager.css.CssSheet;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

public class CssUtil {

	public static JSONObject parse(String filename) {
		try {
			// The file bytes are decoded as UTF-8 and parsed as one JSON object; null is returned
			// only when UTF-8 decoding is unsupported.
			String cssJson = new String(FileUtil.read(filename), "UTF-8");
			return JSON.parseObject(cssJson);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 构建css对象
	 * 
	 * @param sc
	 * @param filename
	 */
	public static void buildSheet(CssSheet sc, String filename) {
		JSONObject cssJson = CssUtil.parse(filename);
		// Top-level keys are class names, and each value is an object of property strings. For
		// example, {".btn":{"color":"red"}} gives a rule ".btn" with color set to "red", stored
		// under ".btn".
		Iterator<String> classnames = cssJson.keySet().iterator();
		while (classnames.hasNext()) {
			String classname = classnames.next().toString();
			CssRule rule = new CssRule(classname);

			JSONObject property = cssJson.getJSONObject(classname);
			Iterator<String> propertyNames = property.keySet().iterator();
			while (propertyNames.hasNext()) {
				String propertyName = propertyNames.next().toString();
				rule.setPropertyValue(propertyName,
						property.getString(propertyName));
			}
			sc.setCssRule(classname, rule);
		}
	}
}
