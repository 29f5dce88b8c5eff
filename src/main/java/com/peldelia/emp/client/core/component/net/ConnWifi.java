package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WiFi相关参见源代码
 * @see android.net.wifi.WifiManager
 *
 */
public class ConnWifi {

  /**
   * Messages are ordered to match the WifiManager state values 0 to 4.
   */
  private static final String[] stateMsg = {
      "WiFi关闭过程中...",
      "WiFi已经关闭",
      "WiFi启动过程中...",
      "WiFi已经启动",
      "WiFi未知状态"
  };

  WifiManager wifiManager;


  public ConnWifi(Activity activity) {
      // The WiFi system service is looked up once here; every later call goes through this one
      // manager.
      wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * 指示 wi-fi 网络是否可用.
   *
   * <p>需要 {@link android.Manifest.permission#ACCESS_WIFI_STATE} 权限
   *
   * @return {@code true} 如果wi-fi网络可用则返回{@code true}; {@code false} 否则
   */
  public boolean isEnabled() {
      return wifiManager.isWifiEnabled();
  }

  /**
   * <p>需要 {@link android.Manifest.permission#CHANGE_WIFI_STATE} 权限
   *
   * @return {@code true} 如果操作成功则返回 {@code true}; {@code false} 否则
   */
  public boolean open() {
      return wifiManager.setWifiEnabled(true);
  }

  /**
   * <p>需要 {@link android.Manifest.permission#CHANGE_WIFI_STATE} 权限
   *
   * @return {@code true} 如果操作成功则返回 {@code true}; {@code false} 否则
   */
  public boolean close() {
      return wifiManager.setWifiEnabled(false);
  }


  public int getState(){
      return wifiManager.getWifiState();
  }

  public String getStateMsg(){
      // The index is the WifiManager state constant itself, so the array order must stay
      // disabling, disabled, enabling, enabled, unknown (0 to 4).
      return stateMsg[getState()];
  }
}
