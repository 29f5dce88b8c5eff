/*
 * Answers network-state questions from ConnectivityManager's active network. A network counts as
 * enabled when there is an active network at all. It counts as mobile when it is enabled and
 * ConnWifi reports Wi-Fi off, and as Wi-Fi when the active network's type is WIFI. Each static
 * call builds a new ConnNetwork, so nothing is cached between checks.
 */
package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * android 网络连接状态
 * 通知用户、网络状态和捕获网络的变化一样，对于现代手机应用来说也是极为重要的
 */
public class ConnNetwork {
	//android.net.ConnectivityManager作为网络连接的管理类，提供了访问有关网络 状态信息的方法。
	//android.net.ConnectivityManager 可以通过Context的getSystemService(Context.CONNECTIVITY_SERVICE) 得到其实例，
	//如此，通过该 对象便可以获得当前活动网络连接（ActiveNetwork）的状况NetworkInfo了，常用方法为getActiveNetworkInfo()。
	ConnectivityManager service;
	
	public ConnNetwork(Activity activity){
		ConnectivityManager service = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.service = service;
	}

	/**
	 * 当前是否网络是否可用，返回true时可进一步检测是否为 wifi (外部调用)
	 * @param activity Activity对象
	 * @return 网络可用返回true
	 */
	public static boolean isNetworkEnable(Activity activity){

		ConnNetwork connNetwork = new ConnNetwork(activity);
		
		NetworkInfo actInfo = connNetwork.service.getActiveNetworkInfo();
		return actInfo != null;
	}

	/**
	 * 当前网络是否为移动网络 (外部调用)
	 * @param activity Activity对象
	 * @return true表示网络可用且wifi未开启
	 */
	public static boolean isNetworkMobile(Activity activity){
		boolean result = false;
		if (ConnNetwork.isNetworkEnable(activity)){
			ConnWifi connWifi = new ConnWifi(activity);
			// Mobile is inferred from ConnWifi reporting Wi-Fi disabled, not from the active
			// network's type.
			result = !connWifi.isEnabled();
		}
		return result;
	}
	
	/**
	 * 当前是否网络为WIFI (外部调用)
	 * @param activity Activity对象
	 * @return true表示WIFI
	 */
	public static boolean isNetworkWifi(Activity activity){
		boolean result = false;
		if (ConnNetwork.isNetworkEnable(activity)){
			// The active network is fetched again and null-checked, because it can change after
			// isNetworkEnable returned.
			NetworkInfo actInfo = new ConnNetwork(activity).service.getActiveNetworkInfo();
			result = actInfo != null && actInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return result;
	}

}
