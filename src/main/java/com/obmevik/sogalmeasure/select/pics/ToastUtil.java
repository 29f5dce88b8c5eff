/*
 * Static helpers that show a short Toast on the given context and write a debug log line under
 * PublicConfig.LOG_TAG.
 */
package com.obmevik.sogalmeasure.select.pics;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obmevik.sogalmeasure.utils.PublicConfig;

/**
 * Toast与日志工具类
 */
public class ToastUtil {

    /**
     * 显示短时间的Toast
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 输出调试日志
     */
    public static void log(String msg) {
        Log.d(PublicConfig.LOG_TAG, msg);
    }
}
