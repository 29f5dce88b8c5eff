/*
 * Called with a method name and two string arguments; returns a string.
 */
package com.peldelia.emp.client.core.javascriptEngine;

/**
 * 原生JS引擎回调Java的入口
 */
public interface IJavscriptCallBack {

	String callBack(String method, String param1, String param2);
}
