/*
 * Checks whether a package is installed through the application-wide context, so callers need no
 * Context. It returns false while no application instance exists.
 */
package com.obmevik.utils;

import android.content.Context;

import com.peldelia.emp.client.core.MeltadexApp;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 系统相关工具类
 */
public class SystemUtil {

	/**
	 * 判断测量App是否已安装
	 *
	 * @param packageName 测量App的包名
	 * @return 已安装返回true；应用尚未创建（无Context）时返回false
	 */
	public static boolean isInstallMeasure(String packageName) {
		// Short-circuit: Tools.isApkInstall is never reached with a null context.
		Context context = MeltadexApp.getApplicationInstance();
		return context != null && Tools.isApkInstall(context, packageName);
	}
}
