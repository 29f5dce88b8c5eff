/*
 * Java side of a native JavaScript runtime reached through native methods. A single isolate handle
 * is fetched when the class initializes and is shared by all instances, and each instance creates
 * its own context in that isolate when it is built, so the native library must be loaded before
 * this class is first used. runScript passes source and both handles to runasync and returns its
 * string result. callback forwards three strings to the installed IJavscriptCallBack, and writeLog
 * turns a script error into a call to Utils.showErrorMsg in debug mode.
 */
package com.peldelia.emp.client.core;

import com.peldelia.emp.client.core.javascriptEngine.IJavscriptCallBack;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;

public class JavascriptEngine {
	/**
	 * Static, so it is obtained once and every instance's context is created in it.
	 */
	static long isolate = getIsolate();

	/**
	 * Runs on every construction, giving each instance its own context handle.
	 */
	private long cxt = createasync(isolate);

	IJavscriptCallBack callBack = null;

	public IJavscriptCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(IJavscriptCallBack callBack) {
		this.callBack = callBack;
	}

	public String runScript(String script) {

		return runasync(isolate, cxt, script);
	}

	/**
	 * Only clears the callback; it calls no native method.
	 */
	public void dispose() {
		callBack = null;
	}

	public void exit() {
		exit(cxt);
	}

	/**
	 * Returns "{}" when no callback is set, when the callback returns null, or when it throws; the
	 * Throwable is logged only if error logging is on.
	 */
	public String callback(String json, String x, String s) {

		try {
			if (callBack != null) {
				String s1 = callBack.callBack(json, x, s);
				if (s1 == null) {
					s1 = "{}";
				}
				return s1;
			}
		} catch (Throwable e) {
			if (Log.isError()) {
				android.util.Log.e("error", e.getMessage(), e);
			}
		}
		return "{}";
	}

	/**
	 * Does nothing outside debug mode. Double quotes in msg and src are escaped so they fit inside
	 * the script's string literals, e.g. msg a"b becomes a\"b. The return value is always "".
	 */
	public String writeLog(String msg, String src, String line) {
		if (GlobalManager.isDebugMode) {
			msg = msg.replaceAll("\"", "\\\\\"");
			src = src.replaceAll("\"", "\\\\\"");
			String currAppId = AppManager.getCurrentAppId();
			String currUrl = GlobalManager.currUrl;
			String action = "http://"+ConfigManager.getClientConfig().getDebugServerUrl() +"/jsError";
			runScript("Utils.showErrorMsg({msg:\"" + msg + "\",line:\"" + line + "\",isJsDebug:\"" + ConfigManager.getClientConfig().getJsDebugEnable()
					+ "\",action:\"" + action + "\",src:\"" + src + "\",currAppId:\"" + currAppId
					+ "\",url:\"" + currUrl + "\"});");
		}
		return "";
	}

	private native long create();

	private native long createasync(long isolate);

	private native String run(long cxt, String script);

	private native String runasync(long isolate, long cxt, String script);

	private native void dispose(long cxt);

	private native void exit(long cxt);

	private native long disposeasync(long isolate, long cxt);

	private native void enter(long cxt);

	private static native long getIsolate();

}
