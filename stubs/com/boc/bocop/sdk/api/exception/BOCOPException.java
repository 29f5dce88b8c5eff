// Stand-in for the Bank of China open platform SDK's failure (com.boc.bocop.sdk.api.exception.BOCOPException).
package com.boc.bocop.sdk.api.exception;

public class BOCOPException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String statusCode;
	private final String statusMsg;

	public BOCOPException(String statusCode, String statusMsg) {
		super(statusMsg);
		this.statusCode = statusCode;
		this.statusMsg = statusMsg;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}
}
