/*
 * Formats the current time with a fresh formatter on each call, so no formatter instance is shared
 * between threads.
 */
package com.obmevik.py;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description : 日期处理类
 */
public class DateUtils {

    /**
     * 当前时间，如 2024-05-01 14:03:09
     */
    public static String currDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
