/*
 * A Volley NetworkImageView that can draw a model-driven border and lets the user drag and
 * pinch-zoom the image through its matrix. After the first layout, setWidthAndHeight fits the
 * image to the view and records that matrix in primalMatrix as the baseline. onTouch works only
 * once registered with setOnTouchListener. It moves between idle, DRAG and ZOOM modes, rebuilds
 * matrix from a snapshot taken at each gesture start, and applies it on every event. Dragging is
 * allowed only while the x scale exceeds the baseline, and releasing below the baseline restores
 * it.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * @ClassName: EmpImageView.java
 * @Description: 图片放大 缩小类 继承类，去掉相同功能
 */
public class EmpImageView extends NetworkImageView implements View.OnTouchListener {

	// 初始化图片参数
	private PointF startPoint = new PointF();
	/**
	 * matrix is the one applied to the image. currentMaritx is the snapshot taken when a drag or
	 * zoom starts, and each move rebuilds from it rather than adding up.
	 */
	private Matrix matrix = new Matrix();
	private Matrix currentMaritx = new Matrix();

	private int mode = 0;// 初始状态
	private static final int DRAG = 1;// 拖动
	private static final int ZOOM = 2;// 放大

	// 拖动图片时的参数
	private boolean canMove = false;
	/**
	 * Time of the last touch-down, used to tell a long press from a click.
	 */
	private long downTime;

	// 放大缩小图片时的参数
	private float startDis = 0;
	private PointF midPoint;

	// 获取控件宽度
	private float width, height;

	/**
	 * Nine Matrix values each. Index 0 is the x scale, the only value compared to detect zooming
	 * in or out.
	 */
	private float[] matrixValue, primalMatrix;

	/**
	 * False by default, so pinch zoom stays off until setScalable(true).
	 */
	private boolean isScalable = false;
	private Context context = null;

	/**
	 * /ui定义对象
	 */
	private BaseWidgetModel model = null;

