/*
 * Repeatedly fires a script callback named after the model id plus "interval", using a
 * java.util.Timer whose ticks are posted to a Handler so the callback runs on the thread that
 * created this object.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;

import java.util.Timer;

/**
 * @class ：定时器
 * 
 */

public class TimerTask extends BaseOtherNative {
	private Activity context;

	public TimerTask(Activity context) {
		this.context = context;
		task = new Task();
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				EventManager.callBack(TimerTask.this.context, getModelId()
						+ "interval", "");
				return false;
			}
		});
	}

	private Task task;
	private Handler handler;

	/**
	 * @param startTimer
	 * @param duraction
	 * @category 开始
	 */
	public void start(int startTimer, int duraction) {
		// A java.util.TimerTask can be scheduled only once, so each start cancels the old task and
		// timer and builds new ones; both values are milliseconds, so start(1000, 500) first fires
		// after one second and then every half second.
		stop();
		task = new Task();
		task.start(startTimer, duraction);
	}

	/**
	 * @category 结束
	 */
	public void stop() {
		task.cancel();
		task.stop();
	}

	class Task extends java.util.TimerTask {

		private Timer timer;

		public Task() {
			timer = new Timer();
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}

		public void start(int startTimer, int duraction) {
			timer.schedule(this, startTimer, duraction);
		}

		public void stop() {
			timer.cancel();
		}

	}
}
