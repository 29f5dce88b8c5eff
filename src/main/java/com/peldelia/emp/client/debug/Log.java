/*
 * Logs through six numeric levels, filtered against GlobalManager.logLevel. In log mode 0, each
 * accepted entry becomes a JSON string with level, category, time and text, kept in the shared
 * logs buffer that LogService drains and uploads; any other mode forwards the message to
 * android.util.Log. The is* checks also require GlobalManager.isDebugMode, but the logging methods
 * do not consult it. The buffer keeps at most 100 entries, dropping the oldest first.
 */
package com.peldelia.emp.client.debug;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.Date;
import java.util.Vector;

public class Log {
	/**
	 * A message is kept when its level is at least GlobalManager.logLevel, e.g. logLevel 2 keeps
	 * info, warn and error and drops verbose and debug.
	 */
	public static int verbose = 0;
	public static int debug = 1;
	public static int info = 2;
	public static int warn = 3;
	public static int error = 4;
	public static int _assert = 5;
	/**
	 * 0 buffers entries for upload; any other value writes straight to logcat.
	 */
	static int logMode = 0;
	/**
	 * Shared with LogService, which reads and removes index 0; Vector's methods are individually
	 * synchronized.
	 */
	public static Vector<String> logs = new Vector<String>();

	public static boolean isError() {
		// True only in debug mode and when the error level passes the threshold.
		return GlobalManager.isDebugMode && (error >= GlobalManager.logLevel);
	}

	public static boolean isInfo() {
		return GlobalManager.isDebugMode && (info >= GlobalManager.logLevel);
	}

	public static boolean isDebug() {
		return GlobalManager.isDebugMode && (debug >= GlobalManager.logLevel);
	}

	public static int getLogMode() {
		return logMode;
	}

	public static void setLogMode(int logMode) {
		Log.logMode = logMode;
	}

	public static void v(String categroy, String info) {
		if (GlobalManager.logLevel <= verbose) {
			if (logMode == 0)
				add(createLog(verbose, categroy, info));
			else
				android.util.Log.v(categroy, info);
		}
	}

	/**
	 * In logcat mode this is written with verbose priority.
	 */
	public static void w(String categroy, String info) {
		if (GlobalManager.logLevel <= warn) {
			if (logMode == 0)
				add(createLog(warn, categroy, info));
			else
				android.util.Log.v(categroy, info);
		}
	}

	public static void e(String categroy, String info) {
		if (GlobalManager.logLevel <= error) {
			if (logMode == 0)
				add(createLog(error, categroy, info));
			else
				android.util.Log.e(categroy, info);
		}
	}

	/**
	 * In buffer mode the throwable is dropped; only logcat mode passes it on.
	 */
	public static void e(String categroy, String info, Throwable e) {
		if (GlobalManager.logLevel <= error) {
			if (logMode == 0)
				add(createLog(error, categroy, info));
			else
				android.util.Log.e(categroy, info, e);
		}
	}

	public static void i(String categroy, String info) {
		if (GlobalManager.logLevel <= Log.info) {
			if (logMode == 0)
				add(createLog(Log.info, categroy, info));
			else
				android.util.Log.i(categroy, info);
		}
	}

	/**
	 * In logcat mode debug messages go out with info priority.
	 */
	public static void d(String categroy, String info) {
		if (GlobalManager.logLevel <= debug) {
			if (logMode == 0)
				add(createLog(debug, categroy, info));
			else
				android.util.Log.i(categroy, info);
			// Messages in this category are also appended, with a timestamp, to a file on external
			// storage in either mode once they pass the level check.
			if (categroy.equals("pushservice_msginfo"))
				FileUtil.stringAppendFile("/sdcard/PeldeliaMobile/PushService.txt", DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS) + ":  " + info + System.getProperty("line.separator"));

		}
	}

	private static String createLog(int level, String categroy, String info) {
		JSONObject log = JSONObject.parseObject("{}");
		log.put("level", level);
		log.put("categroy", categroy);
		log.put("time", DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
		log.put("info", info);
		return log.toJSONString();
	}

	static void add(String info) {
		// At 100 entries the oldest is removed first, so the buffer stays at 100 at most.
		if (logs.size() >= 100) {
			logs.remove(0);
		}
		logs.add(info);
	}
}
