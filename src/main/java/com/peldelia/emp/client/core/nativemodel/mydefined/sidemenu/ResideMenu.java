/*
 * Stacks a menu frame under a full-size content frame and, on open, animates the content sideways
 * by the menu width, optionally shrinking it, to uncover the menu on the configured side. A
 * horizontal swipe is detected in onInterceptTouchEvent, or in onTouchEvent if no child took the
 * gesture; both paths call handleSwipe, which opens only toward sideMenuDirection and closes only
 * on a swipe away from it. The shared swipeHandled flag lets one gesture trigger at most one open
 * or close; it is set afresh on each ACTION_DOWN.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单控件：contentView 放主页面，leftView 放菜单页面。打开时主页面向一侧移开（可同时缩小），
 * 露出菜单；关闭时复原。菜单在哪一侧由 sideMenuDirection 决定（1 左侧，0 右侧）。
 * 手势方向：DIRECTION_LEFT（0）为向左滑，打开右侧菜单；DIRECTION_RIGHT（1）为向右滑，打开左侧菜单。
 */
public class ResideMenu extends FrameLayout {

	/** 向左滑（打开右侧菜单） */
	private static final int DIRECTION_LEFT = 0;
	/** 向右滑（打开左侧菜单） */
	private static final int DIRECTION_RIGHT = 1;

	/** 菜单在右侧 */
	private static final int SIDE_RIGHT = 0;
	/** 菜单在左侧 */
	private static final int SIDE_LEFT = 1;

	/**
	 * Duration in milliseconds of both the open and the close animation.
	 */
	private static final int ANIMATION_DURATION = 250;

	/** 主页面容器 */
	public ViewGroup contentView;
	/** 菜单页面容器（左右两侧菜单都放这里，显示在 sideMenuDirection 一侧） */
	public ViewGroup leftView;
	/** 打开菜单时主页面是否缩小 */
	public boolean isScale = true;
	/** 菜单宽度占控件宽度的比例（0-1），主页面移开同样的距离 */
	public float percentage = 0.7f;

	private Activity activity;
	private OnMenuListener menuListener;
	/** 打开时主页面缩小到的比例 */
	private float mScaleValue = 0.8f;
	/**
	 * Expected to be SIDE_LEFT or SIDE_RIGHT. openMenu treats any other value as the right side,
	 * and handleSwipe never matches it, so no swipe would open the menu.
	 */
	private int sideMenuDirection = SIDE_LEFT;
	private boolean isOpened = false;
	private boolean enableScroll = true;
	/** 禁止手势打开的方向 */
	private List<Integer> disabledSwipeDirection = new ArrayList<Integer>();
	/** 其中的视图上不响应侧滑手势 */
	private List<View> ignoredViews = new ArrayList<View>();

	private float lastActionDownX;
	private float lastActionDownY;
	private boolean swipeHandled = false;
	private int touchSlop;

