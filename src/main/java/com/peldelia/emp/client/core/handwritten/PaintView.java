/*
 * Signature pad. Touch events build a Path that onDraw paints over a cached bitmap; each finished
 * stroke is then copied into that bitmap and the path emptied. The bitmap is made in the
 * constructor when both sizes are positive, otherwise on the first non-zero size. Until it exists,
 * strokes show while drawn but are not kept.
 */
package com.peldelia.emp.client.core.handwritten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>
 * Title: 手写签名画板
 * </p>
 * 手指划过的轨迹画到缓存位图上（白底黑字），getCachebBitmap 取出签名图片。
 * 宽高为像素；不是正数时（如 -1 填满父容器）按布局后的实际大小建位图。
 */
public class PaintView extends View {

	private Paint paint;
	private Path path;
	/**
	 * Holds every finished stroke. cacheCanvas draws into it, and both stay null until a size is
	 * known.
	 */
	private Bitmap cachebBitmap;
	private Canvas cacheCanvas;
	private float curX;
	private float curY;
	private int bitmapWidth;
	private int bitmapHeight;

	public PaintView(Context context, int width, int height) {
		super(context);
		this.bitmapWidth = width;
		this.bitmapHeight = height;
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		// 3dp stroke converted to pixels with the screen density, e.g. 6px at density 2.
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics()));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.BLACK);
		path = new Path();
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			createCache(bitmapWidth, bitmapHeight);
		}
	}

	private void createCache(int width, int height) {
		cachebBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cachebBitmap);
		// The white fill gives the exported image a white background instead of transparent
		// pixels.
		cacheCanvas.drawColor(Color.WHITE);
	}

	/**
	 * 签名图片，尚未建位图时为 null
	 */
	public Bitmap getCachebBitmap() {
		return cachebBitmap;
	}

	/**
	 * 清空签名
	 */
	public void clear() {
		// Without a bitmap nothing is cleared, and the live path is left as it is.
		if (cacheCanvas != null) {
			path.reset();
			cacheCanvas.drawColor(Color.WHITE);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A fixed size asks for the bitmap size. Otherwise the default measurement takes the size
		// the parent offers.
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			setMeasuredDimension(resolveSize(bitmapWidth, widthMeasureSpec),
					resolveSize(bitmapHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first non-zero size creates the bitmap. Later size changes keep it, so its size
		// stays fixed.
		if (cachebBitmap == null && w > 0 && h > 0) {
			createCache(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cachebBitmap != null) {
			canvas.drawBitmap(cachebBitmap, 0, 0, null);
		}
		// The stroke in progress is drawn over the stored strokes.
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			curX = x;
			curY = y;
			path.moveTo(curX, curY);
			break;
		case MotionEvent.ACTION_MOVE:
			// 用二次曲线连接相邻两点，笔画更平滑
			path.quadTo(curX, curY, (x + curX) / 2, (y + curY) / 2);
			curX = x;
			curY = y;
			break;
		case MotionEvent.ACTION_UP:
			// The last segment reaches the lift point exactly before the stroke is copied into the
			// bitmap and the path is emptied for the next stroke.
			path.lineTo(x, y);
			if (cacheCanvas != null) {
				cacheCanvas.drawPath(path, paint);
			}
			path.reset();
			break;
		}
		invalidate();
		// Returning true keeps move and up events coming after the press.
		return true;
	}
}
