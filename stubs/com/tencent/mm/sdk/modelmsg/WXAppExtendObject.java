// Stand-in for the old WeChat SDK's app data content (com.tencent.mm.sdk.modelmsg.WXAppExtendObject).
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
