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

	/**
	 * 退出（关闭当前界面）
	 */
	public static void exit(Activity activity) {
		activity.finish();
	}
}
