/*
 * Wraps a message or an underlying exception in an unchecked exception; the constructors are
 * private, so callers can only create it through the static raise methods, which always throw and
 * never return.
 */
package com.peldelia.emp.client.core.component.exception;

/**
 * 异常类
 */
public class AppException extends RuntimeException {
	private static final long serialVersionUID = 3856725959618765562L;

	private AppException(String s) {
		super(s);
	}

	private AppException(Exception cause) {
		super(cause);
	}

	/**
	 * 抛出异常
	 * 
	 * @param cause
	 */
	public static void raise(Exception cause) {
		throw new AppException(cause);
	}

	/**
	 * 抛出异常
	 * 
	 * @param msg
	 */
	public static void raise(String msg) {
		throw new AppException(msg);
	}
}
