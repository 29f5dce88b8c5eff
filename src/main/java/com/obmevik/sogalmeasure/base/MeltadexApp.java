/*
 * Application subclass that stores itself in a static field during onCreate, so code without a
 * Context can reach the application object. It also sets a static debug flag from the manifest's
 * debuggable flag.
 */
package com.obmevik.sogalmeasure.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class MeltadexApp extends Application {
    /**
     * Stays null until onCreate has run, so any caller reached earlier gets null.
     */
    private static Application application = null;
    public static boolean IS_DEBUG = false; //标识是否为Debug版本

    public static Application getApplicationInstance() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        application = this;

        // Computed once at start-up, so IS_DEBUG is false for any code that reads it before
        // onCreate.
        IS_DEBUG = isApkDebugable(this);
    }

    /**
     * 判断当前应用程序是否是debug状态
     */
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        // Any exception while reading the application info is swallowed and reported as not
        // debuggable.
        return false;
    }
}
