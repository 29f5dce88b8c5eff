/*
 * Shares text, an image or a web page link to WeChat from page-script JSON and relays the SDK's
 * reply back to the script. The constructor creates the IWXAPI from the app id stored in metadata
 * and registers a receiver for the "onWebchatResponse" broadcast. share turns the image reference
 * into a Bitmap, maps the scene name to an SDK scene constant, and dispatches on type to one of
 * three builders. Each builder wraps its content in a WXMediaMessage for sendTo. Replies arrive
 * later through MyBroadcast.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 微信分享功能
 *
 *
 */
public class ShareBridge extends BaseBridge {
	IWXAPI api;
	private BaseActivity context;
	/**
	 * Metadata key under which the SDK app id is read; the login and pay bridges use the same key
	 * string.
	 */
	public final static String WXAPI_KEY = "webchat_key";

	public ShareBridge(BaseActivity context){
		super(context);
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
		//注册广播
		registReceiveWebchatResponse();
	}
	/**
	 * Registers a new receiver on each call; the constructor calls it once per ShareBridge
	 * instance.
	 */
	private void registReceiveWebchatResponse(){
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onWebchatResponse");
		MyBroadcast receiver = new MyBroadcast();
		Tools.registerAppReceiver(context, receiver, intentFilter);
	}

	public void share(JSONObject jsonObject){
		Log4j.debug("share", "数据"+jsonObject.toJSONString());
		String title =JsonUtil.getJsonString(jsonObject, "title");
		String content = JsonUtil.getJsonString(jsonObject, "content");
		String url = JsonUtil.getJsonString(jsonObject, "url");
		String img = JsonUtil.getJsonString(jsonObject, "image");
		String wxScene = JsonUtil.getString(jsonObject, "scene");
		// type selects the message kind: 0 is text, 1 is an image, 2 is a web page; any other
		// value sends nothing.
		int type = JsonUtil.getInt(jsonObject, "type");

		// The image is resolved in this order. A local path that does not exist is retried as an
		// asset, falling back to the asset "apps.png". An existing local file is decoded directly.
		// An http url is downloaded.
		String imgurl = ResourceManager.getResourcePathFormRes(img);//图片地址
		Bitmap bitmap = null;
		if(!imgurl.startsWith("http") && !FileUtil.isFileExist(imgurl)){//如果是本地图片，不存在，设置默认的图标
			String destFilePath = ResourceManager.getSdcarDir()+ "mobile/share.jpg";
			File dir = new File(ResourceManager.getSdcarDir()+ "mobile/");
			if(!dir.exists()) dir.mkdir();//创建目录
			imgurl = ResourceManager.convertToAssetPath(imgurl);
			InputStream in = null;
			try {
				in = AppManager.getApp().getAssets().open(imgurl.replace("assets://", ""));
			} catch (IOException e) {
				try {
					in = AppManager.getApp().getAssets().open("apps.png");
				} catch (IOException e1) {
				}

			}
			if(in != null)
				bitmap = BitmapFactory.decodeStream(in);
		}

		// Bitmap is still null here when the local file exists or both asset opens failed, so
		// decoding the path directly covers the existing-file case.
		if(bitmap == null){
			if(!imgurl.startsWith("http"))
			bitmap = BitmapFactory.decodeFile(imgurl);
		}
		// Download errors are swallowed, so sharing continues. Without a bitmap, type 1 sends
		// nothing and type 2 sends the link with no thumbnail.
		if(imgurl.startsWith("http")){//远程
			try {
				bitmap = BitmapFactory.decodeStream(new URL(imgurl).openStream());
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
		}
		// A missing or unrecognised scene name leaves scene as 0, and that value is passed on to
		// the request unchanged.
		int scene = 0;
		if("timeline".equals(wxScene)){
			scene = SendMessageToWX.Req.WXSceneTimeline;
		}else if("session".equals(wxScene)){
			scene = SendMessageToWX.Req.WXSceneSession;
		}else if("favorite".equals(wxScene)){
			scene = SendMessageToWX.Req.WXSceneFavorite;
		}

		//分享功能
		if(type == 0){ //文字
			sendTextToWebchat(content, scene);
		}else if(type == 1){ //图片
			sendImageToWebchat(bitmap, scene);
		}else if(type == 2){ //新闻
			sendNewsToWebchat(url, title, content, bitmap, scene);
		}
	}

	/**
	 * The transaction id is the type followed by the current millisecond count, for example "text"
	 * plus the millis. A null type yields the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 发送文字到微信
	 * @param content  文本内容
	 * @param type 0:朋友分享，1：朋友圈；2：收藏
	 */
	private void sendTextToWebchat(String content,int type){
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = content;
		sendTo("text", msg, type);
	}

	/**
	 * 发送图片
	 * @param bmp
	 * @param type
	 */
	private void sendImageToWebchat(Bitmap bmp,int type){
		// No request is sent when the image could not be loaded.
		if(bmp == null) return;
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The 100x100 thumbnail is scaled from bmp before bmp is recycled, because a recycled
		// bitmap can no longer be read.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		bmp.recycle();
		msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图

		sendTo("img", msg, type);
	}
	/**
	 * 发布新闻消息
	 * @param content  文本内容
	 * @param type 0:朋友分享，1：朋友圈；2：收藏
	 */
	private void sendNewsToWebchat(String url,String title,String content,Bitmap bmp,int type){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		// Without a bitmap, the page link is sent with no thumbnail.
		if(bmp != null){
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			bmp.recycle();
			msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图
		}

		sendTo("webpage", msg, type);
	}

	/**
	 * All three builders end here. The scene constant chosen in share is copied into the request
	 * alongside the message.
	 */
	private void sendTo(String type, WXMediaMessage msg, int scene){
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(type);
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

    /**
     * Relays every "onWebchatResponse" broadcast to the script event of the same name. retCode
     * defaults to 0 when the extra is missing.
     */
    private class MyBroadcast extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		int retCode = intent.getIntExtra("retCode", 0);
    		String retMsg = intent.getStringExtra("retMsg");
			EventManager.callBack(
					ShareBridge.this.context,
					"onWebchatResponse",
					retCode, retMsg);
    	}
    }
}
