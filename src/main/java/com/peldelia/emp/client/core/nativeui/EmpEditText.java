/*
 * An EditText whose text scrolls vertically and which can draw a rounded border and fill from
 * model properties. On each draw, onDraw reads the border color, width and corner radius. When
 * both a color and a non-zero width are set, it clears the view background and paints a
 * GradientDrawable, then draws the text over it.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;

import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * @ClassName: EmpEditText.java
 * @Description: 复写EditText，使用Android的属性
 */
public class EmpEditText extends EditText{

	/**
	 * 上下文环境
	 */
	private Context context = null;
	
	/**
	 * /ui定义对象
	 */
	private BaseWidgetModel model = null;
	public EmpEditText(Context context, BaseWidgetModel model) {
		super(context);
		this.context  = context;
		// Lets text taller than the box scroll inside the view, with a vertical scrollbar.
		setMovementMethod(ScrollingMovementMethod.getInstance());
	    setVerticalScrollBarEnabled(true); 
	    this.model = model;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The properties are re-read on every draw, so model changes take effect on the next
		// redraw. A non-numeric width or radius throws NumberFormatException.
		String strborderColor = model.getFinalProperty("borderColor");
		int borderWidth = Tools.isStrEmpty(model.getFinalProperty("borderWidth"))?0:Integer.parseInt(model.getFinalProperty("borderWidth"));
		int cornerRadius = Tools.isStrEmpty(model.getFinalProperty("cornerRadius")) ? 0:
			Integer.parseInt(model.getFinalProperty("cornerRadius"));
		// Both a color and a non-zero width are needed; otherwise only the normal EditText drawing
		// happens.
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
			// The border is inset one pixel from each edge of the view.
			Rect mRect = new Rect(1, 1, getWidth() - 1, getHeight() - 1);
			mDrawable.setBounds(mRect);

			// 矩形圆角角度
			float r = Tools.dip2px(context, cornerRadius);

			canvas.save();

			mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			setCornerRadii(mDrawable, r, r, r, r);
			mDrawable.setStroke(Tools.dip2px(context, borderWidth), Color.parseColor(strborderColor));
			mDrawable.draw(canvas);
			// Restores the canvas so super.onDraw draws the text unclipped and untransformed.
			canvas.restore();
		}
		// 文字画在背景和边框之上
		super.onDraw(canvas);
	}	

	/**
	 * Same corner order as GradientDrawable.setCornerRadii: an x,y pair for each of the four
	 * corners.
	 */
	static void setCornerRadii(GradientDrawable drawable, float r0, float r1,
			float r2, float r3) {
		drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
	}
	
}
