/*
 * Holds the state of a running task, namely a progress value, a description and an error code, and
 * forwards each event either to a ListenerResponser or, when none is set, to an Android Handler.
 * The push methods store the values before firing the event, so a responser reading getInfo or
 * getErrCode sees the new values. Without a responser, completion is sent as message 1001 and
 * failure as 9999, both carrying the runner, while progress events are dropped. With neither a
 * responser nor a handler, every event is discarded silently.
 */
package com.peldelia.emp.client.core.component.progress;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.debug.Log;

/**
 * 执行过程监听器
 */
public class ProgressListener {
	private int current;// 当前进度
	private int total;// 上级进度范围
	private boolean scale = false;// 当前进度是否是上级进度的百分比
	private String info;// 当前进度描述
	private String errCode;// 错误代码
	private BaseActivity context;// 当前环境上下文
	private Handler androiHandler;
	private Runnable runner;// android需要到主线程中执行的函数
	private ListenerResponser responser;// 处理监听结果的对象

	public void onProcess(Object obj) {
		if (responser != null) {
			responser.onProcess(obj);
		}
	}

	public void onComplete(Object obj) {
		if (responser != null) {
			responser.onComplete(obj);
		} else {
			sendAndroidMsg(1001, runner);
		}
	}

	public void onFailure(Object obj) {
		if (responser != null) {
			responser.onFailure(obj);
		} else {
			sendAndroidMsg(9999, runner);
		}
	}

	public void pushProcess(int current, String info, Object obj) {
		this.current = current;
		this.info = info;
		onProcess(obj);
	}

	public void pushFailure(String errCode, String info, Object obj) {
		this.errCode = errCode;
		this.info = info;
		onFailure(obj);
	}

	/**
	 * This two-argument form leaves the error code as an empty string.
	 */
	public void pushFailure(String info, Object obj) {
		pushFailure("", info, obj);
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isScale() {
		return scale;
	}

	public void setScale(boolean scale) {
		this.scale = scale;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	public Handler getAndroiHandler() {
		return androiHandler;
	}

	public void setAndroiHandler(Handler androiHandler) {
		this.androiHandler = androiHandler;
	}

	public Runnable getRunner() {
		return runner;
	}

	public void setRunner(Runnable runner) {
		this.runner = runner;
	}

	/**
	 * Sends the stored runner as the message object.
	 */
	public void sendAndroidMsg(int what) {
		sendAndroidMsg(what, runner);
	}

	/**
	 * Does nothing when no handler is set. A refused send is only logged, so that event is lost.
	 */
	public void sendAndroidMsg(int what, Object obj) {
		if (androiHandler != null) {
			Message msg = androiHandler.obtainMessage(what, obj);
			boolean b = androiHandler.sendMessage(msg);
			if (!b)// 发送消息失败
				Log.e("ProgressListener", "手机操作系统推送消息失败");
		}
	}

	public ListenerResponser getResponser() {
		return responser;
	}

	public void setResponser(ListenerResponser responser) {
		this.responser = responser;
	}

}
