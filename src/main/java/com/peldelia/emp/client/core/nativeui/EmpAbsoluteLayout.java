/*
 * An absolute layout that animates its own position, draws an optional rounded border, and
 * registers itself for named click events. moveTo, moveToX and moveToY start a Scroller over the
 * current margins and set moveMode. The framework's computeScroll then copies the scroller's
 * position into the margins frame by frame until the animation ends. On each touch-down,
 * dispatchTouchEvent adds modelId to the EventManager.eventMaps entry of every event given to
 * addEvents, before the children see the event. onDraw reads the border settings from the model
 * passed to the constructor.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Map;

/**
 * 绝对定位的Layout，如果其中有需要onClick事件的组件，放在此Layout中即可
 * 
 */
public class EmpAbsoluteLayout extends AbsoluteLayout implements IMoveable {

	/**
	 * A new Scroller is made by each move call, so starting a move replaces any move in progress.
	 */
	private Scroller mScroller;
	/** 1为xy轴的移动，2为x轴，3为y轴 */
	private int moveMode = 0;
	/**
	 * 组件的id；
	 */
	private  String modelId;
	/**
	 * Event names this layout registers under on touch-down. While it is null, nothing is
	 * registered.
	 */
	private ArrayList<String> eventList = null;
	
	/**
	 * /ui定义对象
	 */
	private BaseWidgetModel model = null;
	/**
	 * 上下文环境
	 */
	private Context context = null;
	/**
	 * model must not be null, because onDraw reads it on every draw.
	 */
	public EmpAbsoluteLayout(Context context,BaseWidgetModel model) {
		super(context);
		this.model = model;
		this.context = context;
	}

	/**
	 * 给Layout设置一个id
	 * 
	 * @param modelId
	 */
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see IMoveable#moveTo(int, int, int)
	 */
	@Override
	public void moveTo(int x, int y, int during) {
		// Animates both margins from their current values to (x, y) over during milliseconds.
		// invalidate leads to a draw, which calls computeScroll. The layout params must be
		// MarginLayoutParams, or the casts throw ClassCastException.
		mScroller = new Scroller(getContext());
		mScroller.startScroll(((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin,
				((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin, x - ((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin, y
						- ((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin, during);
		moveMode = 1;
		invalidate();
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see IMoveable#moveToX(int, int)
	 */
	@Override
	public void moveToX(int x, int during) {
		// Mode 2 makes computeScroll write only leftMargin, so the vertical delta has no effect.
		// Example: with leftMargin 20, moveToX(120, 300) scrolls x by 100 and ends at 120.
		mScroller = new Scroller(getContext());
		mScroller.startScroll(((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin,
			((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin, x - ((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin,
			((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin, during);
		moveMode = 2;
		invalidate();
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see IMoveable#moveToY(int, int)
	 */
	@Override
	public void moveToY(int y, int during) {
		// Mode 3 makes computeScroll write only topMargin, so the horizontal delta has no effect.
		moveMode = 3;
		mScroller = new Scroller(getContext());
		mScroller.startScroll(((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin,
				((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin, ((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin, y
						- ((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin, during);
		invalidate();
	}

	/**
	 * 实际的属性
	 */
	private ViewGroup.LayoutParams _layoutParams;

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Keeps the last params object passed in, including the one computeScroll reapplies on
		// every frame.
		_layoutParams = params;
		super.setLayoutParams(params);
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame copies the scroller's current position into the
		// margins chosen by moveMode. Reapplying the params triggers a relayout, and
		// postInvalidate asks for the next frame. Once the animation is over, moveMode returns to
		// 0.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)getLayoutParams();

			if(moveMode == 3 || moveMode == 1) {
				layoutParams.topMargin = mScroller.getCurrY();
			}
			if(moveMode == 2 ||moveMode == 1) {
				layoutParams.leftMargin = mScroller.getCurrX();
			}
			setLayoutParams(layoutParams);
			postInvalidate();
		} else {
			moveMode = 0;
		}
		super.computeScroll();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AbsoluteLayout#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Children receive this event only through super.dispatchTouchEvent below. A layout
			// whose id is "1" therefore resets the maps before any layout inside it registers.
			if(modelId != null && modelId.equals("1")) {
				EventManager.resetEventMaps();
			}
			Map<String, ArrayList<String>> eventMaps = EventManager.eventMaps;
			if(eventList == null) {
				return super.dispatchTouchEvent(ev);
			}
			// Creates a missing list on demand and skips an id that is already present, so
			// repeated touches add no duplicates.
			for(String event : eventList) {
				ArrayList<String> eventModels = eventMaps.get(event);
				if(eventModels == null) {
					eventModels = new ArrayList<String>();
					eventMaps.put(event, eventModels);
				}
				
				if(!eventModels.contains(modelId))
					eventModels.add(modelId);
			}
			
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 添加需要点击的事件ID。
	 * @param events
	 */
	public void addEvents(ArrayList<String> events) {
		// Keeps the caller's list itself, so later changes to that list affect what is registered.
		this.eventList = events;
	}
	
	

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero border width skips both the border and the clipping.
		if(model.getBorderWidth() != 0) {
			GradientDrawable mDrawable = new GradientDrawable();

			String backgroundColor = model.getBackgroundColor();
			if (!Tools.isStrEmpty(backgroundColor)) {
				mDrawable.setColor(Color.parseColor(backgroundColor));
			} else {
				mDrawable.setColor(0x00000000);
			}
			mDrawable.setShape(GradientDrawable.RECTANGLE);
			mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
			// The bounds extend one pixel past each edge of the view.
			Rect mRect = new Rect(-1, -1, getWidth() + 1, getHeight() + 1);
			mDrawable.setBounds(mRect);
			canvas.save();

			mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			// 矩形圆角角度
			float r = model.getCornerRadius();
			setCornerRadii(mDrawable, r, r, r, r);
			mDrawable.setStroke(model.getBorderWidth(), model.getBorderColor());
			mDrawable.draw(canvas);
			if (r > 0) {
				Path path = new Path();
				int borderw = model.getBorderWidth();
				canvas.save();
				// 边框内侧的圆角矩形
				path.moveTo(0, 0);

				// The inner radius is r minus half the border, using integer division. A border of
				// 5 with r of 10 gives 10 - 2 = 8. The clip then limits any later drawing on this
				// canvas, children included, to the area inside the border.
				path.addRoundRect(new RectF(borderw, borderw, getWidth()
						- borderw, getHeight() - borderw), r - borderw / 2, r
						- borderw / 2, Path.Direction.CCW);
				path.close();
				// 剪切区域
				canvas.clipPath(path);
			} else {
				// Without rounded corners, later drawing is clipped to the rectangle inset by the
				// border width.
				canvas.clipRect(model.getBorderWidth(),
						model.getBorderWidth(), getWidth()
								- model.getBorderWidth(),
						getHeight() - model.getBorderWidth());

			}
		}

	}
	
	/**
	 * GradientDrawable takes eight values, an x,y radius pair for each corner, in top-left,
	 * top-right, bottom-right, bottom-left order.
	 */
	static void setCornerRadii(GradientDrawable drawable, float r0, float r1,
			float r2, float r3) {
		drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
	}
	
}
