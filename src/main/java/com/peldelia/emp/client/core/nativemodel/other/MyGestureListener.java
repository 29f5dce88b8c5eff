/*
 * Turns Android gesture callbacks for one widget into script events named by the widget's model id
 * plus an event name, such as modelId+"onClick". Each callback fires its own event through
 * EventManager, and most then call dealEvent, which forwards the same event to widgets registered
 * later in EventManager.eventMaps. Tap and long press run the native listeners on the
 * BaseWidgetModel before any script event fires.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;

public class MyGestureListener implements GestureDetector.OnGestureListener {

    private Activity act;
    private String widgetType;
    private String modelId;
    /**
     * Source of the native widget and its click and long-click listeners; taps and long presses
     * read it, so it must not be null.
     */
    private BaseWidgetModel uiModel;

    public MyGestureListener(Activity act, String modelId, String widgetType, BaseWidgetModel uiModel) {
        this.act = act;
        this.widgetType = widgetType;
        this.modelId = modelId;
        this.uiModel = uiModel;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Log.isDebug()) {
            Log.d("event", "onFling");
        }
        boolean isEvent = false;
        //判断滑动方向
        //计算方法是对比开始与结束的位置坐标
        int img_width = Tools.dip2px(act,40);
        // Branches are tried in the order left, right, up, down, and only the first match fires. A
        // diagonal fling therefore counts as horizontal whenever its x travel clears the
        // threshold: with a threshold of 80 px, a move from (300,100) to (150,400) fires
        // onSwipeLeft, not onSwipeDown.
        if (e1.getX() - e2.getX() > img_width && Math.abs(velocityX) > 10) {//当第一次的x坐标减去第二次的x坐标大于阈值时，判定为向左滑动
            if (Log.isDebug()) {
                Log.d("event", "onSwipeLeft");
            }
            EventManager.callBack(act, modelId + "onSwipeLeft","");
            dealEvent("onSwipeLeft");
            isEvent = true;
        } else if (e2.getX() - e1.getX() > img_width && Math.abs(velocityX) > 10) {//向右滑动
            if (Log.isDebug()) {
                Log.d("event", "onSwipeRight");
            }
            EventManager.callBack(act, modelId + "onSwipeRight","");
            dealEvent("onSwipeRight");
            isEvent = true;
        } else if (e1.getY() - e2.getY() > img_width && Math.abs(velocityY) > 10) {//向上滑动
            if (Log.isDebug()) {
                Log.d("event", "onSwipeUp");
            }
            EventManager.callBack(act, modelId + "onSwipeUp","");
            dealEvent("onSwipeUp");
            isEvent = true;
        }else if (e2.getY() - e1.getY() > img_width && Math.abs(velocityY) > 10) {//向下滑动
            if (Log.isDebug()) {
                Log.d("event", "onSwipeDown");
            }
            EventManager.callBack(act, modelId + "onSwipeDown","");
            dealEvent("onSwipeDown");
            isEvent = true;
        }else{
            isEvent = false;
        }
        return isEvent;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (Log.isDebug()) {
            Log.d("event", "onPressDown");
        }
        // Unlike the other events, press-down passes the raw screen coordinates of the touch as
        // its arguments.
        EventManager.callBack(act, modelId + "onPressDown",e.getRawX(),e.getRawY());
        dealEvent("onPressDown");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The native long-click listener runs first, then the script's onClickHold event.
        if (uiModel.getOnLongClickListener() != null) uiModel.getOnLongClickListener().onLongClick(uiModel.getNativeWidget());
        if (Log.isDebug()) {
            Log.d("event", "onLongPress");
        }
        EventManager.callBack(act, modelId + "onClickHold","");
        dealEvent("onClickHold");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (Log.isDebug()) {
            Log.d("event", "onScroll");
        }
        // Fires onSwipe on every scroll step that GestureDetector reports, without forwarding
        // through dealEvent, and claims the event.
        EventManager.callBack(act, modelId + "onSwipe","");
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (Log.isDebug()) {
            Log.d("event", "onShowPress");
        }

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (uiModel.getOnClickListener() != null) uiModel.getOnClickListener().onClick(uiModel.getNativeWidget());
        if (Log.isDebug()) {
            Log.d("event", "onSingleTapUp");
        }
        EventManager.callBack(act, modelId + "onClick","[]");
        // 假如是文本输入框点击之后则获取焦点展示键盘
        if ("emp-text".equals(widgetType)) {
            uiModel.getNativeWidget().requestFocus();
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(uiModel.getNativeWidget(), InputMethodManager.SHOW_FORCED);

            CharSequence text = ((EditText) uiModel.getNativeWidget()).getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }

        }
        dealEvent("onClick");
        return true;
    }

    // 将事件依次回调给在本控件之后登记的控件，遇到本控件为止
    public void dealEvent(String event){
        // The list is taken out of the map before the loop, so each registration list is
        // dispatched once; later gestures of the same kind find nothing until widgets register
        // again.
        ArrayList<String> clickList = EventManager.eventMaps.get(event);
        EventManager.eventMaps.remove(event);
        if(clickList != null){
            // Walks from the newest entry back. With the list [a, b, c] and this widget b, only
            // c+event is called; if this model id is absent, every entry is called.
            for(int i=clickList.size()-1;i>=0;i--){
                if(modelId.equals(clickList.get(i))){
                    break;
                }else{
                    EventManager.callBack(act, clickList.get(i) + event ,"[]");
                }
            }
        }
    }

}
