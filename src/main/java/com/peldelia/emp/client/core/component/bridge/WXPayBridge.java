/*
 * Starts a WeChat payment from page-script JSON and reports the result to the script. The
 * constructor creates and registers the IWXAPI with the metadata app id and registers a receiver
 * for "onWXPayResponse". pay copies the order fields into a PayReq and sends it. The receiver maps
 * the return code to "onWebPayResponseSuccess" or "onWebPayResponsefailure" and then unregisters
 * itself.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 * 
 * 
 */
public class WXPayBridge extends BaseBridge {
	IWXAPI api;
	private BaseActivity context;
	private WXPayBroadcast receiver;
	public final static String WXAPI_KEY = "webchat_key";

	public WXPayBridge(BaseActivity context) {
		super(context);
		this.context = context;
		api = WXAPIFactory.createWXAPI(context,
				ShareUtil.getMetaInfo(context, WXAPI_KEY));
		api.registerApp(ShareUtil.getMetaInfo(context, WXAPI_KEY));
		// 注册广播
		registReceiveWebchatResponse();
	}

	private void registReceiveWebchatResponse() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onWXPayResponse");
		receiver = new WXPayBroadcast();
		Tools.registerAppReceiver(context, receiver, intentFilter);
	}

	/**
	 * JSON keys must match these names exactly, such as "prepayId" and "packageValue". nonceStr,
	 * timeStamp and sign are read with getString, while the other fields use getJsonString.
	 */
	public void pay(JSONObject jsonObject) {
		Log4j.debug("pay", "data:" + jsonObject.toJSONString());
		PayReq request = new PayReq();
		request.appId = JsonUtil.getJsonString(jsonObject, "appId");
		request.partnerId = JsonUtil.getJsonString(jsonObject, "partnerId");
		request.prepayId = JsonUtil.getJsonString(jsonObject, "prepayId");
		request.packageValue = JsonUtil
				.getJsonString(jsonObject, "packageValue");
		request.nonceStr = JsonUtil.getString(jsonObject, "nonceStr");
		request.timeStamp = JsonUtil.getString(jsonObject, "timeStamp");
		request.sign = JsonUtil.getString(jsonObject, "sign");
		api.sendReq(request);
	}

	/**
	 * Registration happens only in the constructor and the receiver removes itself after handling
	 * one broadcast, so one instance reports one payment response.
	 */
	private class WXPayBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing retCode extra defaults to 0 before the comparison with ERR_OK.
			int retCode = intent.getIntExtra("retCode", 0);
			String retMsg = intent.getStringExtra("retMsg");
			if (retCode == BaseResp.ErrCode.ERR_OK) {
				EventManager.callBack(WXPayBridge.this.context,
						"onWebPayResponseSuccess", retCode, retMsg);
			} else {
				EventManager.callBack(WXPayBridge.this.context,
						"onWebPayResponsefailure", retCode, retMsg);
			}
			WXPayBridge.this.context.unregisterReceiver(receiver);
		}
	}
}