	public ResideMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// leftView is added first, so it sits under contentView in z-order and shows only where
		// the content has moved away; it stays INVISIBLE until openMenu.
		leftView = new FrameLayout(context);
		leftView.setVisibility(View.INVISIBLE);
		addView(leftView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentView = new FrameLayout(context);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 记录所在的 Activity；控件本身由模型放进页面
	 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setScaleValue(float scaleValue) {
		this.mScaleValue = scaleValue;
	}

	/**
	 * 禁止用手势向某方向滑动打开菜单（DIRECTION_LEFT / DIRECTION_RIGHT）
	 */
	public void setDirectionDisable(int direction) {
		if (!disabledSwipeDirection.contains(direction)) {
			disabledSwipeDirection.add(direction);
		}
	}

	public void clearIgnoredViewList() {
		ignoredViews.clear();
	}

	public int getSideMenuDirection() {
		return sideMenuDirection;
	}

	public void setSideMenuDirection(int sideMenuDirection) {
		this.sideMenuDirection = sideMenuDirection;
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	private int getMenuWidth() {
		// Out-of-range percentages fall back to 0.7. For example, width 1080 at 0.7 gives 756 px.
		// Before layout getWidth() is 0, so the menu width is also 0.
		float p = percentage;
		if (p <= 0 || p > 1) {
			p = 0.7f;
		}
		return (int) (getWidth() * p);
	}

	/**
	 * 打开菜单。direction 为滑动方向（DIRECTION_LEFT / DIRECTION_RIGHT），不用来选择菜单的一侧：
	 * 菜单显示在加载页面时设定的一侧（sideMenuDirection）。
	 */
	public void openMenu(int direction) {
		isOpened = true;
		int menuWidth = getMenuWidth();
		boolean left = sideMenuDirection == SIDE_LEFT;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(menuWidth,
				LayoutParams.MATCH_PARENT, left ? Gravity.LEFT : Gravity.RIGHT);
		// The menu frame's size and gravity are set again on every open, so a sideMenuDirection
		// changed between opens takes effect on the next one.
		leftView.setLayoutParams(lp);
		leftView.setVisibility(View.VISIBLE);

		// Worked case for a left menu: width 1000 gives menuWidth 700. Scale 0.8 about pivot x 0
		// makes the content span 0–800, and translating it by 700 moves it to 700–1500, so its
		// left edge meets the menu's right edge.
		float scale = isScale ? mScaleValue : 1f;
		// 缩放以靠近菜单的对边为支点，主页面移开 menuWidth 后正好露出菜单
		contentView.setPivotX(left ? 0 : getWidth());
		contentView.setPivotY(getHeight() / 2f);
		// Cancelling first lets this animation start from whatever translation and scale a running
		// open or close has reached.
		contentView.animate().cancel();
		contentView.animate().translationX(left ? menuWidth : -menuWidth)
				.scaleX(scale).scaleY(scale).setDuration(ANIMATION_DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (menuListener != null) {
							menuListener.openMenu();
						}
					}
				}).start();
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		isOpened = false;
		contentView.animate().cancel();
		contentView.animate().translationX(0).scaleX(1f).scaleY(1f)
				.setDuration(ANIMATION_DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// isOpened is checked again because openMenu may have run while this close
						// was animating; the menu is hidden only if the state is still closed.
						if (!isOpened) {
							leftView.setVisibility(View.INVISIBLE);
						}
						if (menuListener != null) {
							menuListener.closeMenu();
						}
					}
				}).start();
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		// Compares raw screen coordinates with global visible rects, so views nested at any depth
		// can be hit-tested without converting coordinates.
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			v.getGlobalVisibleRect(rect);
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	private boolean isInContent(MotionEvent ev) {
		Rect rect = new Rect();
		contentView.getGlobalVisibleRect(rect);
		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastActionDownX = ev.getX();
			lastActionDownY = ev.getY();
			// A new gesture counts as already handled, which skips all its MOVE swipe checks, when
			// scrolling is disabled or when it starts on an ignored view.
			swipeHandled = !enableScroll || isInIgnoredView(ev);
			// 菜单打开时点主页面收起菜单
			if (isOpened && isInContent(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (swipeHandled) {
				break;
			}
			float dx = ev.getX() - lastActionDownX;
			float dy = ev.getY() - lastActionDownY;
			// A move becomes a horizontal swipe only once |dx| passes the slop and is greater than
			// |dy|. For example, with slop 16, dx -40 and dy 10 is a left swipe, while dx -40 and
			// dy 50 is not a swipe.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				// Returning true takes the rest of the gesture away from the children; false lets
				// them keep receiving it.
				return handleSwipe(dx);
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 横向滑动：关着时按方向打开菜单，开着时向菜单一侧滑动收起菜单
	 */
	private boolean handleSwipe(float dx) {
		// dx < 0 means DIRECTION_LEFT, which maps to SIDE_RIGHT. For example, with a left menu
		// open, a left swipe gives SIDE_RIGHT, which differs from sideMenuDirection, so the menu
		// closes. Disabled directions only block opening, never closing.
		int direction = dx < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
		// 向右滑对应左侧菜单，向左滑对应右侧菜单
		int side = direction == DIRECTION_RIGHT ? SIDE_LEFT : SIDE_RIGHT;
		if (!isOpened) {
			if (side == sideMenuDirection && !disabledSwipeDirection.contains(direction)) {
				swipeHandled = true;
				openMenu(direction);
				return true;
			}
		} else if (side != sideMenuDirection) {
			swipeHandled = true;
			closeMenu();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN is what makes the later MOVE and UP events of the gesture
			// arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!swipeHandled) {
				float dx = ev.getX() - lastActionDownX;
				float dy = ev.getY() - lastActionDownY;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					handleSwipe(dx);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A release inside the content, without a swipe in that gesture, closes an open menu.
			// This covers the tap that onInterceptTouchEvent took at ACTION_DOWN.
			if (!swipeHandled && isOpened && isInContent(ev)) {
				closeMenu();
			}
			swipeHandled = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 菜单打开、关闭的回调
	 */
	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}
}
