/*
 * Turns a horizontal scroll view into a slide menu. onInterceptTouchEvent claims a gesture once
 * its summed horizontal movement exceeds its vertical movement. dispatchTouchEvent records the
 * horizontal offset from the touch-down while vertical drift stays within 25 px, and on release
 * picks a snap target. scrollToX animates to that target with a Scroller that computeScroll steps
 * through with scrollTo. On reaching the target, computeScroll notifies the menu listener once and
 * posts modelId plus "onScrollYEnd" to EventManager.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal scroll view used as a slide menu: on release it snaps open to menuWidth dip or closed to 0
 * and reports open or close through OnMenuListener.
 */
public class HorizontalScrollViewExtend extends HorizontalScrollView {
	/**
	 * Scroll position when the current animation began. The Scroller runs from 0, so this value is
	 * added back to get absolute positions.
	 */
	private int startX=0;
	private int targetX=0;
	/**
	 * Set once the listener and EventManager have been notified for the current animation, so
	 * later frames at the target do not notify again.
	 */
	private boolean currentFired=false;

	private float f = 0f;
	private OnMenuListener menuListener;

	/**
	 * Width in dip, converted to pixels with Tools.dip2px wherever it sets a scroll target.
	 */
	public float menuWidth = 0;

	protected String modelId = "";

	// 手指X轴滑动距离
	private float xOffset = 0;

	protected BaseActivity context =null;

	public HorizontalScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	/*
	 * 是否在禁止滑动的区域内 inIgnoredView为true时,滑动无效
	 */
	private boolean isInIgnoredView = false;
	/**
	 * Only this constructor sets context and modelId, which dip2px and the end-of-scroll callback
	 * use. It throws ClassCastException unless context is a BaseActivity.
	 */
	public HorizontalScrollViewExtend(Context context, String modelId) {
		super(context);
		this.context =(BaseActivity)context;
		this.modelId = modelId;
		this.setHorizontalScrollBarEnabled(false);
		gestureDetector = new GestureDetector(new GestureListener());
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * 缩放的方向
	 */
	private int scaleDirection = DIRECTION_LEFT;

	private float lastRawX;
	// 记录手指第一次点击屏幕的位置
	private float lastActionDownX, lastActionDownY;

	// 手势的状态
	private int pressedState = PRESSED_DOWN;
	// 手指按下
	private static final int PRESSED_DOWN = 3;
	// 手指横向移动
	private static final int PRESSED_MOVE_HORIZANTAL = 2;
	// 手指纵向移动
	private static final int PRESSED_MOVE_VERTICAL = 5;
	// 手指离开屏幕
	private static final int PRESSED_DONE = 4;
	// 往左侧滑
	public static final int DIRECTION_LEFT = 0;
	// 往右侧滑
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * 禁止滑动的方向
	 */
	private List<Integer> disabledSwipeDirection = new ArrayList<Integer>();

	/**
	 * 横向最小缩放比例
	 */
	private float mScaleValue = 0.8f;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDistance = xDistance = 0f;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();
				final float curY = ev.getY();
				// Distances add up absolute steps: moves of (5,2) then (3,4) sum to 8 and 6, so
				// the view intercepts and its children receive ACTION_CANCEL.
				xDistance += Math.abs(curX - lastX);
				yDistance += Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;
				if(xDistance>yDistance) return true;
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private float lastX, lastY;
	private float xDistance, yDistance;

	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consume = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 记录手指第一次点击屏幕的位置
				lastActionDownX = ev.getX();
				lastActionDownY = ev.getY();
				pressedState = PRESSED_DOWN;
				break;
			case MotionEvent.ACTION_UP:
				pressedState = PRESSED_DONE;
				// With a menuWidth of 0 there is no menu, so releasing the finger does not snap.
				if(menuWidth==0)break;
				if (xOffset < 0) {
					// Because the threshold is menuWidth*0, any leftward drag opens the menu.
					if (-xOffset > menuWidth*0) {
						this
								.scrollToX(
										Tools
												.dip2px(
														context,menuWidth),500);
						}
					else {
						this
								.scrollToX(
										Tools
												.dip2px(
														context,
														0), 500);
					}
				}
				if (xOffset > 0) {
					// A rightward drag of more than a quarter of menuWidth closes the menu; a shorter one
					// springs back open.
					if (xOffset > menuWidth / 4) {
						this.scrollToX(  
								0, 500);
					} else {
						this.scrollToX(
										Tools
												.dip2px(
														context,
														menuWidth), 500);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				
				// Vertical drift is measured from the touch-down. Beyond 25 px the move returns
				// false without reaching super, so neither this view nor its children see it, and
				// xOffset keeps its last in-band value.
				int yOffset = (int) (ev.getY() - lastActionDownY);
				if (yOffset <= 25 && yOffset >= -25) {
					if (pressedState == PRESSED_DOWN
							|| pressedState == PRESSED_MOVE_HORIZANTAL) {
						this.xOffset = (int) (ev.getX() - lastActionDownX);
					}
				} else {
					return consume;
				}
				break;
		}
		this.lastRawX = ev.getRawX();
		consume = super.dispatchTouchEvent(ev);
		return consume;
	}
	  private Scroller mScroller;  
	public void scrollToX(int lx,int during) {
		// Replacing the Scroller stops any running animation. When the check below skips starting
		// a new one, the view stays where it is.
		mScroller = new Scroller(getContext());
		startX=this.getScrollX();
		// The scroll is skipped when already at the target, unless menuWidth is 0.
		if(menuWidth==0|| startX!= lx){
		targetX=lx;
		currentFired=false;
		 // Starting at 0 makes the Scroller's x a delta: scrollX 120 with target 300 gives dx 180,
		 // and computeScroll then scrolls from 120 through 300.
		 mScroller.startScroll(0, 0, lx-startX, 0, during); 
		invalidate();
		}
	}
	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	public OnMenuListener getMenuListener() {
		return menuListener;
	}
	/**
	 * Receives open and close notifications from computeScroll when a snap animation reaches its
	 * target.
	 */
	public interface OnMenuListener {
		void openMenu();
		void closeMenu();
	}
	private void Log(String string) {
	}
	 @Override  
	    public void computeScroll() {  
	       
	        if (mScroller != null &&  
                mScroller.computeScrollOffset()) { 
	            scrollTo(mScroller.getCurrX()+startX, 0);  
	            	// Fires only when the scroll position lands exactly on the target. A target at
	            	// or past the menu width in pixels counts as open. A Scroller final delta of
	            	// zero or less, meaning a move left or no move, counts as closed.
	            	if(targetX==mScroller.getCurrX()+startX && !currentFired){
	            		 // 如果移动完成，就调用接口
	            		 //前面已经移动，并且触发了菜单的切换效果。如果后面在跳转位置，就不在触发事件。
	            if (targetX >= Tools.dip2px(context, menuWidth) && menuListener != null) {
	                menuListener.openMenu();
	            }
	            if (mScroller.getFinalX() <=0 && menuListener != null) {
	                menuListener.closeMenu();
	            }
	            currentFired=true;
	            // The callback name is modelId with "onScrollYEnd" appended, sent with an empty
	            // payload.
	            EventManager.callBack(context, modelId+"onScrollYEnd", "");
	            	}
	        }
	      postInvalidate(); 
	      
	        super.computeScroll();  
	    }  

	private GestureDetector gestureDetector;

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		                       float velocityY) {
			Log.i("test", "onFling  -----------------------");
			Log.i("2222", velocityX + "");
			Log.i("2222", velocityY + "");

			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

}
