/*
 * Draws one point of a gesture-password grid as three concentric circles, and lets a caller switch
 * between three paint sets to show the point as normal, selected or error. init builds all nine
 * paints and points the three "current" references at the normal set. onDraw reads only those
 * current references, and setStyle swaps them and asks for a redraw. The integer state is stored
 * for callers but never read while drawing.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.peldelia.emp.client.uitl.Tools;

/**
 * 
 * Title: PointView.java
 * 
 * Description: 手势密码每个点对象
 * 
 * 
 */
public class PointView extends View {

	/**
	 * Only getState and setState touch this, so setting it does not change what is drawn.
	 */
	private int state = 0;

	/**
	 * setStyle switches on 0, 1 and 2, not on these values.
	 */
	public static int NORMAL_POINT = 1;
	public static int PRESSED_POINT = 2;
	public static int ERROR_POINT = 3;

	private static boolean pointFlag = false;
	/**
	 * Normal set: a blue fill, a blue inner dot and a white 2-pixel ring; the selected and error
	 * sets use the same shapes with other colours.
	 */
	private Paint bgPaint;
	private Paint innerPaint;
	private Paint strokePaint;
	private Paint selectedInnerPaint;
	private Paint selectedStrokePaint;
	private Paint selectedBgPaint;
	private Paint errorInnerPaint;
	private Paint errorStrokePaint;
	private Paint errorBgPaint;
	private Paint currentInnerPaint;
	private Paint currentStrokePaint;
	private Paint currentBgPaint;
	private Context context;

	public PointView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	private void init() {

		bgPaint = new Paint();
		bgPaint.setColor(Color.parseColor("#2E8CCA"));
		bgPaint.setAntiAlias(true);
		bgPaint.setDither(true);

		innerPaint = new Paint();
		innerPaint.setColor(Color.parseColor("#2E8CCA"));
		innerPaint.setAntiAlias(true);
		innerPaint.setDither(true);

		strokePaint = new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(2f);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);

		selectedBgPaint = new Paint();
		selectedBgPaint.setColor(Color.BLACK);
		selectedBgPaint.setAntiAlias(true);
		selectedBgPaint.setDither(true);

		selectedInnerPaint = new Paint();
		selectedInnerPaint.setColor(Color.WHITE);
		selectedInnerPaint.setAntiAlias(true);
		selectedInnerPaint.setDither(true);

		selectedStrokePaint = new Paint();
		selectedStrokePaint.setColor(Color.GREEN);
		selectedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		selectedStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		selectedStrokePaint.setStrokeWidth(2f);
		selectedStrokePaint.setStyle(Paint.Style.STROKE);
		selectedStrokePaint.setAntiAlias(true);
		selectedStrokePaint.setDither(true);

		errorBgPaint = new Paint();
		errorBgPaint.setColor(Color.RED);
		errorBgPaint.setAntiAlias(true);
		errorBgPaint.setDither(true);

		errorInnerPaint = new Paint();
		errorInnerPaint.setColor(Color.YELLOW);
		errorInnerPaint.setAntiAlias(true);
		errorInnerPaint.setDither(true);

		errorStrokePaint = new Paint();
		errorStrokePaint.setColor(Color.GRAY);
		errorStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		errorStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		errorStrokePaint.setStrokeWidth(2f);
		errorStrokePaint.setStyle(Paint.Style.STROKE);
		errorStrokePaint.setAntiAlias(true);
		errorStrokePaint.setDither(true);

