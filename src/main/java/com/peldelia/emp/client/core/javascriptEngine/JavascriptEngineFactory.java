/*
 * Returns a new Rhino engine for RHNIO, a new V8 engine for V8, and null for any other type, so
 * callers must check the result.
 */
package com.peldelia.emp.client.core.javascriptEngine;

/**
 * js执行引擎工厂类
 *
 *
 */
public class JavascriptEngineFactory {
	public static final int RHNIO = 1;
	public static final int V8 = 2;

	public static IJavascriptEngine getInstance(int engineType) {
		IJavascriptEngine ijs = null;
		if (engineType == RHNIO) {
			ijs = new AndroidJavascriptEngine();
		}else if(engineType ==V8){
			ijs = new V8JavascriptEngine();
		}
		return ijs;
	}
}
