package com.obmevik.wechat.share;

/**
 * 微信分享成功回调接口
 */
public interface WechatShareSuccInter {

	/**
	 * 收到分享成功广播时调用
	 */
	void shareSucc();
}
