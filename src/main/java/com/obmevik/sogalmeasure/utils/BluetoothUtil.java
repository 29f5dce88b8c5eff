/*
 * Wraps the default Bluetooth adapter to check whether Bluetooth is on or to switch it on,
 * returning false on devices that have no adapter.
 */
package com.obmevik.sogalmeasure.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

    /**
     * 判断是否打开蓝牙
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null ? bluetoothAdapter.isEnabled() : false;
    }

    /**
     * 打开蓝牙，需要权限<uses-permission android:name="android.permission.BLUETOOTH_ADMIN" />
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() reports only that switching on has begun; the adapter may not be on yet when
        // this returns.
        return bluetoothAdapter != null ? bluetoothAdapter.enable() : false;
    }
}
