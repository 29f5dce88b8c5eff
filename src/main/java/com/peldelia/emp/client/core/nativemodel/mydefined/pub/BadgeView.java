/*
 * Styles itself as a small bold white label on a red rounded background and, given a target view,
 * overlays that target's top-right corner. The constructor applies the styling, then either wraps
 * the target through applyTo, which leaves the badge GONE until show() is called, or, with a null
 * target, makes the badge visible at once without attaching it anywhere.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.pub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标视图右上角的小红底白字标签。
 * 创建时把目标视图换成一个 FrameLayout，目标和角标都放进去；调用 show() 后显示。
 */
public class BadgeView extends TextView {

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_LR_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

	private View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		init(context);
	}

	private void init(Context context) {
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dipToPixels(DEFAULT_LR_PADDING_DIP);
		setPadding(padding, 0, padding, 0);
		setTextColor(DEFAULT_TEXT_COLOR);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setBackgroundDrawable(getDefaultBackground());

		if (target != null) {
			applyTo(target);
		} else {
			show();
		}
	}

	/**
	 * 用 FrameLayout 替换目标视图在父容器中的位置，目标和角标放在其中
	 */
	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		// Hiding happens before the parent check, so a target not yet in a hierarchy leaves the
		// badge hidden and unattached; show() only changes visibility and does not attach it.
		setVisibility(View.GONE);
		if (parent == null) {
			return;
		}
		FrameLayout container = new FrameLayout(getContext());
		// The index is read before removal so the wrapper takes exactly the target's old slot and
		// sibling order is unchanged.
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		// Reusing the target's layout params makes the wrapper fill the same space the target had;
		// the target is then added to the frame with default frame params.
		if (lp != null) {
			parent.addView(container, index, lp);
		} else {
			parent.addView(container, index);
		}
		container.addView(target);

		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		// Example: at density 2.0 the 5 dip margin is 10 px from both the top and the right edge
		// of the frame.
		int margin = dipToPixels(DEFAULT_MARGIN_DIP);
		badgeParams.setMargins(0, margin, margin, 0);
		container.addView(this, badgeParams);
		parent.invalidate();
	}

	/**
	 * 显示角标
	 */
	public void show() {
		setVisibility(View.VISIBLE);
	}

	private ShapeDrawable getDefaultBackground() {
		int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
		// All eight values are the same radius, so every corner gets the same circular rounding;
		// the null inset makes a filled shape.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(DEFAULT_BADGE_COLOR);
		return drawable;
	}

	private int dipToPixels(int dip) {
		// applyDimension returns a float and the cast truncates; for example, 5 dip at density 1.5
		// is 7.5, which becomes 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
