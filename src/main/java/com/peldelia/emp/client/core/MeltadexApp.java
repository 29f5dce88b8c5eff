/*
 * App subclass that adds multidex and X5 web-core setup, then swaps the parent's slot pool for one
 * in another package. onCreate first runs the parent's full startup, so mobelList exists to be
 * cleared and refilled, and the engine pool and broadcast receiver built there are kept. The
 * fifteen slots it adds name the activities package instead of the parent's activitys package. The
 * instance is stored in a static field at the end of onCreate, so getApplicationInstance returns
 * null until then.
 */
package com.peldelia.emp.client.core;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.CrashHandler;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

public class MeltadexApp extends App {

    public static boolean IS_DEBUG = false;
    public static String LOG = "MeltadexApp";
    /**
     * Assigned as the last step of onCreate.
     */
    private static Application application=null;

    /**
     * CrashHandler is set up here and then again inside super.onCreate, with this object as the
     * context.
     */
    @Override
    public void onCreate() {

        // crash 异常处理
        CrashHandler.getInstance().init(this, this);
        // 腾讯bugly
        super.onCreate();
        // X5
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            // Only logs whether the X5 view setup succeeded.
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                Log.e("apptbs", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Only logs download progress, download completion and install completion of the X5 core.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.d("apptbs", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("apptbs", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("apptbs", "onDownloadProgress:" + i);
            }
        });
        // Loads the secondary dex files; this runs after super.onCreate has finished.
        MultiDex.install(this);
        // x5內核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);


        // Replaces the slots the parent just created; no slot can be in use yet, since no page has
        // started.
        mobelList.clear();
        String prePackageName = "com.peldelia.emp.client.core.activities";
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity1", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity2", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity3", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity4", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity5", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity6", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity7", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity8", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity9", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity10", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity11", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity12", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity13", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity14", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity15", "utile"));
        application=this;
    }

    /**
     * Returns the instance stored by onCreate, or null before it ran.
     */
    public static Application getApplicationInstance(){
        return  application;
    }

}
