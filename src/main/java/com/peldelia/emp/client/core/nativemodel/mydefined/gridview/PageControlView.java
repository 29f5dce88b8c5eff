/*
 * Page indicator view that draws one dot per page, with the current page white and the others
 * gray. bindScrollViewGroup reads the page count once from a ScrollLayout and registers as its
 * indicator listener. Later page changes move the highlight, but pages added or removed after
 * binding do not change the dot count.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 九宫格的页码指示：每页一个圆点，当前页的圆点高亮。绑定 ScrollLayout 后随翻页刷新。
 */
public class PageControlView extends View {

	private static final int DOT_RADIUS_DIP = 4;
	private static final int DOT_GAP_DIP = 8;

	private int count = 0;
	private int currentIndex = 0;
	private float dotRadius;
	private float dotGap;
	private Paint paint;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2.0 the radius is 8px and the gap 16px.
		dotRadius = DOT_RADIUS_DIP * density;
		dotGap = DOT_GAP_DIP * density;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * 按 ScrollLayout 当前的页数生成圆点，并在其翻页时更新当前页
	 */
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurScreen());
		// Takes the ScrollLayout's single indicator listener slot, replacing any listener set
		// there before.
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	private void generatePageControl(int currentIndex) {
		this.currentIndex = currentIndex;
		// requestLayout picks up a count changed by binding; invalidate redraws the highlight.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Three dots at radius 8 and gap 16 need 3*16 + 2*16 = 80px plus horizontal padding;
		// max(0, ...) keeps zero dots at zero width.
		int desiredWidth = (int) Math.ceil(count * dotRadius * 2 + Math.max(0, count - 1) * dotGap)
				+ getPaddingLeft() + getPaddingRight();
		// Height is one dot diameter plus vertical padding.
		int desiredHeight = (int) Math.ceil(dotRadius * 2) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or tighter limit from the parent win over the desired size.
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float total = count * dotRadius * 2 + (count - 1) * dotGap;
		// 圆点整体水平居中
		float left = (getWidth() - total) / 2f;
		// Vertical center of the area inside the padding.
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// A currentIndex outside 0..count-1 leaves every dot gray.
			paint.setColor(i == currentIndex ? Color.WHITE : Color.GRAY);
			// Center of dot i is left + r + i*(2r + gap); with r 8 and gap 16, dot 2 sits at left
			// + 72.
			float cx = left + dotRadius + i * (dotRadius * 2 + dotGap);
			canvas.drawCircle(cx, cy, dotRadius, paint);
		}
	}
}
