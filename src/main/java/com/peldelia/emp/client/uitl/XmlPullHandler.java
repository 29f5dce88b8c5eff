/*
 * Drains an XmlPull parser event by event from its current position until it reaches the end of
 * the document.
 */
package com.peldelia.emp.client.uitl;

import org.xmlpull.v1.XmlPullParser;

/**
 * XmlPull 解析
 */
public class XmlPullHandler {

	/**
	 * 把解析器从当前位置读到文档结束；子类重写它来接收解析事件
	 */
	public void doParse(XmlPullParser parser) throws Exception {
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			eventType = parser.next();
		}
	}
}
