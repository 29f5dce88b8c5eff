/*
 * Listens for connectivity broadcasts on behalf of one page control. Each registration binds a new
 * receiver to a modelId and an activity. Each real change updates the shared static
 * BaseActivity.netWorkType and then fires the page event built from that modelId.
 */
package com.peldelia.emp.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.ConnApn;

/**
 * 网络状态监听：网络变化时向页面发送 &lt;modelId&gt;onNetStateChanged 事件，参数为网络类型
 * (wifi、2g、3g、4g，无网络为"")
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	private String modelId;
	private BaseActivity activity;

	private NetworkStateReceiver(String modelId, BaseActivity activity) {
		this.modelId = modelId;
		this.activity = activity;
	}

	/**
	 * 为页面中的控件注册网络状态监听(随页面销毁由系统注销)
	 */
	public static void registerListener(String modelId, BaseActivity activity) {
		// Each call registers a separate receiver instance, so registering twice for the same
		// modelId delivers every event twice.
		activity.registerReceiver(new NetworkStateReceiver(modelId, activity),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册时收到的粘性广播不是变化
		if (isInitialStickyBroadcast()) {
			return;
		}
		String type = ConnApn.getCurrentNetType(activity);
		// Replaces the label ConnApn reports when there is no network with an empty string before
		// storing and sending it.
		BaseActivity.netWorkType = "无网络".equals(type) ? "" : type;
		EventManager.callBack(activity, modelId + "onNetStateChanged",
				EventManager.getArgs(BaseActivity.netWorkType));
	}
}
