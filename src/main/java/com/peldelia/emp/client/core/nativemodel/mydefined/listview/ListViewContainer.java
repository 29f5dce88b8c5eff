/*
 * A LinearLayout that hosts a header container (always child 0) above a list body, hands every
 * touch to that list, and animates the header back into place after a refresh. doMovement scrolls
 * the whole container by a drag amount and marks the status as dragging. finishRefresh starts a
 * Scroller on the header's top margin, and computeScroll applies that margin on each frame.
 * snapshot and snapshotoff swap the live list for a bitmap copy drawn on a separate view. The
 * public listviewBody and snapshot fields are set from outside and must be assigned before touches
 * or snapshot calls reach this view.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

public class ListViewContainer extends LinearLayout {

	private static final String TAG = "LILITH";
	private static final float MIN_MOVE_DISTANCE = 5;
	private Context mContext;
	// 滑动对象
	private Scroller scroller;
	// 刷新视图
	private View refreshView;

	private TextView timeTextView;
	/**
	 * 当前刷新状态（正常、下拉中、刷新中）
	 */
	private Status status = Status.NORMAL;
	/**
	 * 刷新视图回弹时topMargin的最小值
	 */
	private int refreshTargetTop = -50;
	private GestureDetector mGestureDetector;
	public EmpListView listviewBody = null;
	public View snapshot = null;
	/**
	 * Holds the last capture so snapshotoff() can recycle it; the reference is not cleared after
	 * recycling.
	 */
	private Bitmap bitMapGlobal;

	public ListViewContainer(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * refreshView is added first, so any content added later sits at index 1 or above, which is
	 * the index canScroll() inspects.
	 */
	private void init(){
		scroller = new Scroller(mContext);
		refreshView = new LinearLayout(mContext);
		addView(refreshView);
		mGestureDetector = new GestureDetector(new MyGestureDetector());
	}

	public void addHead(View view) {
		((LinearLayout) refreshView).addView(view);
		// The header stretches to full width and wraps the height of its content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		refreshView.setLayoutParams(lp);
	}

	private void setRefreshText(String time) {
		timeTextView.setText(time);
	}

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Treats the scroll as handled when vertical movement is at least as large as
			// horizontal: dx=3, dy=-4 gives true, and a tie also counts as vertical.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				return true;
			}
			return false;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The container does no drag handling of its own here; whatever listviewBody returns is
		// passed straight back to the framework.
		return listviewBody.onTouchEvent(event);
	}


	/**
	 * 此方法在绘制子控件前会被调用
	 */
	@Override
	public void computeScroll() {
		// computeScrollOffset() returns false once the animation started in finishRefresh() ends,
		// so the margin stops changing.
		if (scroller.computeScrollOffset()) {
			Log.i(TAG, "----->computeScroll()");
			int currentY = scroller.getCurrY();
			LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
			// 设置当前刷新控件的topMargin
			int topMargin = Math.max(currentY, refreshTargetTop);
			lp.topMargin = topMargin;
			refreshView.setLayoutParams(lp);
			// Asks for another draw, which calls computeScroll() again for the next animation
			// step.
			postInvalidate();
		}
	}


	public void doMovement(int moveY) {
		 status = Status.DRAGGING;
			LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
			float f = lp.topMargin;

			float height = moveY * 0.03F;
			int top = (int) (f + height);
			Log.e(TAG, " moveY:" + moveY);
			// scrollBy adds to the current scroll offset, so repeated calls accumulate; a moveY of
			// 20 moves the content down 20 px.
			scrollBy(0, -moveY);
			invalidate();
	}


	public void setRefreshTime(String refreshTime) {
		if (timeTextView != null) {
			timeTextView.setText("更新于:" + refreshTime);
		}
	}

	private RefreshListener refreshListener;

	/**
	 * 刷新数据的接口
	 */
	public interface RefreshListener {
		public void onRefresh(ListViewContainer listViewContainer);
	}
	/**
	 * 设置刷新数据的监听器
	 *
	 * @param listener
	 *            数据刷新的监听器
	 */
	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 当数据刷新完成后，恢复刷新控件的初始状态
	 */
	public void finishRefresh() {
			// 将刷新控件的Margin向滑动目标位置(-50)回弹
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int top = lp.topMargin;
		// The last argument of startScroll is a delta, not a target, so the end value is top +
		// (-50): from 0 the margin animates to -50, and from 30 it animates to -20.
		scroller.startScroll(0, top, 0, refreshTargetTop);
		invalidate();
		// The status resets right away while the animation is still running.
		status = Status.NORMAL;
	}

	/**
	 * 正常/下拉中/刷新中
	 */
	enum Status {
		NORMAL, DRAGGING, REFRESHING
	}

	/**
	 * 判断刷新控件之后的子View是否已滚动到顶部
	 */
	private boolean canScroll() {
		// 第0个子View是刷新控件，内容从第1个开始
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			//根据子View的类型进行滑动判断
			if (childView instanceof ListView) {
				// The list counts as being at the top only when its first visible position is 0
				// and the first row's top is within 3 px of the list's top padding.
				int top = ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				if ((Math.abs(top - pad) < 3 && ((ListView) childView)
						.getFirstVisiblePosition() == 0)) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {
				//此处是计算ScrolView'Y轴是否为0进行判断
				if (((ScrollView) childView).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	public static int getPixelByDip(Context ctx, int dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5, which becomes 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static Bitmap convertViewToBitmap(View view, int bitmapWidth, int bitmapHeight) {

		// The view must already be laid out, because a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		return bitmap;
	}

	public void snapshot() {
		// The bitmap is captured before the list is hidden, so the image shows the list as it last
		// appeared.
		bitMapGlobal = convertViewToBitmap(listviewBody, listviewBody.getWidth(), listviewBody.getHeight());
		listviewBody.setVisibility(View.INVISIBLE);
		snapshot.setBackgroundDrawable(new BitmapDrawable(bitMapGlobal));
	}

	public void snapshotoff() {
		listviewBody.setVisibility(View.VISIBLE);
		// Color.alpha(0) is 0, a fully transparent color, which drops the bitmap background.
		snapshot.setBackgroundColor(Color.alpha(0));
		if(bitMapGlobal != null){
			// The snapshot view no longer draws the bitmap at this point, so its pixel memory can
			// be freed.
			bitMapGlobal.recycle();
			System.gc();
		}
	}
}
