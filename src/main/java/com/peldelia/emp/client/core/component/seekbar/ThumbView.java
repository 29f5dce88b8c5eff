package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the thumb: a filled circle with a border, centred at currentX, and, when hint is on,
 * the current value inside it.
 */
public class ThumbView extends View {
	private Paint paint;//滑块画笔
	private Paint borderPaint;//滑块边框画笔
	private Paint hintPaint;//滑块值画笔
	private int radius;//滑块半径
	private int currentX;//当前点（圆心x）
	private String hintText = "";//滑块值
	private boolean hint = false;//是否显示滑块值

	public ThumbView(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.WHITE);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.GRAY);

		hintPaint = new Paint();
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(Color.BLACK);
		// The text size is in raw pixels and is not scaled for screen density.
		hintPaint.setTextSize(20);
		hintPaint.setTextAlign(Paint.Align.CENTER);

		// Default radius in pixels; SeekBarView's setThumbRadius replaces it.
		radius = 20;
		// Starting at radius puts the circle's left edge at x = 0.
		currentX = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float border = borderPaint.getStrokeWidth();
		// The circle sits at the top of the view; SeekBarView lays the view out 2 * radius high.
		canvas.drawCircle(currentX, radius, radius - border / 2, paint);
		// The border is drawn after the fill so it sits on top.
		canvas.drawCircle(currentX, radius, radius - border / 2, borderPaint);
		// A null hintText draws nothing, even with hint on.
		if (hint && hintText != null) {
			Paint.FontMetrics fm = hintPaint.getFontMetrics();
			// Baseline chosen so the text is centred vertically on the circle.
			float baseline = radius - (fm.ascent + fm.descent) / 2;
			canvas.drawText(hintText, currentX, baseline, hintPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Like LineView, reports a fixed size: the circle's diameter.
		setMeasuredDimension(radius * 2, radius * 2);
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		// This does not request a new layout or move currentX; the caller must do both.
		this.radius = radius;
	}

	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
	}

	public Paint getPaint() {
		return paint;
	}

	public Paint getBorderPaint() {
		return borderPaint;
	}

	public Paint getHintPaint() {
		return hintPaint;
	}

	public void setHint(boolean hint) {
		this.hint = hint;
	}

	public boolean isHint() {
		return hint;
	}
}
