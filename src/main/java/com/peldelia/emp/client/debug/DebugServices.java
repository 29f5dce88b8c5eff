/*
 * Runs a background thread that talks to a hot-deployment debug server while debug mode is on in
 * the client config. On start the thread requests every file changed since each app's stored debug
 * time, then keeps waiting for modified files until stopped. The thread, the cached server URL,
 * the enable flag and the log-upload thread are static and shared. startup creates the polling
 * thread and a LogService on its first call; later calls go to reConnect, which stops the old
 * thread, rebuilds the URL from config and starts a new one.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

/**
 * 热部署通信组件。
 * 
 */
public class DebugServices extends Thread {
	/**
	 * Seconds to pause after a failed wait before polling again; run multiplies it by 1000 for
	 * sleep.
	 */
	private static final int CHECK_TIME = 3;
	/**
	 * Current polling thread; run's loop ends once this points to another instance, so replacing
	 * it retires the old thread after its current request.
	 */
	private static DebugServices services = null;
	private static Object lock = new Object();
	/**
	 * Cached hotdeployment endpoint, built lazily by getDebugServerUrl; reConnect nulls it so a
	 * changed server address in config takes effect.
	 */
	private static String hotServerUrl = null;
	private static LogService logService = null;
	private static boolean isEnable = false;

	/**
	 * The lock only guards the first creation; once services is set, every call becomes a
	 * reconnect that restarts the polling thread but keeps the existing LogService.
	 */
	public static void startup() {
		if (services == null) {
			synchronized (lock) {
				services = new DebugServices();
				services.start();
				logService = new LogService();
				logService.start();
			}
		} else {
			reConnect();
		}
	}

	public static void reConnect() {
		// Order matters: the old thread is stopped and the cached URL cleared before
		// getDebugServerUrl rebuilds it from current config, and the new thread is assigned before
		// it starts.
		disConnect();
		hotServerUrl = null;
		getDebugServerUrl();
		services = new DebugServices();
		services.start();
		if (logService != null) {
			// LogService keeps its own URL, so it is pointed at the same configured host with the
			// /log path.
			String logUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/log";
			logService.setLogUrl(logUrl);
		}
	}

	public static void disConnect() {
		if (services != null) {
			// interrupt wakes a sleeping thread, and clearing isEnable makes the loop stop at its
			// next check.
			services.interrupt();
			isEnable = false;
		}
	}

	private DebugServices() {
		getDebugServerUrl();
	}

	/* 处理部署信息 */
	@Override
	public void run() {
		// The flag is set when the thread begins; if config says debug mode is off, it is reset
		// and the thread ends without contacting the server.
		isEnable = true;
		if (isDebugMode()) {
			// 第一次连接部署程序
			if (isEnable) {
				try {
					// Initial catch-up sync; any failure, such as the server not running, is
					// logged and waited out for 3 seconds, then the wait loop starts anyway.
					DeployInfo.UpdateAllFile();
				} catch (Throwable e) {
					// 如果第一次连接异常，线程等待3秒后继续。
					Log.e("DebugServices", "热部署异常：debug server未启动", e);
					try {
						sleep(3000);
					} catch (InterruptedException e1) {
						Log.e("DebugServices", "热部署处理无法休眠等待，立即进入处理", e);
					}
				}
			}
			while (isEnable && services == this) {
				try {
					DeployInfo.waitingUpdateFile();// 等待文件更新
				} catch (Throwable e) {
					Log.d("DebugServices", "等待热部署文件超时，休息" + CHECK_TIME + "秒");
					// Debug mode is re-read after each failed wait so turning it off ends the
					// thread instead of retrying every CHECK_TIME seconds.
					if (isDebugMode())// 防止关闭调试模式后还继续等待修改
					{
						try {
							sleep(CHECK_TIME * 1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					} else
						return;
				}
			}
		} else
			isEnable = false;
	}

	public static void setDebugServerUrl(String url) {
		ClientConfig config = ConfigManager.getClientConfig();
		config.setDebugServerUrl(url);
		ConfigManager.saveClientConfig(config);
	}

	/**
	 * Stored as the string "true" or "false" and saved at once; isDebugMode reads it back.
	 */
	public static void setDebugMode(boolean mode) {
		ClientConfig config = ConfigManager.getClientConfig();
		if (mode)
			config.setDebugMode("true");
		else
			config.setDebugMode("false");
		ConfigManager.saveClientConfig(config);
	}

	public static boolean isDebugMode() {
		ClientConfig config = ConfigManager.getClientConfig();
		String mode = config.getDebugMode();
		// Case-insensitive; null or any other text counts as off.
		return "true".equalsIgnoreCase(mode);
	}

	public static String getDebugServerUrl() {
		if (hotServerUrl == null || hotServerUrl.trim().equals("")) {
			hotServerUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/hotdeployment";// 构造URL地址
		}
		return hotServerUrl;
	}
}
