// Stand-in for the Bank of China open platform SDK's error answer (com.boc.bocop.sdk.api.exception.ResponseError).
package com.boc.bocop.sdk.api.exception;

public class ResponseError extends Error {

	private static final long serialVersionUID = 1L;

	private final String msgcde;
	private final String rtnmsg;

	public ResponseError(String msgcde, String rtnmsg) {
		super(rtnmsg);
		this.msgcde = msgcde;
		this.rtnmsg = rtnmsg;
	}

	public String getMsgcde() {
		return msgcde;
	}

	public String getRtnmsg() {
		return rtnmsg;
	}
}
