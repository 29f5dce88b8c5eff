/*
 * Unchecked exception that carries a caller-supplied error code alongside the message and an
 * optional cause; getErrCode reads the code back.
 */
package com.peldelia.emp.client.uitl;

/**
 * 客户端业务异常（非受检），带错误码
 */
public class EmpException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	// 错误码
	private String errCode;

	public EmpException(String errCode, String msg) {
		super(msg);
		this.errCode = errCode;
	}

	public EmpException(String errCode, String msg, Throwable cause) {
		super(msg, cause);
		this.errCode = errCode;
	}

	public String getErrCode() {
		return errCode;
	}
}
