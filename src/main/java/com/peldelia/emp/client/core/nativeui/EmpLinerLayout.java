/*
 * A LinearLayout whose on-screen position is animated through its margin layout params. moveTo,
 * moveToX and moveToY start a Scroller from the current left and top margins, and computeScroll
 * writes each frame's coordinates back into those margins until the animation ends. On each
 * touch-down the view registers its modelId in the shared EventManager.eventMaps under every event
 * name given to addEvents; the view whose id is "1" clears those maps first. When the model has a
 * nonzero border width, onDraw paints the fill and border, then clips the canvas to the area
 * inside the border.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Map;

public class EmpLinerLayout extends LinearLayout implements IMoveable{
	private Scroller mScroller;
	private ViewGroup.LayoutParams _layoutParams;
	/**
	 * Axis mode read by computeScroll: 0 is idle, 1 is both axes, 2 is the left margin only and 3
	 * is the top margin only.
	 */
	private int moveMode=0;
	private String modelId;
	private ArrayList<String> eventList=null;
	private BaseWidgetModel model=null;
	private Context context=null;
	public EmpLinerLayout(Context context,BaseWidgetModel model) {
		super(context);
		this.model=model;
		this.context=context;
	}
	
	public void setModelId(String id){
		this.modelId=id;
	}
	
	/**
	 *  移动到指定坐标
	 * @param x
	 * @param y
	 * @param during
	 */
	public void moveTo(int x, int y, int during) {
		mScroller = new Scroller(getContext());
		// The parent's layout params must be MarginLayoutParams, or the cast throws. The scroll
		// starts at the current margins and moves by the distance to the target; for example,
		// leftMargin 100 with x 40 gives dx -60.
		mScroller.startScroll(((MarginLayoutParams) getLayoutParams()).leftMargin, ((MarginLayoutParams) getLayoutParams()).topMargin, x - ((MarginLayoutParams) getLayoutParams()).leftMargin, y - ((MarginLayoutParams) getLayoutParams()).topMargin, during);
		moveMode = 1;
		invalidate();
	}

	public void moveToX(int x, int during) {
		mScroller = new Scroller(getContext());
		// In mode 2, computeScroll applies only the X coordinate, so the Y delta passed here never
		// reaches the view.
		mScroller.startScroll(((MarginLayoutParams) getLayoutParams()).leftMargin, ((MarginLayoutParams) getLayoutParams()).topMargin, x - ((MarginLayoutParams) getLayoutParams()).leftMargin, (((MarginLayoutParams) getLayoutParams()).topMargin), during);
		moveMode = 2;
		invalidate();
	}

	public void moveToY(int y, int during) {
		moveMode = 3;
		mScroller = new Scroller(getContext());
		mScroller.startScroll(((MarginLayoutParams) getLayoutParams()).leftMargin, ((MarginLayoutParams) getLayoutParams()).topMargin, (((MarginLayoutParams) getLayoutParams()).leftMargin), y - ((MarginLayoutParams) getLayoutParams()).topMargin, during);
		invalidate();
	}

	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		this._layoutParams = params;
		super.setLayoutParams(params);
	}

	@Override
	public void computeScroll() {

	    if (mScroller != null &&mScroller.computeScrollOffset()) {
	    		MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
	        if (moveMode == 3 || moveMode == 1) {
	            params.topMargin = mScroller.getCurrY();
	        }

	        if (moveMode == 2 || moveMode == 1) {
	            params.leftMargin = mScroller.getCurrX();
	        }
	        // Reapplying the changed params requests a layout at the new margins, and
	        // postInvalidate schedules the next computeScroll frame.
	        setLayoutParams(params);
	        postInvalidate();
	    } else {
	        moveMode = 0;
	    }
	    super.computeScroll();
	}
	
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			// This runs before super dispatches to the children. So when the view with id "1"
			// contains the others, its reset happens before they register on the same touch-down.
			if(modelId!=null&&modelId.equals("1")){
				EventManager.resetEventMaps();
			}
			Map<String, ArrayList<String>>  eventMaps= EventManager.eventMaps;
			if(eventList==null){
				return super.dispatchTouchEvent(ev);
			}
			for(String event:eventList){
				ArrayList<String>  eventModels=eventMaps.get(event);
				if(eventModels==null){
					eventModels=new ArrayList<String>();
					eventMaps.put(event, eventModels);
				}
				if(eventModels.contains(modelId))continue;
				else{
					eventModels.add(modelId);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	public void addEvents(ArrayList<String> events){
		this.eventList=events;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(model.getBorderWidth()!=0){//绘制边框
			GradientDrawable mDrawable=new GradientDrawable();
			String backgroundColor = model.getBackgroundColor();
			// An empty color falls back to 0, a fully transparent fill. A non-empty string that
			// Color.parseColor cannot read throws IllegalArgumentException.
			if(!Tools.isStrEmpty(backgroundColor)){
				mDrawable.setColor(Color.parseColor(
						backgroundColor));
			}else{
				mDrawable.setColor(0);
			}
			mDrawable.setShape(GradientDrawable.RECTANGLE);
			mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
			Rect mRect = new Rect(0, 0, getWidth(),getHeight());
			mDrawable.setBounds(mRect);
			canvas.save();
			 mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			float r = model.getCornerRadius();
			setCornerRadii(mDrawable,r,r,r,r);
			mDrawable.setStroke(model.getBorderWidth(), model.getBorderColor());
			mDrawable.draw(canvas);
			// Once the border is drawn, the canvas is clipped to its inside so that anything drawn
			// later on this canvas stays within it. Rounded corners need a path; square corners
			// use a plain rect.
			if(r>0){
				Path path= new Path();
				// The clip is inset by the border width, and its corner radius shrinks by half
				// that width: r 10 with border 4 gives radius 8. borderw/2 is integer division, so
				// a border of 3 gives radius 9.
				int borderw = model.getBorderWidth();
				canvas.save();//把当前画布的状态进行保存，然后在进行特殊处理
				path.moveTo(0, 0);
				//画一个圆角矩形  
				path.addRoundRect(new RectF(borderw, borderw,
						getWidth()-borderw, getHeight()-borderw),r-borderw/2,r-borderw/2,Path.Direction.CCW);
				path.close();
				canvas.clipPath(path);
			}else{
				canvas.clipRect(model.getBorderWidth(), model.getBorderWidth(), getWidth()-model.getBorderWidth(), getHeight()-model.getBorderWidth());
			}
			super.invalidate();
		}
	}

	@Override 
	public void addView(View child) {
		super.addView(child);
	}
	/**
	 * GradientDrawable takes eight values, an x and a y radius per corner, in the order top-left,
	 * top-right, bottom-right, bottom-left.
	 */
	static  void setCornerRadii(GradientDrawable drawable, float topLeft, float topRight,
			float bottomRight, float bottomLeft) {
		drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft });
	}
}
