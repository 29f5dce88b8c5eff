/*
 * Lays out a LineView and a ThumbView over the same span, with the line inset by the thumb radius
 * on each side, and turns touches on the thumb into a value between min and max. onMeasure derives
 * unit, the value per pixel of line, as (max - min) divided by the line width. It then re-applies
 * the stored progress, which places the thumb and the covered part of the line. Dragging moves the
 * drawing and the hint but leaves progress unchanged. Releasing snaps to the nearest value of min
 * plus a multiple of stepLength, stores it, and calls the change listener with old and new values
 * cast to int.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SeekBarView extends ViewGroup {
	/**
	 * Only one listener is kept. It receives values cast to int, so fractional progress is
	 * truncated.
	 */
	private onProgressChangeListener progressChangeListener;
	private LineView lineView;//横线
	private ThumbView thumbView;//滑块
	private float progress = 0;//当前进度值
	private float x;//当前x轴坐标
	/**
	 * Set only in onMeasure, and 0 until the first measure.
	 */
	private float unit;//单位长度
	/**
	 * Line width plus thumb diameter, also set in onMeasure. The touch handler treats an x between
	 * the radius and width minus the radius as on the line.
	 */
	private int width;//控件总宽度
	private int height;//控件总高度
	private float min = 0;//Seek Bar最小值
	private float max = 100;//Seek Bar最大值
	private Context context;
	private float stepLength;
	
	public SeekBarView(Context context) {
		super(context);
		this.context = context;
		lineView = new LineView(context);
		thumbView = new ThumbView(context);
		addView(lineView);
		addView(thumbView);
		stepLength = 1;//默认较小刻度单位为1
		thumbView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Holds the value before this touch; a drag never changes it.
				float oldProgress = progress;
				switch(event.getAction()){
					case MotionEvent.ACTION_UP:
						// Releases inside the track snap to a step; releases outside set and report
						// min or max.
						if((event.getX() >= thumbView.getRadius())
								&& (event.getX() <= width - thumbView.getRadius())){
							// Track-relative x times unit, added to min.
							progress = min + unit * (event.getX() - thumbView.getRadius());
							//按步长取最接近的刻度值
							float topBound = min;
							// Walks up from min in steps of stepLength to the first value at or above
							// progress; a stepLength of 0 or less never ends.
							while(topBound < progress){
								topBound += stepLength;
							}
							// Example: with min 0, step 5 and progress 12.3, topBound walks 0, 5,
							// 10, 15. That makes lowBound 10 and middle 12.5, so 12.3 snaps down
							// to 10.
							float lowBound = topBound - stepLength;
							float middle = (topBound+lowBound)/2;//进度区间中间值
							if(progress >= middle){
								setProgress(topBound);
								// The hint text truncates the snapped value to an int, so with a
								// step of 0.5 a value of 2.5 shows as 2.
								thumbView.setHintText(""+(int)topBound);
							}else{
								setProgress(lowBound);
								thumbView.setHintText(""+(int)lowBound);
							}
							if (progressChangeListener!=null) {
								// progress here is the snapped and clamped value stored by
								// setProgress, not the raw touch value.
								progressChangeListener.onUpdateProgress((int)oldProgress,(int)progress);
							}
							break;
						}else{
							if (event.getX() < thumbView.getRadius()) {
								setProgress(min);
								if (progressChangeListener!=null) {
									progressChangeListener.onUpdateProgress((int)oldProgress,(int)min);
								}
							}else {
								setProgress(max);
								if (progressChangeListener!=null) {
									progressChangeListener.onUpdateProgress((int)oldProgress,(int)max);
								}
							}
							break;
						}
					// Drag moves update only the hint and the drawn position, from a local
					// progress; the field is committed on release.
					default:
						// During a drag, the thumb and line follow the raw touch x, not the
						// snapped value.
						if(event.getX() <= width - thumbView.getRadius()){//减滑块半径，防止右滑到头后再右滑时滑块消失
							float progress = min + unit * (event.getX() - thumbView.getRadius());
							//按步长取最接近的刻度值
							float topBound = min;
							while(topBound < progress){
								topBound += stepLength;
							}
							float lowBound = topBound - stepLength;
							float middle = (topBound+lowBound)/2;//进度区间中间值
							if(progress >= middle){
								thumbView.setHintText(""+(int)topBound);
							}else{
								thumbView.setHintText(""+(int)lowBound);
							}
							thumbView.setCurrentX((int) event.getX()); 
							thumbView.invalidate();
							lineView.setCurrentX((int) event.getX());
							lineView.invalidate();
						}
						break;
				}
				// Returning true consumes every event, so the thumb keeps receiving the rest of
				// the gesture.
				return true;
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = 0;
		int heightSize = 0;
		for(int i = 0;i < getChildCount(); i++){
			final View v = getChildAt(i);
			// Each child is measured with the parent's specs. LineView ignores them and reports
			// its own size.
			v.measure(widthMeasureSpec, heightMeasureSpec);
			if(v.getMeasuredWidth() > widthSize){
				widthSize = v.getMeasuredWidth();
			}
			if(v.getMeasuredHeight() > heightSize){
				heightSize = v.getMeasuredHeight();
			}
		}
		// The width is the widest child plus the thumb diameter, leaving room for the thumb at
		// both ends of the line.
		setMeasuredDimension(thumbView.getRadius()*2 + widthSize, heightSize);
		width = thumbView.getRadius()*2 + widthSize;
		height = heightSize;
		// Example: min 0, max 100 and a 400 px line give 0.25 per pixel.
		unit = (max-min)/widthSize;//计算每个像素所代表单位
		// Re-applied so that a progress set before measuring, when unit was still 0, is placed
		// correctly now.
		setProgress(progress);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int lh = lineView.getLineHeight();
		int th = thumbView.getRadius() * 2;
		if(lh > th){
			thumbView.layout(0, (lh-th)/2, 
					lineView.getLineWidth() + thumbView.getRadius()*2, (lh-th)/2 + th);
			lineView.layout(thumbView.getRadius(), 0,
					lineView.getLineWidth() + thumbView.getRadius(), lineView.getLineHeight());
		}else {
			thumbView.layout(0, 0, 
					lineView.getLineWidth() + thumbView.getRadius()*2, th);
			lineView.layout(thumbView.getRadius(), (th-lh)/2,
					lineView.getLineWidth() + thumbView.getRadius(), (th-lh)/2 + lineView.getLineHeight());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public float getStepLength() {
		return stepLength;
	}

	public void setStepLength(float stepLength) {
		this.stepLength = stepLength;
	}
	/**
	 * 滑动条最小值
	 * @return
	 */
	public float getMin() {
		return min;
	}
	/**
	 * 滑动条最小值
	 * @param min
	 */
	public void setMin(float min) {
		// Neither unit nor the thumb position changes here. The next measure recomputes unit, and
		// setProgress clamps against the new bound.
		this.min = min;
	}
	/**
	 * 滑动条最大值
	 * @return
	 */
	public float getMax() {
		return max;
	}
	/**
	 * 滑动条最大值
	 * @param max
	 */
	public void setMax(float max) {
		this.max = max;
	}
	/**
	 * 滑动条划过颜色
	 * @param color
	 */
	public void setOnColor(String color){
		// Color.parseColor throws IllegalArgumentException for text it cannot parse. The new
		// colour shows on the next draw.
		lineView.getPaintOn().setColor(Color.parseColor(color));
	}
	/**
	 * 滑动条未划过颜色
	 * @param color
	 */
	public void setOffColor(String color){
		lineView.getPaint().setColor(Color.parseColor(color));
	}
	
	/**
	 * 滑块颜色
	 * @param color
	 */
	public void setThumbColor(String color){
		thumbView.getPaint().setColor(Color.parseColor(color));
	}
	
	/**
	 * 滑块边框颜色
	 * @param color
	 */
	public void setThumbBorderColor(String color){
		thumbView.getBorderPaint().setColor(Color.parseColor(color));
	}
	/**
	 * 滑块半径
	 * @param r
	 */
	public void setThumbRadius(String r){
		// The text must be a whole number. The new radius is used at the next measure and layout.
		thumbView.setRadius(Integer.parseInt(r));
	}
	
	/**
	 * 横线高度
	 * @param height
	 */
	public void setLineHeight(String height){
		lineView.setLineHeight(Integer.parseInt(height));
	}
	/**
	 * 当前滑块进度值
	 * @param p
	 */
	public void setProgress(float p){
		// Clamped to [min, max]; the x offset is measured from min, like the touch handler.
		progress = p;
		if(progress < min){
			progress = min;
		}
		if(progress > max){
			progress = max;
		}
		// Before the first measure unit is 0, so this offset is not finite; onMeasure calls this
		// method again once unit is set. Example: min 0, unit 0.25 and progress 50 put the thumb
		// 200 px along the line, drawn at 200 plus the radius.
		float offset = (progress - min) / unit;
		float currentX = offset + thumbView.getRadius();
		thumbView.setCurrentX((int) currentX); 
		thumbView.invalidate();
		// The hint truncates, so 49.9 shows as 49.
		thumbView.setHintText(""+(int)progress);
		lineView.setCurrentX((int) currentX);
		lineView.invalidate();
	}

	public onProgressChangeListener getProgressChangeListener() {
		return progressChangeListener;
	}

	public void setProgressChangeListener(
			onProgressChangeListener progressChangeListener) {
		this.progressChangeListener = progressChangeListener;
	}

	public interface onProgressChangeListener{
		public void onUpdateProgress(int oldProgress, int progress);
	}

	public LineView getLineView() {
		return lineView;
	}

	public void setLineView(LineView lineView) {
		this.lineView = lineView;
	}

	public ThumbView getThumbView() {
		return thumbView;
	}

	public void setThumbView(ThumbView thumbView) {
		this.thumbView = thumbView;
	}
	/**
	 * 是否显示当前滑块值
	 * @param isHint
	 */
	public void setHint(boolean isHint){
		thumbView.setHint(isHint);
	}
	/**
	 * 当前滑块值是否显示
	 * @return
	 */
	public boolean isHint(){
		return thumbView.isHint();
	}
	
	/**
	 * 滑块值字体大小
	 * @param size
	 */
	public void setHintSize(float size){
		
		// The size is in pixels; NativeSeekBar converts from dip before calling.
		thumbView.getHintPaint().setTextSize(size);
	}
	
	public void setHintColor(String color){
		thumbView.getHintPaint().setColor(Color.parseColor(color));
	}
}
