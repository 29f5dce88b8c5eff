/*
 * Static helpers for strings, screen scaling, colours, and package or service queries. The dp
 * conversions read the scale stored in GlobalManager, and while that scale is unset they fall back
 * to measuring the screen through calculateDpProportion.
 */
package com.peldelia.emp.client.uitl;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import com.peldelia.emp.client.manager.GlobalManager;

import java.util.List;

/**
 * 通用工具类
 */
public class Tools {

	/**
	 * 字符串是否为空（null 或长度为0）
	 */
	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null 转为空串
	 */
	public static String ruleStr(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 按屏幕与设计稿(baseX*baseY dp)的比例计算 dp 换算比例
	 */
	public static float calculateDpProportion(Context context, float baseX, float baseY) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 以短边对应设计稿宽、长边对应设计稿高，取较小的比例，横竖屏一致
		float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		float longSide = Math.max(dm.widthPixels, dm.heightPixels);
		// A 1080×2400 px screen against a 360×640 design gives min(1080/360, 2400/640) = min(3,
		// 3.75) = 3.
		return Math.min(shortSide / baseX, longSide / baseY);
	}

	/**
	 * dp 转 px；-1(MATCH_PARENT)、-2(WRAP_CONTENT) 原样返回
	 */
	public static int dip2px(Context context, float dipValue) {
		// This is an exact float comparison, so only -1 and -2 pass through unchanged; every other
		// negative value is scaled like any other.
		if (dipValue == -1 || dipValue == -2) {
			return (int) dipValue;
		}
		// Adding 0.5 before the int cast rounds positive results to the nearest integer: 10.2 dp
		// at scale 3 gives 30.6 + 0.5 = 31.1, so the result is 31.
		return (int) (dipValue * getDpProportion(context) + 0.5f);
	}

	/**
	 * dp 字符串转 px；-1(MATCH_PARENT)、-2(WRAP_CONTENT) 原样返回，空串为0
	 */
	public static int dip2px(Context context, String dipValue) {
		if (isStrEmpty(dipValue)) {
			return 0;
		}
		// Surrounding spaces are trimmed, but text that is not a number makes Float.parseFloat
		// throw NumberFormatException.
		return dip2px(context, Float.parseFloat(dipValue.trim()));
	}

	/**
	 * px 转 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / getDpProportion(context) + 0.5f);
	}

	/**
	 * 按字体比例换算字号(sp)
	 */
	public static float adapterSP(int size) {
		// 未计算比例时（启动页之前）按原字号
		if (GlobalManager.spProportion <= 0) {
			return size;
		}
		return size * GlobalManager.spProportion;
	}

	/**
	 * 解析颜色串，如 #RRGGBB、#AARRGGBB
	 */
	public static int parseColor(String color) {
		// A null string fails at trim, and an unrecognised colour makes Color.parseColor throw
		// IllegalArgumentException.
		return Color.parseColor(color.trim());
	}

	/**
	 * 首字母大写
	 */
	public static String toUpperCaseFirstOne(String str) {
		// When nothing needs changing, including for null, the same instance is returned.
		if (isStrEmpty(str) || Character.isUpperCase(str.charAt(0))) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * Registers a receiver that hears only this app's broadcasts where the platform can say so
	 * (Android 13 and later); earlier platforms register it as before.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean isApkInstall(Context context, String packageName) {
		if (isStrEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 指定服务(类全名)是否在运行
	 */
	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Since Android 8.0 the platform lists only the caller's own services here, so services
		// belonging to other apps are not found.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : list) {
			// serviceName must be the fully qualified class name, because the match is exact.
			if (info.service != null && info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	// dp 换算比例：启动页计算的 GlobalManager.dpProportion，尚未计算时按当前屏幕计算
	private static float getDpProportion(Context context) {
		if (GlobalManager.dpProportion > 0) {
			return GlobalManager.dpProportion;
		}
		// The computed value is not stored, so every call measures the screen again until
		// GlobalManager.dpProportion is set.
		return calculateDpProportion(context, GlobalManager.baseDpX, GlobalManager.baseDpY);
	}
}
