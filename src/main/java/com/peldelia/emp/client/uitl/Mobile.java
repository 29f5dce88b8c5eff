/*
 * Reads device and subscriber identifiers from the telephony and Wi-Fi system services, fetching
 * the service anew on each call and keeping no state; the IMEI getter instead delegates to
 * MsgUtil.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.peldelia.emp.client.core.component.msg.MsgUtil;

public class Mobile {

    public static String getImsi(Context context) {
        TelephonyManager tm = getManager(context);
        return tm.getSubscriberId();
    }

    /**
     * Returns MsgUtil's token id rather than a value from TelephonyManager.
     */
    public static String getImei(Context context) {
       return MsgUtil.getTokenId(context);
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The MAC address comes from the current Wi-Fi connection info.
        return wifiInfo.getMacAddress();
    }
    
    public static String getPhoneNumber(Context context){
    	return getManager(context).getLine1Number();
    }
    
    public static String getEsn(Context context){
    	// Returns TelephonyManager.getDeviceId.
    	return getManager(context).getDeviceId();
    }
    
    private static TelephonyManager getManager(Context context) {
        return (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }
}
