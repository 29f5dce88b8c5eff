/*
 * Reads a whole input stream into memory, either as raw bytes with the stream left open for the
 * caller, or as UTF-8 text with the stream always closed.
 */
package com.peldelia.emp.client.uitl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 */
public class Stream {

	/**
	 * 读出流的全部字节（不关闭流）
	 */
	public static byte[] inputStream2Bytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 按 UTF-8 读出流的全部内容并关闭流；读取失败返回空串
	 */
	public static String inputStream2String(InputStream is) {
		if (is == null) {
			return "";
		}
		try {
			return new String(inputStream2Bytes(is), "UTF-8");
		} catch (IOException e) {
			Log4j.debug(e);
			return "";
		} finally {
			try {
				// Runs after both success and failure, and a failing close is ignored so that it
				// cannot replace the returned text.
				is.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
