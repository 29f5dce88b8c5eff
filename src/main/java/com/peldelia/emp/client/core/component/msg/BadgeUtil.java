/*
 * Sets the launcher icon badge by broadcasting the count together with this app's package name and
 * launcher activity class.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标未读数角标
 */
public class BadgeUtil {

	/**
	 * 设置角标数字：发送多数桌面(三星、LG等)识别的 BADGE_COUNT_UPDATE 广播，不支持的桌面忽略它
	 * 
	 * @param context
	 * @param count 未读数，0 清除角标
	 */
	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = launch == null ? null : launch.getComponent();
		// The broadcast needs the launcher activity's class name, so an app without a launch
		// intent returns silently.
		if (component == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// Negative counts are clamped, so -3 is sent as 0.
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}
}
