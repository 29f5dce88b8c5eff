// Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which no registry
// serves. The API it makes answers as when WeChat is not installed: registerApp and sendReq return false
// and send nothing. handleIntent reads an answer that WeChat would start the app's WXEntryActivity with
// (extras _wxapi_command_type, _wxapi_baseresp_errcode / errstr, _wxapi_sendauth_resp_token for a sign-in
// code) and hands it to the handler; an answer without an error code is a failed one (ERR_COMM), never a
// success. WeChat's signature on the intent is not checked. With WeChat not installed no such intent
// arrives, so only a test that starts the screen with one gets an answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/** @param checkSignature whether WeChat's signature would be checked */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp;
				switch (intent == null ? 0 : intent.getIntExtra("_wxapi_command_type", 0)) {
				case ConstantsAPI.COMMAND_SENDAUTH:
					resp = new SendAuth.Resp();
					((SendAuth.Resp) resp).code = intent.getStringExtra("_wxapi_sendauth_resp_token");
					break;
				case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
					resp = new SendMessageToWX.Resp();
					break;
				case ConstantsAPI.COMMAND_PAY_BY_WX:
					resp = new PayResp();
					break;
				default:
					return false;
				}
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
