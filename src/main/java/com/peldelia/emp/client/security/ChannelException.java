package com.peldelia.emp.client.security;

/**
 * 安全通道异常
 */
public class ChannelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误类型
	 */
	public enum Error {
		// 服务端返回失败
		SERVER_ERROR
	}

	private ChannelException(Error error, Throwable cause, String msg) {
		super(error + ":" + msg, cause);
	}

	/**
	 * 抛出异常
	 * 
	 * @param error 错误类型
	 * @param cause 原因，可为null
	 * @param msg 错误信息
	 */
	public static void raise(Error error, Throwable cause, String msg) {
		// Always throws. The method is declared void, so a caller that must return a value still
		// needs a statement after the call.
		throw new ChannelException(error, cause, msg);
	}
}
