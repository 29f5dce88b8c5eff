/*
 * Horizontal pager that places its children side by side, each as wide as the layout, and brings
 * the scroll offset to a page boundary when a gesture ends. onInterceptTouchEvent claims a touch
 * once horizontal movement passes the touch slop and exceeds vertical movement. onTouchEvent then
 * drags the content between the first and last page and, on release, chooses the next page from
 * the fling velocity or the nearest page. snapToScreen animates through the Scroller, which
 * computeScroll advances. mCurScreen otherwise changes only when onMeasure clamps it, and both
 * listeners fire only from snapToScreen.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的容器：每个子视图占一整屏，左右滑动翻页，松手后对齐到最近的一屏。
 * 翻页时通知 OnScreenChangeListener（页码指示）和 OnScreenChangeListenerDataLoad（数据加载）。
 */
public class ScrollLayout extends ViewGroup {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/** 超过此速度（像素/秒）直接翻到相邻一屏 */
	private static final int SNAP_VELOCITY = 600;

	/**
	 * Holds the snap animation; computeScroll reads its position each frame.
	 */
	private Scroller mScroller;
	/**
	 * Created on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the current page; the listeners hear of each change made through snapToScreen.
	 */
	private int mCurScreen = 0;
	/**
	 * SCROLLING means this layout owns the current gesture.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Platform distance in pixels a finger must move before it counts as a drag.
	 */
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	private OnScreenChangeListener onScreenChangeListener;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Every child gets exactly the layout's width, so each page fills one width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxChildHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Children get the parent's height spec unchanged.
			child.measure(childWidthSpec, heightMeasureSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// The tallest child sets the height, capped by the limit: children of 300 and 500
			// under an AT_MOST of 400 give 400.
			height = Math.min(maxChildHeight, heightSize);
		} else {
			height = maxChildHeight;
		}
		setMeasuredDimension(width, height);
		// 页数减少后当前屏不能超出范围
		if (mCurScreen > count - 1) {
			// On page 4 of 5, dropping to 3 pages moves to page 2; with no pages it becomes 0.
			mCurScreen = Math.max(0, count - 1);
		}
		// Jumps without animation, so a new width keeps the same page in view.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childWidth = r - l;
		final int childHeight = b - t;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// A GONE child takes no slot, so the next visible child moves into its position.
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + childWidth, childHeight);
				childLeft += childWidth;
			}
		}
	}

	/**
	 * 按当前滚动位置对齐到最近的一屏
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		// A zero width before layout would divide by zero below.
		if (screenWidth <= 0) {
			return;
		}
		// Adding half a width rounds to the nearest page: at width 1000, scrollX 1499 gives page 1
		// and 1500 gives page 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	private void snapToScreen(int whichScreen) {
		// With no children the min gives -1 and the max brings it back to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != whichScreen * getWidth()) {
			final int delta = whichScreen * getWidth() - getScrollX();
			// The duration is twice the distance in milliseconds: 540px takes 1080ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// Each listener fires once per change, indicator first, while the animation is still
		// running.
		if (mCurScreen != whichScreen) {
			mCurScreen = whichScreen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(mCurScreen);
			}
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenChange(mCurScreen);
			}
		}
	}

	/**
	 * 当前屏的下标
	 */
	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame moves to the Scroller's position and asks for another frame until the
			// Scroller finishes.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once this layout owns the gesture, further moves are taken without checking again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch during a running snap is claimed at once, so the page can be caught
			// mid-animation.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			final int yDiff = (int) Math.abs(mLastMotionY - y);
			// 横向移动超过阈值且大于纵向移动时由本容器处理
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				// Resets the anchor, so the first drag step starts here instead of jumping by the
				// slop.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		final float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// Stops a running snap, so the drag starts from the current position.
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不超出第一屏左边和最后一屏右边
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
			// Units of 1000 give pixels per second, the unit of SNAP_VELOCITY.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity is a rightward fling, which goes back one page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// A slow release, or a fling past the first or last page, settles on the page
				// nearest the current offset.
				snapToDestination();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Reached after UP as well as CANCEL, so the tracker is released at the end of every
			// gesture.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Always consumes the event, so the whole gesture keeps arriving here.
		return true;
	}

	/**
	 * 翻页监听（页码指示用）
	 */
	public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
		// Only one listener is held; a new call replaces the old one.
		this.onScreenChangeListener = onScreenChangeListener;
	}

	/**
	 * 翻页监听（数据加载用）
	 */
	public void setOnScreenChangeListenerDataLoad(
			OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad) {
		this.onScreenChangeListenerDataLoad = onScreenChangeListenerDataLoad;
	}

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	/**
	 * A separate slot from the indicator listener, so both can be set at once.
	 */
	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}
}
