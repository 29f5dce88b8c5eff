package com.peldelia.emp.client.uitl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 功能: 线程传递数据. <br>
 * 
 */
public class BundleInfo extends Thread {

	// Handler对象
	private Handler mHandler;

	// 发送的主体消息
	String mData;

	private static String KEY_MSG = "msg";

	/**
	 * 功能: 调用入口. <br>
	 */
	public static void send(Handler handler, String msg) {
		// Each call starts a new thread whose only job is to post one message.
		BundleInfo bi = new BundleInfo(handler, msg);
		bi.start();
	}

	/**
	 * 功能: 接收消息. <br>
	 * 
	 * @return
	 */
	public static String recv(android.os.Message msg) {
		android.os.Bundle bundle = msg.getData();
		// Reads the same "msg" key that send() writes; returns null if the message carries no such
		// entry.
		return bundle.getString(KEY_MSG);
	}

	/**
	 * 功能: 构造函数. <br>
	 * 
	 * @param handler
	 * @param msg
	 */
	private BundleInfo(Handler handler, String msg) {
		mHandler = handler;
		mData = msg;
	}

	@Override
	public void run() {
		send();
	}

	/**
	 * 功能: 发送消息. <br>
	 */
	private void send() {

		Bundle bundle = new Bundle();
		bundle.putString(KEY_MSG, mData);
		Message message = new Message();
		message.setData(bundle);
		// The handler runs the message on its own looper's thread, not on this worker thread.
		mHandler.sendMessage(message);
	}
}
