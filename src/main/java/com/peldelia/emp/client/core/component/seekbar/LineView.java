/*
 * Draws a horizontal bar as two rectangles starting at the left edge: a full-length one in the off
 * paint, gray by default, and over it one reaching currentX in the on paint, red by default. The
 * covered part therefore shows how far the thumb has moved. Its measured size is always lineWidth
 * by lineHeight, whatever the parent offers. Setters do not redraw, so callers invalidate after
 * changing currentX.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class LineView extends View {
	private Paint paint;//横线画笔
	private Paint paintOn;//横线on画笔
	private int lineWidth;//横线宽度
	private int lineHieght;//横线高度
	private Rect line;//横线矩形区域
	private Rect lineOn;//横线on矩形区域
	private int currentX;//当前点
	
	public LineView(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.GRAY);
		
		paintOn = new Paint();
		paintOn.setAntiAlias(true);
		paintOn.setDither(true);
		paintOn.setColor(Color.RED);		
		
		// Default size in pixels is 400 by 5. NativeSeekBar replaces both through its own setters
		// when it is constructed.
		lineWidth = 400;
		lineHieght = 5;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangles are rebuilt on each draw so that width, height and currentX changes take
		// effect. A currentX of 0 draws no on part.
		line = new Rect(0, 0, lineWidth, lineHieght);
		lineOn = new Rect(0, 0, currentX, lineHieght);
		canvas.drawRect(line, paint);
		canvas.drawRect(lineOn, paintOn);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(lineWidth, lineHieght);
	}

	public Paint getPaint() {
		return paint;
	}
	
	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	
	public int getLineWidth() {
		return lineWidth;
	}
	
	public void setLineWidth(int width) {
		this.lineWidth = width;
	}
	
	public int getLineHeight() {
		return lineHieght;
	}
	
	public void setLineHeight(int height) {
		this.lineHieght = height;
	}
	
	public Rect getLine() {
		return line;
	}
	
	public void setLine(Rect line) {
		this.line = line;
	}
	
	public int getCurrentX() {
		return currentX;
	}

	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}

	public Rect getLineOn() {
		return lineOn;
	}

	public void setLineOn(Rect lineOn) {
		this.lineOn = lineOn;
	}

	public Paint getPaintOn() {
		return paintOn;
	}

	public void setPaintOn(Paint paintOn) {
		this.paintOn = paintOn;
	}
}
