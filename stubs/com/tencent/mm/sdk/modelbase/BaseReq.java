// Stand-in for the old WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Identifies the request in WeChat's answer. */
	public String transaction;
}
