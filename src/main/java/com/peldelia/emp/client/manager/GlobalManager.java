/*
 * Static flags and values shared across the client. init copies the debug flag, the JS debug flag
 * and the log level from the client config. getDpiMode maps the device density code to the
 * drawable folder name used in skin paths.
 */
package com.peldelia.emp.client.manager;

import android.util.DisplayMetrics;
import com.peldelia.emp.client.core.Constants;

/**
 * 管理全局静态数据
 * 
 */
public class GlobalManager {
	public static String currUrl = null;// 当前运行的URL 域名部分
	public static boolean isDebugMode = false;// 是否在调试模式下
	public static boolean isJSDebugEnable = false;// 是否开启JS调试
	public static boolean isConnectJSDebugServer = false;// 是否连接上JS调试服务器，该标志动态设置
	public static String app_Url = null;// 应用中的URL部分
	public static float dpProportion = 0;// dp的比例
	public static float spProportion = 0;// sp的比例
	public static float baseDpX =  360;
	public static float baseDpY =  640;
	public static int logLevel = 7;
	public static boolean isInBackground = false;
	
	public static String getDpiMode() {

		String dip_mode = null;
		// Only medium, low and high density have a folder. Any other code returns null, which then
		// shows up as "null" in adapted DPI values and CSS cache keys.
		switch (Constants.DPI_CODE) {
		case DisplayMetrics.DENSITY_MEDIUM:
			dip_mode = "drawable-mhdpi";
			break;
		case DisplayMetrics.DENSITY_LOW:
			dip_mode = "drawable-lhdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			dip_mode = "drawable-hdpi";
			break;
		default:
			break;
		}

		return dip_mode;
	}

	public static void init() {
		try {
			isDebugMode = "true".equals(ConfigManager.getClientConfig()
					.getDebugMode());
			isJSDebugEnable = "true".equals(ConfigManager.getClientConfig()
					.getJsDebugEnable()) ;
			logLevel = Integer.parseInt(ConfigManager.getClientConfig()
					.getLogLevel()) ;
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
