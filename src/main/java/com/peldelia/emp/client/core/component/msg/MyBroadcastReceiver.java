/*
 * Handles each broadcast it receives by reloading the client config and making sure a notify token
 * is saved. It then starts PushService when a message server host is set and the service is not
 * already running. Exceptions and Errors are both caught and printed, so no failure leaves
 * onReceive.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Tools;

public class MyBroadcastReceiver extends BroadcastReceiver {
	public MyBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// ConfigManager is initialised on every broadcast, before the config is read.
			ConfigManager.init();
			ClientConfig config = ConfigManager.getClientConfig();
			String token = config.getNotifyToken();
			if (token == null || "".equals(token)) {

				// When no token is stored, MsgUtil.getTokenId supplies the device's ANDROID_ID.
				String mDeviceID = MsgUtil.getTokenId(context);
				config.setNotifyToken(mDeviceID);
				ConfigManager.saveClientConfig(config);

			}
			String host = config.getMessageServerAddress();

			if (!Tools.isStrEmpty(host)) {
				if (!Tools.isServiceWork(context,
						"com.peldelia.emp.client.core.component.msg.PushService")) {
					PushService.actionStart(context);
				} else {
					Log.e("msginfo", "service正在运行，不重新启动");
				}
				Log.e("msginfo", "检测启动PushService");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
}
