/*
 * Handles WeChat SDK callbacks for pay, share and login. onCreate creates the IWXAPI with the
 * "webchat_key" meta value and feeds the launching intent to it, which calls onResp here. onResp
 * first rebroadcasts the result to in-app listeners, then toasts and usually finishes. A pay
 * response goes out under "onWXPayResponse" and any other response under "onWebchatResponse", both
 * limited to this package. Each carries retCode, retMsg, and code, which holds the auth code only
 * for a SendAuth.Resp. onShowMessageFromWXReq toasts an app-extend message's extInfo.
 */
package com.meltadex.SalesForcesPhone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.peldelia.emp.client.core.MeltadexApp;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	Handler handler = new Handler();
	
	//IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	//通过WXAPIFactory工厂，获取IWXAPI的实例  
		api = WXAPIFactory.createWXAPI(this, ShareUtil.getMetaInfo(MeltadexApp.getApplicationInstance(),"webchat_key"), false);
		  
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 分享回调
	 */
	@Override
	public void onResp(BaseResp resp) {
		// 转发给等待广播的桥：支付→WXPayBridge，分享、登录→ShareBridge/WXOAuthBridge，分享成功→MeltadexBaseActivity
		sendBroadcast(new Intent(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? "onWXPayResponse" : "onWebchatResponse").setPackage(getPackageName())
				.putExtra("retCode", resp.errCode).putExtra("retMsg", resp.errStr)
				.putExtra("code", resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null));
		// The extra share broadcast fires only when both hold: errCode is OK and the type is
		// send-message. A successful pay or login therefore sends only the first broadcast. This
		// intent sets no package, unlike the one above.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			sendBroadcast(new Intent("com.obmevik.wechat.share"));
		}
		// The toasts run after the broadcasts, so listeners are notified even for codes that reach
		// the default branch. That branch does not finish the activity.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
				WXEntryActivity.this.finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
				WXEntryActivity.this.finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, "分享被拒绝", Toast.LENGTH_LONG).show();
				WXEntryActivity.this.finish();
				break;
			default:
				Toast.makeText(this, "分享返回", Toast.LENGTH_LONG).show();
				break;
		}
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null && msg.mediaObject instanceof WXAppExtendObject) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
