/*
 * A ScrollView that can widen its vertical overscroll allowance to a fixed bounce distance and can
 * animate to a target offset with its own Scroller. When that animation finishes it fires the
 * script callback named modelId + "onScrollYEnd". scrollToY records the starting offset and runs a
 * relative scroll that computeScroll adds back each frame, and currentFired makes the callback
 * fire once per scrollToY.
 */
package com.peldelia.emp.client.core.nativeui;

import android.app.Activity;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;

/**
 * 纵向滚动的 panel（overflow 为 "y"）。可以开启回弹，可以用 scrollToY 动画滚动到指定位置，
 * 滚动结束后回调 modelId+"onScrollYEnd"。
 */
public class VerticalScrollView extends ScrollView {

	/** 回弹时允许越过边界的最大距离（dip） */
	private static final int MAX_BOUNCE_DIP = 80;

	protected String modelId = "";

	private boolean enableBounces = false;

	private int maxBounce;

	private Scroller mScroller;
	private int startY = 0;
	private boolean currentFired = true;

	public VerticalScrollView(Context context, String modelId) {
		super(context);
		this.modelId = modelId;
		// Example: 80 dip at density 2.0 is 160 px; adding 0.5 before the cast rounds to the
		// nearest pixel.
		this.maxBounce = (int) (MAX_BOUNCE_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 是否回弹：开启后拖到顶部或底部时可以继续拉出一段，松手后弹回
	 */
	public void setEnableBounces(boolean enableBounces) {
		this.enableBounces = enableBounces;
		setOverScrollMode(enableBounces ? OVER_SCROLL_ALWAYS : OVER_SCROLL_IF_CONTENT_SCROLLS);
	}

	public boolean isEnableBounces() {
		return enableBounces;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// 开启回弹时放宽纵向越界距离，ScrollView 松手后自己会弹回
		int overY = enableBounces ? maxBounce : maxOverScrollY;
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, overY, isTouchEvent);
	}

	/**
	 * 在 during 毫秒内滚动到 y（像素）
	 */
	public void scrollToY(int y, int during) {
		// A new Scroller on each call drops any animation still running, which restarts from the
		// current offset.
		mScroller = new Scroller(getContext());
		startY = this.getScrollY();
		currentFired = false;
		// 从 0 滚到距离，computeScroll 中再加回 startY
		mScroller.startScroll(0, 0, 0, y - startY, during);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller != null && mScroller.computeScrollOffset()) {
			// Example: with startY 100 and a target of 400, the scroller runs 0 to 300 and the
			// view moves 100 to 400; ScrollView's own scrollTo keeps the offset within the child's
			// bounds.
			scrollTo(getScrollX(), mScroller.getCurrY() + startY);
			// On the frame the duration elapses, computeScrollOffset still returns true and marks
			// the scroller finished, so the callback fires on the frame the target is reached.
			if (mScroller.isFinished() && !currentFired) {
				fireScrollEnd();
			}
			postInvalidate();
		}
		// Calling super lets ScrollView run its own fling and bounce-back alongside this
		// animation.
		super.computeScroll();
	}

	private void fireScrollEnd() {
		currentFired = true;
		// The callback is sent only when the view's context is an Activity; otherwise the end of
		// the scroll is only marked.
		if (getContext() instanceof Activity) {
			EventManager.callBack((Activity) getContext(), modelId + "onScrollYEnd", "");
		}
	}
}
