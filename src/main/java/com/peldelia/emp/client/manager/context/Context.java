/*
 * Wraps a HashMap from string keys to string values; get returns null for an unknown key, and set
 * overwrites any earlier value.
 */
package com.peldelia.emp.client.manager.context;

import java.util.HashMap;

/**
 * 应用级键值上下文(每个应用一份，由ContextManager管理)
 */
public class Context {

	private HashMap<String, String> values = new HashMap<String, String>();

	public String get(String key) {
		return values.get(key);
	}

	public void set(String key, String value) {
		values.put(key, value);
	}
}
