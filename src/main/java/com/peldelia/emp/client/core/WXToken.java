/*
 * A read-only holder whose fields are set by the JSON parser, so the field names must match
 * response keys such as access_token.
 */
package com.peldelia.emp.client.core;

/**
 * 微信 oauth2/access_token 接口的应答(Gson按字段名解析)
 */
public class WXToken {

	private String access_token;
	private String openid;
	// 出错时才有，成功应答中为null
	private Integer errcode;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public Integer getErrcode() {
		return errcode;
	}
}
