/*
 * A plain data holder for one received push-message row in msginfo, with a getter and setter per
 * column and no validation or conversion. id is the database row key, separate from msgId, which
 * holds the server's sequence id as text; rcvTime is likewise kept as a string.
 */
package com.peldelia.emp.client.core.component.db;

/**
 * 推送消息记录，对应表 msginfo(_id, msgId, tokenId, alertMsg, msg, type, rcvTime)
 */
public class MsgInfo {

	// _id
	private int id;
	// 消息序号(服务端seqId)
	private String msgId;
	// 提示内容
	private String alertMsg;
	// 消息体
	private String msg;
	// 接收时间
	private String rcvTime;
	// 消息类型
	private String type;
	// 设备token
	private String tokenId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRcvTime() {
		return rcvTime;
	}

	public void setRcvTime(String rcvTime) {
		this.rcvTime = rcvTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
}
