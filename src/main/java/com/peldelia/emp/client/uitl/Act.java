/*
 * Activity helpers that read the screen density and perform a double-press exit; the exit timing
 * is one static timestamp shared by all activities.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Activity 工具类
 */
public class Act {

	/**
	 * 屏幕密度(dpi)，如 120、160、240
	 */
	public static int getScreenDPI(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	private static long lastExitPress = 0;

	/**
	 * 退出：两秒内第二次调用时关闭当前界面，第一次只记下时间（与页面的“再按一次退出”一致）
	 */
	public static void exit(Activity activity) {
		long now = System.currentTimeMillis();
		// For example, presses at 1000 ms and 2500 ms are 1500 ms apart, so the second press
		// finishes the activity.
		if (now - lastExitPress < 2000) {
			activity.finish();
		}
		lastExitPress = now;
	}
}
