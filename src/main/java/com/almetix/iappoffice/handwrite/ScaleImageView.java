/*
 * An ImageView whose image matrix the user can pan and pinch-zoom once setFlag(true) is called.
 * Every touch then goes to a ScaleGestureDetector, whose listener rescales the shared matrix
 * around the pinch focus. Single-finger moves translate the same matrix. With the flag off,
 * ImageView handles touches as usual.
 */
package com.almetix.iappoffice.handwrite;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 签批页面图片控件：setFlag(true)后可单指拖动、双指缩放图片（1~4倍）。
 * 图片按图片矩阵显示，CustomSignature.getScaledImage读取该矩阵把手写内容换算到页面坐标。
 */
public class ScaleImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private boolean flag = false;
	private float lastX;
	private float lastY;
	/** 双指结束后，下一次单指移动只记录位置，避免图片跳动 */
	private boolean resetDrag = true;

	public ScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type is required for setImageMatrix to control drawing.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.getValues(values);
				float current = values[Matrix.MSCALE_X];
				// Clamps the total scale, e.g. current 3.5 × factor 1.5 → 4, so the applied factor
				// is 4/3.5 ≈ 1.14.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, current * detector.getScaleFactor()));
				float factor = target / current;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * 设置是否允许拖动、缩放图片
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!flag) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				resetDrag = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				resetDrag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Skips moves during a pinch, so panning and scaling do not stack.
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					if (resetDrag) {
						resetDrag = false;
					} else {
						matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
						setImageMatrix(matrix);
					}
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			default:
				break;
		}
		// Consumes every event, so the rest of the gesture keeps coming to this view.
		return true;
	}
}
