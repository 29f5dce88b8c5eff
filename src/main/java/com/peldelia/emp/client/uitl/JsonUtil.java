/*
 * Converts between fastjson objects, plain Java beans, name-value parameter lists and XML. The
 * JSONObject getters accept a null object and return null, false or 0 for it. toJSON walks the
 * class hierarchy by reflection. xml2JSON drives a pull parser and a recursive readElement, which
 * returns either a JSONObject or the element's text.
 */
package com.peldelia.emp.client.uitl;

import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * JSON 工具类
 */
public class JsonUtil {

	/**
	 * 取字符串值，对象/数组取其JSON串；json为空或无此键返回 null
	 */
	public static String getString(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		return json.getString(key);
	}

	/**
	 * 同 getString
	 */
	public static String getJsonString(JSONObject json, String key) {
		return getString(json, key);
	}

	/**
	 * 取布尔值，无此键返回 false；"true" 串也视为 true
	 */
	public static boolean getBoolean(JSONObject json, String key) {
		if (json == null) {
			return false;
		}
		return json.getBooleanValue(key);
	}

	/**
	 * 取整数值，无此键返回 0
	 */
	public static int getInt(JSONObject json, String key) {
		if (json == null) {
			return 0;
		}
		return json.getIntValue(key);
	}

	/**
	 * 按声明的字段(含父类，不含静态字段)把对象转为 JSONObject，与 ConfigUtil 读写配置的方式一致
	 */
	public static JSONObject toJSON(Object bean) {
		JSONObject json = new JSONObject();
		if (bean == null) {
			return json;
		}
		// Walks from the object's own class up to, but not including, Object; for a subclass B of
		// A, B's fields are read before A's.
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| json.containsKey(field.getName())) {
					continue;
				}
				try {
					// setAccessible lets private fields, such as those of AppConfig, be read
					// without getters.
					field.setAccessible(true);
					json.put(field.getName(), field.get(bean));
				} catch (IllegalAccessException e) {
					Log4j.debug(e);
				}
			}
		}
		return json;
	}

	/**
	 * 转为单行JSON串（fastjson）
	 */
	public static String toOneLineString(JSON json) {
		return json == null ? null : json.toJSONString();
	}

	/**
	 * 转为单行JSON串（org.json）
	 */
	public static String toOneLineString(org.json.JSONObject json) {
		return json == null ? null : json.toString();
	}

	/**
	 * 组装页面回调(onLoad/onBack)的参数数组：paramIsObject 时把数据解析为对象，否则按字符串传；数据为 null 时为空数组
	 */
	public static JSON dealCallBackData(String data, boolean paramIsObject) {
		JSONArray args = new JSONArray();
		if (data == null) {
			return args;
		}
		if (paramIsObject) {
			try {
				// Any text fastjson can parse is accepted, including a bare number or an array; on
				// a JSONException the code falls through and adds the raw string instead.
				args.add(JSON.parse(data));
				return args;
			} catch (JSONException e) {
				Log4j.debug(e);
			}
		}
		args.add(data);
		return args;
	}

	/**
	 * 参数列表转为 XML：&lt;root&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/root&gt;
	 */
	public static String listNameValuePairToXml(List<NameValuePair> params, String rootElement) {
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(rootElement).append('>');
		if (params != null) {
			for (NameValuePair pair : params) {
				// Element names are written unescaped and only values are escaped; for example,
				// name "a" with value "x<y" gives <a>x&lt;y</a>.
				sb.append('<').append(pair.getName()).append('>');
				sb.append(escapeXml(pair.getValue()));
				sb.append("</").append(pair.getName()).append('>');
			}
		}
		sb.append("</").append(rootElement).append('>');
		return sb.toString();
	}

	/**
	 * XML 转为 JSON 串：去掉根元素，子元素名为键；有子元素的为对象，否则为文本；同名元素合并为数组。
	 * 解析失败时原样返回
	 */
	public static String xml2JSON(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			// Skips everything before the first start tag; a document with no element yields "{}".
			while (eventType != XmlPullParser.START_TAG) {
				if (eventType == XmlPullParser.END_DOCUMENT) {
					return "{}";
				}
				eventType = parser.next();
			}
			// readElement starts with the parser on the root start tag and consumes up to its end
			// tag, so the root's name is dropped and only its content remains.
			Object root = readElement(parser);
			// A root with only whitespace text maps to an empty object; a root with other text
			// becomes a JSON string, so <r>hi</r> gives "hi" with quotes.
			if (root instanceof String && ((String) root).trim().length() == 0) {
				return "{}";
			}
			return JSON.toJSONString(root);
		} catch (Exception e) {
			Log4j.debug(e);
			// Any failure, including malformed XML, returns the input unchanged, so callers
			// receive the original XML instead of JSON.
			return xml;
		}
	}

	// 读取当前元素直到其结束标签
	private static Object readElement(XmlPullParser parser) throws Exception {
		JSONObject obj = null;
		StringBuilder text = new StringBuilder();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				Object value = readElement(parser);
				if (obj == null) {
					// JSONObject(true) keeps insertion order, so keys appear in document order.
					obj = new JSONObject(true);
				}
				// For example, <r><a>1</a><a>2</a><a>3</a></r> gives {"a":["1","2","3"]}: the
				// second a turns the value into an array and the third a is appended to it.
				Object old = obj.get(name);
				if (old == null) {
					obj.put(name, value);
				} else if (old instanceof JSONArray) {
					((JSONArray) old).add(value);
				} else {
					JSONArray array = new JSONArray();
					array.add(old);
					array.add(value);
					obj.put(name, array);
				}
			} else if (eventType == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (eventType == XmlPullParser.END_TAG) {
				// Text mixed with child elements is discarded once a child exists; for example,
				// <a>x<b>1</b></a> gives {"b":"1"}.
				return obj != null ? obj : text.toString();
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				// Reaching the end of the document inside an element throws, and xml2JSON turns
				// that into returning its input unchanged.
				throw new IllegalStateException("XML 不完整");
			}
		}
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return "";
		}
		// The ampersand is replaced first so the ampersands in the other entities are not escaped
		// again; quotes are not replaced.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
