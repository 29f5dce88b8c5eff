/*
 * Pans a single child freely in both axes. measureChildWithMargins lets the child size itself
 * without parent limits, each scroll range is the child's size minus the padded viewport, and
 * every drag, animated scroll and fling is clamped to [0, range]. onInterceptTouchEvent takes the
 * gesture once it passes the touch slop along an axis that can scroll. onTouchEvent moves the
 * content and starts an OverScroller fling on release, and computeScroll applies the scroller's
 * position each frame. The animated scrollTo and the fling share mScroller, so starting one
 * replaces any run in progress.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * 横向、纵向都可以滚动的容器（panel 的 overflow 为 "xy"），只放一个子视图。
 * 子视图在两个方向上都按自身内容测量，拖动和惯性滑动都限制在内容范围内。
 */
public class HVScrollView extends FrameLayout {

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;

	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	/** 子视图比自身小时拉伸到自身大小 */
	private boolean mFillViewport = false;

	public HVScrollView(Context context) {
		super(context);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setFillViewport(boolean fillViewport) {
		if (fillViewport != mFillViewport) {
			mFillViewport = fillViewport;
			requestLayout();
		}
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
			int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		// 两个方向都不限制子视图，固定尺寸的子视图仍按固定尺寸
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// Example: a child 300 px wide with WRAP_CONTENT height is measured exactly 300 wide and
		// unbounded tall; margins and the used sizes are not subtracted.
		child.measure(childSpec(lp.width), childSpec(lp.height));
	}

	private static int childSpec(int size) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		// Negative sizes are MATCH_PARENT or WRAP_CONTENT, and both become UNSPECIFIED, so
		// MATCH_PARENT does not stretch the child here; onMeasure stretches it only when
		// mFillViewport is set.
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!mFillViewport || getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int cw = child.getMeasuredWidth();
		int ch = child.getMeasuredHeight();
		// Example: a 400x600 padded viewport and a 300x900 child lead to a second measure at
		// exactly 400x900. Each dimension can only grow to the viewport, never shrink.
		if (cw < width || ch < height) {
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(cw, width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(ch, height), MeasureSpec.EXACTLY));
		}
	}

	private int getScrollRangeX() {
		if (getChildCount() == 0) {
			return 0;
		}
		// Uses laid-out sizes, so both ranges are 0 before the first layout. Example: a child 1200
		// wide in a 500-wide view with 10 px side padding gives 1200 - 480 = 720.
		return Math.max(0, getChildAt(0).getWidth()
				- (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getScrollRangeY() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(0).getHeight()
				- (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	private static int clamp(int value, int max) {
		return value < 0 ? 0 : (value > max ? max : value);
	}

	/**
	 * 在 during 毫秒内滚动到 (x, y)（像素），超出内容范围时停在边界
	 */
	public void scrollTo(int x, int y, int during) {
		// Targets are clamped first, and a negative duration is passed as 0; this three-argument
		// overload is separate from View.scrollTo(x, y).
		int toX = clamp(x, getScrollRangeX());
		int toY = clamp(y, getScrollRangeY());
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mScroller.startScroll(getScrollX(), getScrollY(), toX - getScrollX(),
				toY - getScrollY(), Math.max(0, during));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// This is the two-argument View.scrollTo, not the animated overload. Clamping again
			// keeps the position inside the range if the child shrank during the animation.
			scrollTo(clamp(mScroller.getCurrX(), getScrollRangeX()),
					clamp(mScroller.getCurrY(), getScrollRangeY()));
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// 惯性滑动中按下则接管手势
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			// Slop is tested per axis and only on an axis with range, so when the child scrolls
			// only vertically, horizontal drags stay with the children.
			if ((dx > mTouchSlop && getScrollRangeX() > 0)
					|| (dy > mTouchSlop && getScrollRangeY() > 0)) {
				mIsBeingDragged = true;
				// Moving the anchor to the takeover point keeps the slop distance out of the first
				// scroll step.
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// Deltas are last position minus current, so a finger moving left gives a positive
			// deltaX and the view scrolls right. The int cast drops the sub-pixel part of each
			// event's motion.
			int deltaX = (int) (mLastMotionX - x);
			int deltaY = (int) (mLastMotionY - y);
			if (!mIsBeingDragged
					&& (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop)) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				mLastMotionX = x;
				mLastMotionY = y;
				scrollTo(clamp(getScrollX() + deltaX, getScrollRangeX()),
						clamp(getScrollY() + deltaY, getScrollRangeY()));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				// Velocity is in px/s, capped at the system maximum, and negated because content
				// scrolls opposite to the finger. The fling bounds are the scroll ranges, so it
				// stops at the edges.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int vx = (int) mVelocityTracker.getXVelocity();
				int vy = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(vx) > mMinimumVelocity || Math.abs(vy) > mMinimumVelocity) {
					mScroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0,
							getScrollRangeX(), 0, getScrollRangeY());
					postInvalidate();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// The tracker is recycled at the end of every gesture and obtained again on the next
			// event.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		// Always consuming the event means a DOWN on empty space still receives the rest of the
		// gesture.
		return true;
	}
}
