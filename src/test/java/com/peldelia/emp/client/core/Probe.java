/*
 * Holds the string values a page script reports, keyed by name, for the test to poll; each method
 * locks the class, so writes from the program's threads and reads by the test see one map.
 */
package com.peldelia.emp.client.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a page script reports to its test: Packages.com.peldelia.emp.client.core.Probe.put('key', value). */
public class Probe {
	private static final Map<String, String> values = new LinkedHashMap<String, String>();

	public static synchronized void put(String key, String value) {
		values.put(key, value);
	}

	public static synchronized String get(String key) {
		return values.get(key);
	}

	public static synchronized void clear() {
		values.clear();
	}
}
