/*
 * Builds a WeChat share request (text, image or webpage) and sends it through one lazily created,
 * process-wide IWXAPI. shareWeb resolves the API on the caller's thread, then loads images,
 * assembles the message and calls sendReq on a new background thread. It therefore returns before
 * the request is sent and reports failures only to the log. getApi registers the app id read from
 * manifest meta-data once, and later calls reuse the same API.
 */
package com.obmevik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.peldelia.emp.client.core.MeltadexApp;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享工具类（与ShareBridge.share相同的参数，但不需要页面上下文）
 * <p>
 * 只负责把分享请求发给微信；分享结果由微信回调WXEntryActivity，成功后需发送
 * "com.obmevik.wechat.share"广播，MeltadexBaseActivity的WechatBroadcastReceiver收到后回调H5。
 */
public class WechatUtil {

	private static final String TAG = "WechatUtil";
	/** AndroidManifest中微信AppId的meta-data名 */
	private static final String WXAPI_KEY = "webchat_key";
	/** 缩略图边长 */
	private static final int THUMB_SIZE = 100;

	/**
	 * Created and registered in getApi. It stays null while no application context exists, so a
	 * later call can try again.
	 */
	private static IWXAPI api;

	/**
	 * 分享到微信，图片在子线程中读取，因此请求是异步发出的
	 *
	 * @param type    0：文字；1：图片；2：网页
	 * @param url     网页地址（type为2时）
	 * @param title   标题
	 * @param content 文字内容或网页描述
	 * @param image   图片地址，http(s)地址或本地文件路径；为空时不带图片
	 * @param scene   "session"：好友；"timeline"：朋友圈；"favorite"：收藏；其它按好友
	 */
	public static void shareWeb(final int type, final String url, final String title,
			final String content, final String image, final String scene) {
		// Resolved before the thread starts, so a missing context aborts at once without spawning
		// a thread.
		final IWXAPI wxApi = getApi();
		if (wxApi == null) {
			Log.e(TAG, "应用尚未创建，无法分享");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				WXMediaMessage msg;
				String transactionType;
				// Only 0 and 1 are checked explicitly; any other type value falls through to the
				// webpage branch.
				if (type == 0) {
					WXTextObject textObj = new WXTextObject();
					textObj.text = content;
					msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = content;
					transactionType = "text";
				} else if (type == 1) {
					// An image share cannot go out without a bitmap, so when loading fails the
					// share is dropped and only logged.
					Bitmap bmp = loadBitmap(image);
					if (bmp == null) {
						Log.e(TAG, "分享图片读取失败：" + image);
						return;
					}
					msg = new WXMediaMessage();
					msg.mediaObject = new WXImageObject(bmp);
					msg.thumbData = toThumbData(bmp);
					transactionType = "img";
				} else {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = content;
					// For webpages the thumbnail is optional; a missing or unreadable image still
					// sends the link.
					Bitmap bmp = loadBitmap(image);
					if (bmp != null) {
						msg.thumbData = toThumbData(bmp);
					}
					transactionType = "webpage";
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction id is the type word followed by the millisecond clock, so
				// consecutive requests get different ids.
				req.transaction = transactionType + System.currentTimeMillis();
				req.message = msg;
				req.scene = toScene(scene);
				if (!wxApi.sendReq(req)) {
					Log.e(TAG, "微信分享请求发送失败");
				}
			}
		}).start();
	}

	/**
	 * Synchronized so that two threads calling it for the first time do not both create and
	 * register an API.
	 */
	private static synchronized IWXAPI getApi() {
		if (api == null) {
			Context context = MeltadexApp.getApplicationInstance();
			if (context == null) {
				return null;
			}
			String appId = ShareUtil.getMetaInfo(context, WXAPI_KEY);
			api = WXAPIFactory.createWXAPI(context, appId);
			api.registerApp(appId);
		}
		return api;
	}

	/**
	 * A null or unrecognised scene falls back to session, because equals is called on the literal.
	 */
	private static int toScene(String scene) {
		if ("timeline".equals(scene)) {
			return SendMessageToWX.Req.WXSceneTimeline;
		} else if ("favorite".equals(scene)) {
			return SendMessageToWX.Req.WXSceneFavorite;
		}
		return SendMessageToWX.Req.WXSceneSession;
	}

	private static Bitmap loadBitmap(String image) {
		if (image == null || image.length() == 0) {
			return null;
		}
		// Any string starting with "http", including https, is downloaded on the current
		// (background) thread. Everything else is treated as a local file path.
		if (image.startsWith("http")) {
			InputStream in = null;
			try {
				in = new URL(image).openStream();
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e(TAG, "下载分享图片失败：" + image, e);
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		// decodeFile returns null for a missing or undecodable file, which the callers treat as
		// "no image".
		return BitmapFactory.decodeFile(image);
	}

	private static byte[] toThumbData(Bitmap bmp) {
		// Scales to a fixed 100 by 100 square without keeping the aspect ratio; the original
		// bitmap is left as it is.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		return ShareUtil.bmpToByteArray(thumbBmp, true);
	}
}
