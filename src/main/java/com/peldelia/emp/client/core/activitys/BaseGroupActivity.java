/*
 * Hosts a stack of child pages inside one tab, showing each page's window as a view in a
 * ViewFlipper. switchActivity starts a child through the activity group, adds its decor view to
 * the flipper and pushes its url, so each opened page adds one view and one stack entry. back and
 * clearStack remove from both. Going back either drops the top page or returns to a named page and
 * fires its back event through doTabBack; with one page left, it hands off to the parent activity.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.uitl.Log4j;

/**
 * TAB 基类
 *
 */
public class BaseGroupActivity extends BaseActivity {

    /**
     * Urls of the pages opened in this tab, in push order; its size drives every back decision.
     */
    protected TabStack stack;
    protected ViewFlipper vf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_content);
        // Both fields must exist before switchActivity runs below, since it pushes to the stack
        // and adds to the flipper.
        stack = new TabStack();
        vf = (ViewFlipper) findViewById(R.id.content);

        Intent intent = getIntent();
        if (null != intent) {
            String url = intent.getStringExtra("url");
            String pramas = intent.getStringExtra("jsonData");
            // A missing json extra becomes an empty JSON object, so the first page gets "{}"
            // rather than null.
            if (null == pramas) {
                pramas = "{}";
            }
            if (null != url) {
                url = getReallyPage(url);
                switchActivity(url, pramas, R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
    }

    /**
     * Tabview 模拟页面间切换
     *
     * @param url
     * @param json
     * @param inAnimation
     * @param outAnimation
     */
    public void switchActivity(String url, String json, int inAnimation,
                               int outAnimation) {
        App ap = (App) getApplicationContext();
        // The descriptor only supplies the class to launch; when it is null the intent carries no
        // class or extras, but it is still passed to the group.
        ActivityModel mobel = ap.getInstance("utile"); // 返回activity描述实例化对象
        Intent intent = new Intent();

        if (null != mobel) {
            intent.setClassName(this.getPackageName(), mobel.getClassName());
            intent.putExtra("jsonData", json);
            intent.putExtra("jsUrl", url);
            intent.putExtra("model", mobel.getClassName());
            mobel.setUsed(true);
        }
        // The group keys the child by its url, the same string pushed onto the stack below that
        // doTabBack later passes to getActivity.
        Window subActivity = getMactivityGroup().startActivity(url, intent);// 得到view
        View v = subActivity.getDecorView();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        v.setLayoutParams(param);
        // A missing animation resource is ignored, so any animation not yet set keeps its earlier
        // value and the page is still added and shown.
        try {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, inAnimation));
            vf.setOutAnimation(AnimationUtils
                    .loadAnimation(this, outAnimation));
        } catch (Resources.NotFoundException e) { // 动画资源出错
        }
        vf.addView(v);
        vf.showNext();
        stack.push(url);
    }

    /**
     * 把模拟tab view 退出，并支持回跳页面到指定页面
     *
     * @param url  回跳页面url ,为空则退出
     * @param json 传递的参数
     */
    public void back(String url, String json) {
        // With a single page there is nothing to go back to inside the tab, so control passes to
        // the parent's back handling.
        if (stack.size() > 1) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            vf.setOutAnimation((AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out)));
            if (null == url) {
                vf.showPrevious();
                // The top page is the flipper's last child, at index size-1; for example, with 3
                // pages the child at index 2 is removed after the flipper has switched to the
                // previous child.
                vf.removeViewAt(stack.size() - 1);
                stack.pop();
            } else {
                if (0 != stack.size()) {
                    // The target url is resolved with getReallyPage, the same way onCreate
                    // resolves a url before it is opened and pushed.
                    int start = stack.getIndexByViewsName(getReallyPage(url));
                    if (-1 != start) {
                        // clearStack(start - 1) removes the last start views from the flipper; for
                        // example, with 4 pages and start 2 the views at indexes 2 and 3 go, and
                        // with start 0 the index is -1 and no view is removed.
                        clearStack(start - 1);
                        vf.showNext();
                        doTabBack(json);
                    } else {
                        AppException.raise("tab 页签中不存在" + url);
                    }
                }
            }
        } else {
            ((BaseActivity) getParent()).pressBackKey();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True marks the key as handled inside the tab; false, with one page left, lets the back
        // key go on to normal handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stack.size() > 1) { // 如果tab 有页面
                back(null, "{}");
            } else {
                ret = false;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 清除所有
     */
    public void clearStack() {

        vf.removeAllViews();
        stack.clear();
    }

    /**
     * 清除一些
     *
     * @param index 开始清理的序号
     */
    public void clearStack(int index) {

        // Counts from the end: with 4 views and index 1, removal starts at 4-2=2 and takes 2
        // views.
        vf.removeViews(stack.size() - (index + 1), index + 1);
        stack.popSome(index);
    }

    /**
     * override 原接口 通知这个TAB要被销毁向回走了.
     *
     * @param url           回跳页面
     * @param json          json串
     * @param paramIsObject 回跳视图是否为对象
     */
    @Override
    public void goBack(String url, String json, boolean paramIsObject) {
        // Routes the group's back request into this tab's own stack navigation.
        back(url, json);
    }

    /**
     * 执行ＴＡＢ　回跳执行事件
     *
     * @param json 页面传递的参数
     */
    public void doTabBack(String json) {
        // The stack's first entry names the page to notify; the group returns its activity by that
        // name, and it is cast to BaseActivity to receive json with false.
        String first = stack.getFirst();
        Log4j.debug(first);
        BaseActivity baseAct = (BaseActivity) getMactivityGroup().getActivity(
                first);
        Log4j.debug(baseAct.toString());
        Log4j.debug(json);
        baseAct.fireOnBackEvent(json, false);
    }

}
