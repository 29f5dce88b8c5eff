/*
 * Thin wrapper that asks ConnNetwork whether a network is usable for the given activity.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;

import com.peldelia.emp.client.core.component.net.ConnNetwork;

/**
 * 网络工具类
 */
public class NetUtil {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWorkEnable(Activity activity) {
		return ConnNetwork.isNetworkEnable(activity);
	}
}
