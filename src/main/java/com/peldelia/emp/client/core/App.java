/*
 * Application subclass that holds process-wide state for the page runtime. It keeps a fixed pool
 * of fifteen ActivityModel slots (mobelList), a navigation stack of slots in use, the list of live
 * activities and a pool of preloaded JavaScript engines. onCreate must run before any other
 * method, because it creates every list the others read. It fills the slot pool, loads one engine
 * on the calling thread and starts a background thread that adds five more; getJavascripetEngine
 * then hands engines out from the front of that pool. The stack methods push, pop back to a page
 * url and peek, and a broadcast receiver forwards app-wide messages to the newest registered
 * activity.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.javascriptEngine.JavascriptEngineFactory;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CrashHandler;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class App extends Application {
    /**
     * Fixed set of page slots; getInstance returns the first one not marked used, in insertion
     * order.
     */
    List<ActivityModel> mobelList;
    /**
     * Pages in navigation order: index 0 is the bottom and the last element is the top.
     */
    List<ActivityModel> stack;
    /**
     * Set once in onCreate and read by every factory call, including those on the pool thread, so
     * it must be assigned before the pool is started.
     */
    private static int javascriptEngineType;
    public String coreJs;
    /**
     * Engines ready to hand out; getJavascripetEngine, getContextListSize and addJsContext
     * synchronize on this App while the pool thread appends to it.
     */
    List<IJavascriptEngine> jsContextList;

    /**
     * Appended by addActivity; the broadcast receiver treats the last element as the current page.
     */
    ArrayList<Activity> activities;
    private boolean isInit = false;
    private BroadcastReceiver receiver;

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    /**
     * Clears the stack and the slot list, finishes every registered activity, then ends the
     * process; no code after System.exit runs.
     */
    public void loginOutApp() {
        stack.clear();
        mobelList.clear();
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // restartPackage 这个方法已经被弃用
        manager.restartPackage(getPackageName());
        // 退出JVM，释放所占内存资源
        android.os.Process.killProcess(android.os.Process.myPid());
        // 从系统中kill掉应用程序
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // crash 异常处理
        CrashHandler.getInstance().init(getApplicationContext(), this);
        // 腾讯bugly
        Context context = getApplicationContext();

        // If the manifest has no meta-data block, metaData is null, the lookup throws and the
        // catch lets startup continue without crash reporting.
        try {
            // BUGLY_APPID 取自 AndroidManifest.xml 中的 meta-data
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            String api_id = appInfo.metaData.get("BUGLY_APPID") + "";
            if (!Tools.isStrEmpty(api_id)) {
                boolean isDebug = false;// 腾讯log过滤
                CrashReport.initCrashReport(context, api_id, isDebug);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast holds because this Application object is the application context; AppManager
        // keeps it so other classes can reach the pools.
        App app = (App) getApplicationContext();
        AppManager.setApp(app);
        // Writes this object's toString under key "app" in the private "data" preferences; commit
        // writes synchronously before startup goes on.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("app", this.toString());
        edit.commit();

        // Must be set before the factory calls below and before InitJavascriptEnginePool starts
        // its thread.
        javascriptEngineType = JavascriptEngineFactory.RHNIO;
        mobelList = new ArrayList<ActivityModel>();
        stack = new ArrayList<ActivityModel>();
        activities = new ArrayList<Activity>();
        // Runs before any engine is loaded, because loadSysteLibaray evaluates every entry in
        // ExtenedManager.extendWidgetJavascript.
        ExtenedManager.loadExtendWidget();
        String prePackageName = "com.peldelia.emp.client.core.activitys";
        // Fifteen slots, all of type "utile" and all unused, naming Activity1 to Activity15 in the
        // activitys package.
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

        ResourceManager.init(this.getPackageName());

        // One engine is built and loaded on this thread so a page can get one at once; the
        // background thread adds five more, giving up to six in the pool.
        jsContextList = new ArrayList<IJavascriptEngine>();
        IJavascriptEngine je = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(je);
        jsContextList.add(je);
        InitJavascriptEnginePool();
        IntentFilter filter = new IntentFilter("com.peldelia.mobile.msg.broadcast");
        final App app1 = this;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("type");
                String args = intent.getStringExtra("args");
                // With no registered activity the message is dropped.
                if (app1.activities.size() == 0) {
                    return;
                }
                // Every activity passed to addActivity must be a BaseActivity, or this cast throws
                // inside the receiver.
                BaseActivity baseActivity = (BaseActivity) app1.activities.get(app1.activities.size() - 1);
                // a page that registered its own receiver (BaseActivity.onCreate) hears the message there
                if (baseActivity.getJavascriptEngine() == null || baseActivity.receiver != null) {
                    return;
                }
                // Delivers the event "1onMsgReceive" with the intent's "type" and "args" extras to
                // the page's script.
                EventManager.callBack(baseActivity, "1onMsgReceive", type, args);
            }
        };
        // 注册广播
        registerReceiver(receiver, filter);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 获取可用的ActivityModel
     * 
     * @return
     */
    public ActivityModel getInstance() {
        // Returns the first unused slot, or null once all fifteen are used; it does not mark the
        // slot used, so the caller must.
        for (ActivityModel model : mobelList) {
            if (!model.isUsed()) {
                return model;
            }
        }
        return null;
    }

    /**
     * 获取可用的ActivityModel
     * 
     * @param type
     * @return
     */
    public ActivityModel getInstance(String type) {
        // type must be non-null, since equals is called on it; because every slot is "utile",
        // getInstance("utile") picks the same slot as getInstance().
        for (ActivityModel model : mobelList) {
            if (!model.isUsed()&&type.equals(model.getType())) {
                return model;
            }
        }
        return null;
    }

    /**
     * 设置活动对象为unused
     * 
     * @param className
     */
    public void setUnUsed(String className) {
        // Matches by class name and frees only the first match: marks it unused, clears both urls
        // and drops it from the stack; an unknown name changes nothing.
        for (ActivityModel model : mobelList) {
            if (model.getClassName().equals(className)) {
                model.setUsed(false);
                model.setPageUrl(null);
                model.setPreUrl(null);
                stack.remove(model);
                return;
            }
        }
    }

    /**
     * 通过pageUrl获取对应的ActivityModel
     * 
     * @param pageUrl
     * @return
     */
    public ActivityModel getActivityModelByPageUrl(String pageUrl) {
        // A null or empty url returns null at once; otherwise the first slot whose pageUrl equals
        // it is returned.
        if (!Tools.isStrEmpty(pageUrl)) {
            for (ActivityModel model : mobelList) {
                if (pageUrl.equals(model.getPageUrl())) {
                    return model;
                }
            }
        }
        return null;
    }

    public String getCoreJs() {
        return coreJs;
    }

    public void setCoreJs(String coreJs) {
        this.coreJs = coreJs;
    }

    /**
     * Takes the oldest pooled engine and removes it from the pool. If the pool is empty, a new
     * engine is built and loaded on the caller's thread, which can be slow, and it is not added to
     * the pool. Example: just after startup the pool holds one engine; the first call takes it,
     * and a second call made before the pool thread adds any builds its own.
     */
    public synchronized IJavascriptEngine getJavascripetEngine() {

        IJavascriptEngine jsContext;
        if (jsContextList.size() == 0) {
            jsContext = JavascriptEngineFactory.getInstance(javascriptEngineType);
            loadSysteLibaray(jsContext);
        } else {
            Log4j.debug("引擎数量+==" + jsContextList.size());
            jsContext = this.jsContextList.get(0);
            jsContextList.remove(0);
        }
        return jsContext;
    }

    public synchronized int getContextListSize() {
        return jsContextList.size();
    }

    public synchronized void addJsContext(IJavascriptEngine js) {
        jsContextList.add(js);
    }

    /**
     * Builds five engines one after another on a new thread, logging in debug mode the
     * milliseconds spent creating each and loading its libraries; each engine is added as soon as
     * it is ready, so callers can take engines before all five exist.
     */
    public void InitJavascriptEnginePool() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    long s = System.currentTimeMillis();
                    IJavascriptEngine je = JavascriptEngineFactory.getInstance(javascriptEngineType);
                    if (Log.isDebug()) {
                        Log.d("create context", (System.currentTimeMillis() - s) + "");
                    }
                    s = System.currentTimeMillis();
                    loadSysteLibaray(je);
                    if (Log.isDebug()) {
                        Log.d("load core", (System.currentTimeMillis() - s) + "");
                    }
                    addJsContext(je);
                }
            }
        }).start();
    }

    /**
     * 向构造的栈中加入压栈对象
     * 
     * @param model
     */
    public void addModel(ActivityModel model) {
        stack.add(model);
    }

    public List<ActivityModel> getStack() {
        return stack;
    }

    public void setStack(List<ActivityModel> stack) {
        this.stack = stack;
    }

    /**
     * 从栈顶向下查找pageUrl匹配的对象，并移除其上方的所有对象
     * 
     * @param url
     * @return
     */
    public ActivityModel getTopActivityModelByUrl(String url) {
        // Scans from the top down; on the first match at index i it removes everything above i but
        // keeps i, and returns that model. Example: stack [A,B,C,D] with B matching removes D and
        // C, leaving [A,B] and returning B. Every stacked model needs a non-null pageUrl, or the
        // scan throws; no match returns null and leaves the stack as it was.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getPageUrl().equals(url)) {
                ActivityModel model = stack.get(i);
                removeByIndex(i);
                return model;
            }
        }
        return null;
    }

    /**
     * 获取次顶端对象，并弹出栈顶对象
     * 
     * @return
     */
    public ActivityModel getNextTop() {
        // With at least two entries it returns the one below the top and removes the top: [A,B,C]
        // returns B and leaves [A,B]. With zero or one entry it returns null and changes nothing.
        ActivityModel model = null;
        if (stack.size() - 2 >= 0) {
            model = stack.get(stack.size() - 2);
            stack.remove(stack.size() - 1);
        }
        return model;
    }

    /**
     * Returns the top without removing it, or null on an empty stack.
     */
    public ActivityModel getTop() {
        ActivityModel model = null;
        if (stack.size() - 1 >= 0) {
            model = stack.get(stack.size() - 1);
        }
        return model;
    }

    /**
     * Removes from the end down to index+1, so the entry at index stays; going from the end keeps
     * the lower indexes valid while removing.
     */
    private void removeByIndex(int index) {
        int len = stack.size();
        for (int i = (len - 1); i > index; i--) {
            stack.remove(i);
        }
    }

    /**
     * Loads utils.js, core.js and class.js, in that order, then each extension widget script. An
     * IOException from opening an asset skips every later step, the widget scripts included, and
     * is only printed.
     */
    public void loadSysteLibaray(IJavascriptEngine je) {
        try {
            je.evaluate(getApplicationContext().getAssets().open("js/utils.js"));
            je.evaluate(getApplicationContext().getAssets().open("js/core.js"));
            je.evaluate(getApplicationContext().getAssets().open("js/class.js"));
            for (String code : ExtenedManager.extendWidgetJavascript) {
                je.evaluate(code);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluates only the extension widget scripts, without the three core assets.
     */
    public void loadExtendWidget(IJavascriptEngine je) {
        if (ExtenedManager.extendWidgetJavascript.size() > 0) {
            for (String code : ExtenedManager.extendWidgetJavascript) {
                je.evaluate(code);
            }
        }
    }

    /**
     * 第一运行沙盒JS引擎并预热
     */
    public void initStartJsContext() {
        // Builds and loads three more engines on the caller's thread and adds each to the pool.
        IJavascriptEngine je = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(je);
        addJsContext(je);

        je = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(je);
        addJsContext(je);

        je = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(je);
        addJsContext(je);
    }
}
