/*
 * Writes each message at error level under a fixed tag.
 */
package com.obmevik.sogalmeasure.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String msg){
        Log.e("measure",msg);
    }
}
