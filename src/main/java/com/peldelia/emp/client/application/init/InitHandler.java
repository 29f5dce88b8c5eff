/*
 * Drives the startup sequence through message codes on this Handler. startup runs the self-check
 * on the calling thread. Code 1100 posts a ChannelAgreement, and 1110 fetches the update list with
 * the INIT trigger. 1150 and 1151 post or remove the Runnable carried in msg.obj, and any other
 * code is logged as an error after that Runnable is removed.
 */
package com.peldelia.emp.client.application.init;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;

public class InitHandler extends Handler {

    private ProgressListener listener = new ProgressListener();

    public InitHandler(BaseActivity context) {
        // The shared listener is bound to this handler and activity so the init steps can send
        // their codes back here.
        listener.setAndroiHandler(this);
        listener.setContext(context);
    }

    public void startup() {
        Check check = new Check();
        check.selfCheck(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Runnable runner = null;
        switch (msg.what) {
        // 安全检查完毕
        case 1100:
            // 协商安全通道
            runner = new ChannelAgreement(listener);
            post(runner);
            break;
        // 安全通道协商完毕，拉取列表
        case 1110:
            // 获取升级包列表并更新
            Updater.getUpdateAppList(listener,Constants.UPDATE_TIGGER.INIT);
            break;
        // 正常执行
        case 1150:
            runner = (Runnable) msg.obj;
            post(runner);
            break;
        // 移除任务
        case 1151:
            runner = (Runnable) msg.obj;
            removeCallbacks(runner);
            break;
        // 错误
        default:
            runner = (Runnable) msg.obj;
            removeCallbacks(runner);
            Log.e("InitHandler", "启动初始化出错:"+msg.what);
        }
    }

    public ProgressListener getListener() {
        return listener;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