		// A new point is drawn with the normal paints until setStyle picks another set.
		currentBgPaint = bgPaint;
		currentInnerPaint = innerPaint;
		currentStrokePaint = strokePaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre sits 35dp in from the top-left corner, so with the 30dp ring the view needs
		// about 65dp each way to show the whole circle.
		int left = Tools.dip2px(context, 35f);
		int top = Tools.dip2px(context, 35f);
		canvas.drawCircle(left, top, Tools.dip2px(context, 30f),
				currentStrokePaint);
		// The fill is drawn after the ring with a slightly smaller radius, so it covers the ring's
		// inner side and only its outer edge stays visible.
		canvas.drawCircle(left, top, Tools.dip2px(context, 29.9f),
				currentBgPaint);
		// The 5dp dot goes last so it lies on top of the fill.
		canvas.drawCircle(left, top, Tools.dip2px(context, 5f), currentInnerPaint);

	}

	/**
	 * 0 picks the normal paints, 1 the selected and 2 the error paints, each followed by
	 * invalidate so onDraw repaints; any other value leaves the paints and the picture unchanged.
	 */
	public void setStyle(int style) {
		switch (style) {
		case 0:
			setCurrentInnerPaint(innerPaint);
			setCurrentBgPaint(bgPaint);
			setCurrentStrokePaint(strokePaint);
			this.invalidate();
			break;
		case 1:
			setCurrentInnerPaint(selectedInnerPaint);
			setCurrentBgPaint(selectedBgPaint);
			setCurrentStrokePaint(selectedStrokePaint);
			this.invalidate();
			break;
		case 2:
			setCurrentInnerPaint(errorInnerPaint);
			setCurrentBgPaint(errorBgPaint);
			setCurrentStrokePaint(errorStrokePaint);
			this.invalidate();
			break;
		default:
			break;
		}

	}

	public Paint getInnerPaint() {
		return innerPaint;
	}

	/**
	 * Replacing a base paint does not change the current paint onDraw uses; the new paint shows
	 * only after setStyle selects that set again.
	 */
	public void setInnerPaint(Paint innerPaint) {
		this.innerPaint = innerPaint;
	}

	public Paint getBgPaint() {
		return bgPaint;
	}

	public void setBgPaint(Paint bgPaint) {
		this.bgPaint = bgPaint;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	public Paint getSelectedInnerPaint() {
		return selectedInnerPaint;
	}

	public void setSelectedInnerPaint(Paint selectedPaint) {
		this.selectedInnerPaint = selectedPaint;
	}

	public Paint getSelectedStrokePaint() {
		return selectedStrokePaint;
	}

	public void setSelectedStrokePaint(Paint selectedStrokePaint) {
		this.selectedStrokePaint = selectedStrokePaint;
	}

	public Paint getSelectedBgPaint() {
		return selectedBgPaint;
	}

	public void setSelectedBgPaint(Paint selectedBgPaint) {
		this.selectedBgPaint = selectedBgPaint;
	}

	public Paint getErrorInnerPaint() {
		return errorInnerPaint;
	}

	public void setErrorInnerPaint(Paint errorInnerPaint) {
		this.errorInnerPaint = errorInnerPaint;
	}

	public Paint getErrorStrokePaint() {
		return errorStrokePaint;
	}

	public void setErrorStrokePaint(Paint errorStrokePaint) {
		this.errorStrokePaint = errorStrokePaint;
	}

	public Paint getErrorBgPaint() {
		return errorBgPaint;
	}

	public void setErrorBgPaint(Paint errorBgPaint) {
		this.errorBgPaint = errorBgPaint;
	}

	public Paint getCurrentInnerPaint() {
		return currentInnerPaint;
	}

	/**
	 * The setCurrent setters do not invalidate, so a caller using them directly must request a
	 * redraw itself.
	 */
	public void setCurrentInnerPaint(Paint currentInnerPaint) {
		this.currentInnerPaint = currentInnerPaint;
	}

	public Paint getCurrentBgPaint() {
		return currentBgPaint;
	}

	public void setCurrentBgPaint(Paint currentBgPaint) {
		this.currentBgPaint = currentBgPaint;
	}

	public Paint getCurrentStrokePaint() {
		return currentStrokePaint;
	}

	public void setCurrentStrokePaint(Paint currentStrokePaint) {
		this.currentStrokePaint = currentStrokePaint;
	}

	
}
