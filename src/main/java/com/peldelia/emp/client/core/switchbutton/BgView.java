/*
 * Draws the track of a switch: a light grey bar of bgWidth by bgHeight pixels, rounded into a pill
 * shape by default, 60 by 30 unless changed.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class BgView extends View {
	private RectF bgRect;
	private boolean isRounded = true;
	private Paint curPaint;
	private float bgWidth;
	private float bgHeight;

	public BgView(Context context) {
		super(context);
		curPaint = new Paint();
		curPaint.setColor(Color.parseColor("#DADADA"));
		curPaint.setAntiAlias(true);
		curPaint.setDither(true);
		bgWidth = 60;
		bgHeight = 30;
	}
	
	public float getBgHeight() {
		return bgHeight;
	}

	/**
	 * None of these setters calls invalidate or requestLayout, so a new size shows only at the
	 * next measure and draw.
	 */
	public void setBgHeight(float bgHeight) {
		this.bgHeight = bgHeight;
	}

	public float getBgWidth() {
		return bgWidth;
	}

	public void setBgWidth(float bgWidth) {
		this.bgWidth = bgWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle is rebuilt from bgWidth and bgHeight on every draw, so a value passed to
		// setBgRect is replaced at the next draw.
		bgRect = new RectF(0, 0, bgWidth, bgHeight);
		if (isRounded) {
			// The corner radius is half the height, so the ends are semicircles; the default
			// 30-pixel height gives a radius of 15.
			canvas.drawRoundRect(bgRect, bgHeight / 2, bgHeight / 2, curPaint);
		} else {
			canvas.drawRect(bgRect, curPaint);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are ignored, and the view always reports its own size
		// truncated to whole pixels, so 60.5 becomes 60.
		this.setMeasuredDimension((int) bgWidth, (int)bgHeight);
	}

	public RectF getBgRect() {
		return bgRect;
	}

	public void setBgRect(RectF bgRect) {
		this.bgRect = bgRect;
	}

	public boolean isRounded() {
		return isRounded;
	}

	public void setRounded(boolean isRounded) {
		this.isRounded = isRounded;
	}

	public Paint getCurPaint() {
		return curPaint;
	}

	public void setCurPaint(Paint curPaint) {
		this.curPaint = curPaint;
	}

}
