/*
 * A plain data holder for one msgconfig row, with a getter and setter for every column and a
 * toString that prints all fields for logs. Values are stored as given: the "|"-separated url list
 * and the notifyType code are kept as unparsed strings.
 */
package com.peldelia.emp.client.core.component.db;

/**
 * 消息类型的通知配置，对应表 msgconfig(_id, appId, msgType, url, audio, notifyType)
 */
public class MsgConfig {

	// _id
	private int id;
	private String appId;
	private String msgType;
	// 点击通知打开的页面，多个以|分隔
	private String url;
	private String audio;
	// 0 不通知；2 该页面在前台时不通知；3 仅应用不在前台时通知
	private String notifyType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	/**
	 * Every field is included, and null values print as "null".
	 */
	@Override
	public String toString() {
		return "MsgConfig[id=" + id + ", appId=" + appId + ", msgType=" + msgType + ", url=" + url
				+ ", audio=" + audio + ", notifyType=" + notifyType + "]";
	}
}
