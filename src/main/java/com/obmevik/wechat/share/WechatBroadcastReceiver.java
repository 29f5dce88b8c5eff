/*
 * Passes the share-success broadcast on to a single registered callback. It fires only when the
 * intent's action matches ACTION_SHARE_SUCC and a callback has been set; other broadcasts are
 * ignored.
 */
package com.obmevik.wechat.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 微信分享成功广播接收者，收到"com.obmevik.wechat.share"广播时回调WechatShareSuccInter
 */
public class WechatBroadcastReceiver extends BroadcastReceiver {

	/** 分享成功广播的action */
	public static final String ACTION_SHARE_SUCC = "com.obmevik.wechat.share";

	private WechatShareSuccInter wechatShareSuccInter;

	/**
	 * Replaces any earlier callback; passing null stops notifications.
	 */
	public void setWechatShareSuccInter(WechatShareSuccInter wechatShareSuccInter) {
		this.wechatShareSuccInter = wechatShareSuccInter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ACTION_SHARE_SUCC.equals(intent.getAction()) && wechatShareSuccInter != null) {
			wechatShareSuccInter.shareSucc();
		}
	}
}
