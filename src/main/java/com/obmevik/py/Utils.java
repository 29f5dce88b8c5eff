/*
 * Logs debug text under the tag "py"; a null message logs as "null".
 */
package com.obmevik.py;

import android.util.Log;

/**
 * Description : 打印调试输出
 */
public class Utils {

    private static final String TAG = "py";

    public static void println(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
