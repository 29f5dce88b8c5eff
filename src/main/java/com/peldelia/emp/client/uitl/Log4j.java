/*
 * Forwards debug messages to debug.Log, under either a fixed tag or a given one. A null message is
 * logged as "null", and a throwable is logged as its full stack trace.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

/**
 * 调试日志，转交 debug.Log 输出
 */
public class Log4j {
	private static final String TAG = "Log4j";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(Throwable e) {
		Log.d(TAG, android.util.Log.getStackTraceString(e));
	}
}
