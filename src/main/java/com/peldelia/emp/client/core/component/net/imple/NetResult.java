/*
 * Holds one response (status code, raw body bytes and charset) and decodes the body to text on
 * request.
 */
package com.peldelia.emp.client.core.component.net.imple;

import java.io.UnsupportedEncodingException;

/**
 * 网络请求结果
 */
public class NetResult {

	// http状态码(250 表示https错误，内容为错误说明)
	private int code;
	// 响应内容
	private byte[] bytes;
	// 响应字符集
	private String charset;

	public NetResult(int code, byte[] bytes, String charset) {
		this.code = code;
		this.bytes = bytes;
		this.charset = charset;
	}

	public int getCode() {
		return code;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * 按响应字符集(未知时UTF-8)转为字符串
	 */
	public String getStringData() {
		return getStringDataBycharset(charset);
	}

	/**
	 * 按指定字符集转为字符串，没有内容时返回""
	 */
	public String getStringDataBycharset(String charset) {
		if (bytes == null) {
			return "";
		}
		// A null or empty charset falls back to UTF-8. A charset name the JVM does not support is
		// caught below and decoded with the platform default charset.
		if (charset == null || "".equals(charset)) {
			charset = "UTF-8";
		}
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
