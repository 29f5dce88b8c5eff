/*
 * Singleton handler for uncaught exceptions. init installs it as the process-wide default and
 * remembers the previous default. Each uncaught exception is logged with its thread name and then
 * forwarded to that previous handler.
 */
package com.peldelia.emp.client.uitl;

import android.app.Application;
import android.content.Context;

/**
 * 未捕获异常处理：记录日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private Application application;
	// 系统默认的处理器
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, Application application) {
		this.context = context;
		this.application = application;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不能把自己当作默认处理器，否则会递归
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		android.util.Log.e(TAG, "未捕获异常，线程：" + thread.getName(), ex);
		// When there was no earlier default handler, the exception is only logged here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
