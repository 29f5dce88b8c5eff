/*
 * Draws the movable knob of a switch: a white shape of btnWidth by btnHeight pixels, inset by a
 * fixed padding and rounded by default. Its setters call invalidate, so each change triggers a
 * redraw.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ButtonView extends View {
	private float btnHeight;
	private float btnWidth;
	private Paint switchPaint;
	private RectF switchRect;
	/**
	 * Inset on every side, in pixels; the default 30 by 30 button draws its knob from (2,2) to
	 * (28,28).
	 */
	private int padding = 2;
	private boolean isRounded = true;

	public ButtonView(Context context) {
		super(context);
		initButtonView();
	}

	private void initButtonView() {
		switchPaint = new Paint();
		switchPaint.setColor(Color.WHITE);
		switchPaint.setAntiAlias(true);
		switchPaint.setDither(true);
		btnHeight = 30;
		btnWidth = 30;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilt on each draw, so a rectangle passed to setSwitchRect is replaced at the next
		// draw.
		switchRect = new RectF(padding, padding, btnWidth -padding, btnHeight - padding);
		if (isRounded) {
			// The radii are half the full button size, not half the inset rectangle, which gives
			// 15 and 15 on the default 26-pixel knob.
			canvas.drawRoundRect(switchRect, btnWidth / 2, btnHeight / 2, switchPaint);
		} else {
			canvas.drawRect(switchRect, switchPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size ignores the parent's specs and is the button size truncated to whole
		// pixels.
		this.setMeasuredDimension((int) btnWidth, (int) btnHeight);

	}

	public boolean isRounded() {
		return isRounded;
	}

	public void setRounded(boolean isRounded) {
		this.isRounded = isRounded;
		invalidate();
	}

	public Paint getSwitchPaint() {
		return switchPaint;
	}

	public void setSwitchPaint(Paint switchPaint) {
		this.switchPaint = switchPaint;
		invalidate();
	}

	public RectF getSwitchRect() {
		return switchRect;
	}

	public void setSwitchRect(RectF switchRect) {
		this.switchRect = switchRect;
		invalidate();
	}

	public float getBtnWidth() {
		return btnWidth;
	}

	public void setBtnWidth(float btnWidth) {
		// invalidate only redraws; requestLayout is not called, so the measured size changes only
		// at the next layout pass.
		this.btnWidth = btnWidth;
		invalidate();
	}

	public float getBtnHeight() {
		return btnHeight;
	}

	public void setBtnHeight(float btnHeight) {
		this.btnHeight = btnHeight;
		invalidate();
	}

	
	
}