	public EmpImageView(Context context, BaseWidgetModel model) {
		super(context);
		this.context = context;
		this.model = model;
		matrixValue = new float[9];
		primalMatrix = new float[9];
		// 首次布局完成后按控件大小初始化图片矩阵
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// The listener stays registered, but this flag limits setup to the first
					// layout, once the view's size is known.
					private boolean isSet = false;

					@Override
					public void onGlobalLayout() {
						if (!isSet) {
							EmpImageView.this.setWidthAndHeight();
							isSet = true;
						}
					}
				});
	}

	/**
	 * Must run after layout, since it reads the view size. With no drawable, the matrix is reset
	 * and primalMatrix is left unchanged.
	 */
	public void setWidthAndHeight() {
		width = getWidth();
		height = getHeight();
		// 图片初始化居中显示
		matrix.reset();
		if (getDrawable() != null) {
			float imgWidth = getDrawable().getIntrinsicWidth();
			float imgHeight = getDrawable().getIntrinsicHeight();
			if (getScaleType().equals(ImageView.ScaleType.FIT_CENTER)) {
				// 比较图片的宽和高控制范围
				float scale;
				// Scales by the ratio of the image's longer side. For a 400x300 view and an
				// 800x400 image, the scale is 400/800 = 0.5, the vertical shift is (300 -
				// 0.5*300)/2 = 75, and the image is drawn 400x200.
				if (imgWidth > imgHeight) {
					scale = width / imgWidth;
				} else {
					scale = height / imgHeight;
				}
				matrix.postScale(scale, scale);
				if (imgWidth > imgHeight) {
					float trans = (height - scale * height) / 2;
					matrix.postTranslate(0, trans);
				} else {
					float trans = (width - scale * width) / 2;
					matrix.postTranslate(trans, 0);
				}

			} else {
				// Other scale types stretch each axis on its own to fill the view.
				matrix.postScale(width / imgWidth, height / imgHeight);
			}

			setImageMatrix(matrix);
			// Baseline that later touches compare the x scale against and that release restores.
			getImageMatrix().getValues(primalMatrix);
		}

	}

	// 触碰两点间距离
	private static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 取手势中心点
	private static PointF mid(MotionEvent event) {
		// The midpoint of the first two pointers, used as the pivot for pinch scaling.
		float x = event.getX(1) + event.getX(0);
		float y = event.getY(1) + event.getY(0);
		return new PointF(x / 2, y / 2);
	}

	public void setScalable(boolean isScalable) {
		this.isScalable = isScalable;
	}

	/**
	 * 重写onDraw方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		String strborderColor = model.getFinalProperty("borderColor");
		int borderWidth = Tools.isStrEmpty(model.getFinalProperty("borderWidth"))?0:Integer.parseInt(model.getFinalProperty("borderWidth"));
		int cornerRadius = Tools.isStrEmpty(model.getFinalProperty("cornerRadius")) ? 0:
			Integer.parseInt(model.getFinalProperty("cornerRadius"));
		
		if (!Tools.isStrEmpty(strborderColor) && borderWidth != 0) {
			//如果有边框色和边框宽度，则不显示背景色
						setBackgroundColor(Color.TRANSPARENT);
						GradientDrawable mDrawable = new GradientDrawable();

						String backgroundColor = model.getBackgroundColor();
						if (Tools.isStrEmpty(backgroundColor)) {
							mDrawable.setColor(0x00000000);
						} else {
							mDrawable.setColor(Color.parseColor(backgroundColor));
						}

						// 样式设置为矩形
						mDrawable.setShape(GradientDrawable.RECTANGLE);
						mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
						Rect mRect = new Rect(1, 1, getWidth() - 1, getHeight() - 1);
						mDrawable.setBounds(mRect);

						// 矩形圆角角度
						float r = Tools.dip2px(context, cornerRadius);

						canvas.save();

						mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
						setCornerRadii(mDrawable, r, r, r, r);
						mDrawable.setStroke(Tools.dip2px(context, borderWidth), Color.parseColor(strborderColor));
						mDrawable.draw(canvas);
						canvas.restore();
		}
		// 图片画在背景和边框之上
		super.onDraw(canvas);
	}

	static void setCornerRadii(GradientDrawable drawable, float r0, float r1,
			float r2, float r3) {
		drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
	}

	/**
	 * Every event is consumed. Whatever case runs, matrix is applied at the end.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 点击
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			// Snapshots the displayed matrix and the finger position; drag offsets are measured
			// from these.
			currentMaritx.set(getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			downTime = System.currentTimeMillis();
			break;
		// 松开
		case MotionEvent.ACTION_UP:
			// On release, an image smaller than its baseline snaps back to primalMatrix, which is
			// applied below.
			mode = 0;
			// 图片小于原始状态时回弹
			if (matrixValue[0] < primalMatrix[0]) {
				canMove = false;
				matrix.setValues(primalMatrix);
			}
			// Movement under 5 pixels on both axes counts as a tap: held 500 ms or longer it is a
			// long click, otherwise a click. A 20-pixel slide triggers neither.
			if (Math.abs(event.getX() - startPoint.x) < 5
					&& Math.abs(event.getY() - startPoint.y) < 5) {
				if (System.currentTimeMillis() - downTime >= 500) {
					// 长按，执行长按的事件
					performLongClick();
				} else {
					// 短按，执行点击的事件
					performClick();
				}
			}

			break;

		// 第一根手指离开后第二根手指还在
		case MotionEvent.ACTION_POINTER_UP:
			// Ends both drag and zoom until the next touch-down starts a gesture again.
			mode = 0;
			break;
		// 开始放大或拖动
		case MotionEvent.ACTION_POINTER_DOWN:
			// MATRIX scale type makes setImageMatrix control the drawing once zoom starts.
			if (isScalable) {
				startDis = distance(event);
				// Zoom starts only if the fingers start more than 10 pixels apart, so startDis
				// stays above 10 for the division below.
				if (startDis > 10f) {
					mode = ZOOM;
					midPoint = mid(event);
					// 记录当前值
					currentMaritx.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Drag needs canMove, which is set only after the image has been scaled up past its
			// baseline.
			if (mode == DRAG && canMove) {
				// 拖动
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				matrix.set(currentMaritx);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				// 放大
				float endDis = distance(event);
				// Example: startDis 100 and endDis 150 give 1.5x the snapshot's scale around
				// midPoint. midPoint is set whenever ZOOM mode is entered.
				if (endDis > 8f) {
					float scale = endDis / startDis;
					matrix.set(currentMaritx);
					// 缩放比例
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}

			break;

		}
		setImageMatrix(matrix);
		// Refreshes matrixValue so the next release and the canMove check below see the scale just
		// applied.
		matrix.getValues(matrixValue);
		// 图片大于原始状态时才允许拖动
		if (matrixValue[0] > primalMatrix[0]) {
			canMove = true;
		} else {
			canMove = false;
		}
		return true;
	}

}
