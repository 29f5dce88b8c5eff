/*
 * Infers soft keyboard state from each layout pass of an activity's root view by measuring how
 * much of the window is hidden. The constructor registers the helper, onGlobalLayout compares
 * heights, and the stored flag turns the stream of layout passes into one callback per open and
 * one per close.
 */
package com.peldelia.emp.client.uitl;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 软键盘弹出/收起监听：根视图可见区域高度明显变小时视为键盘弹出
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	// 高度差超过该值(px)视为键盘弹出
	private static final int KEYBOARD_MIN_HEIGHT = 200;

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateHelper(View activityRootView) {
		this.activityRootView = activityRootView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		// Hidden height is the root view's height minus the visible frame: a 1920 px root with a
		// frame from 0 to 1100 gives 820, above 200, so listeners get opened(820). A difference of
		// exactly 200 matches neither branch, so the state stays unchanged.
		int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		if (!isSoftKeyboardOpened && heightDiff > KEYBOARD_MIN_HEIGHT) {
			isSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (isSoftKeyboardOpened && heightDiff < KEYBOARD_MIN_HEIGHT) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}
}
