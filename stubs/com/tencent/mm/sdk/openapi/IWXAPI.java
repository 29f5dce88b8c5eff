// Stand-in for the old WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI), which no registry serves.
// The WeChat app is not installed here, so requests are not sent (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands a result WeChat sent back to the handler; false if the intent is not from WeChat. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** @return false if the request was not sent */
	boolean sendReq(BaseReq req);
}
