// Stand-in for xUtils 2's request failure (com.lidroid.xutils.exception.HttpException): an HTTP error
// status, or the I/O exception as its cause.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike xUtils, the status is not kept: there is no getExceptionCode().
	 */
	public HttpException(int status, String reason) {
		super(status + " " + reason);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
