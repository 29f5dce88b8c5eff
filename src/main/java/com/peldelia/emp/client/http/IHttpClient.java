package com.peldelia.emp.client.http;

import java.io.ByteArrayOutputStream;

/**
 * 同步 http 请求接口
 */
public interface IHttpClient {

	void setCookie(String cookie);

	/**
	 * 取出与请求地址匹配的cookie，以;分隔
	 */
	String fetchCookie();

	/**
	 * 重定向地址
	 */
	String getLocation();

	/**
	 * 响应内容
	 */
	ByteArrayOutputStream getOutputStream();

	/**
	 * When true, read the redirect target from getLocation.
	 */
	boolean isReDirect();

	/**
	 * get 或 post(默认)
	 */
	void setMethod(String method);

	void setRequestURL(String url);

	void send(String args);

	/**
	 * @param args 请求内容
	 * @param encode 字符集，为空时UTF8
	 */
	void send(String args, String encode);

	/**
	 * Headers only affect a request if they are added before send.
	 */
	void addHead(String key, String value);

	/**
	 * 超时时间(秒)
	 */
	void setTimeout(int timeout);
}
