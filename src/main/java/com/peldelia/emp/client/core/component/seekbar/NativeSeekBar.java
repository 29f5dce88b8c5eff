/*
 * Wraps a SeekBarView as a native UI model of type emp-seekbar, copying string properties onto the
 * view and forwarding value changes to the event system. creatUi reads each final property and
 * applies it through a setter that skips null, so an absent property keeps the view's default.
 * Numbers are parsed from text, and sizes go through Tools.dip2px. render registers a listener
 * that calls EventManager.callBack with the model id followed by onChange, passing the old and new
 * values as ints.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.util.Log;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.Tools;

public class NativeSeekBar extends NativePanel implements INativeUIModel {

	private static final long serialVersionUID = 794728074297835477L;
	
	private SeekBarView seekBarView;

	public NativeSeekBar(BaseActivity context) {
		super(context);
		setType("emp-seekbar");
		seekBarView = new SeekBarView(context);
		// These defaults, 360 wide with a 5-high line, are applied before properties are read,
		// through the same dip-converting setters.
		setWidth("360");
		setLineHeight("5");
	}
	
	@Override
	public void render() {
		super.render();
		// Each render replaces any earlier listener on the view, so only one callback stays
		// registered.
		seekBarView.setProgressChangeListener(new SeekBarView.onProgressChangeListener() {
			@Override
			public void onUpdateProgress(int oldProgress, int progress) {
				EventManager.callBack(getContext(), getModelId()+"onChange",
						oldProgress, progress);
			}
		});
	}
	
	@Override
	public void creatUi() {
		super.creatUi();
		setNativeWidget(seekBarView);
		setWidth(getFinalProperty("width"));
		setOnColor(getFinalProperty("onColor"));
		setOffColor(getFinalProperty("offColor"));
		setThumbColor(getFinalProperty("thumbColor"));
		setThumbBorderColor(getFinalProperty("thumbBorderColor"));
		setThumbRadius(getFinalProperty("thumbRadius"));
		setLineHeight(getFinalProperty("lineHeight"));
		// Progress is clamped against min and max, so they are set first.
		setMin(getFinalProperty("minValue"));
		setMax(getFinalProperty("maxValue"));
		setProgress(getFinalProperty("progress"));
		setHint(getFinalProperty("isHint"));
		setHintColor(getFinalProperty("color"));
		setHintSize(getFinalProperty("size"));
		setStepLength(getFinalProperty("step"));
	}

	@Override
	public void setWidth(String width) {
		if(width != null) {
			// 100% is not measured against the parent; it becomes the fixed 360.
			if("100%".equals(width)){
				width = "360";
			}
			Log.i("seekbar==", width);
			int widthTemp = Tools.dip2px(context, width);
			Log.i("seekbarddd", widthTemp+"");
			// The line gets the width minus the thumb diameter, because SeekBarView measures the
			// whole control as line plus diameter. For example, if dip2px gives 720 and the radius
			// is 10, the line is 700 px. The radius used is the one current at this call.
			seekBarView.getLineView().setLineWidth(widthTemp - seekBarView.getThumbView().getRadius()*2);
		}
	}
	/**
	 * 滑动条划过的颜色
	 * @param color
	 */
	public void setOnColor(String color) {
		if(color != null) {
			seekBarView.setOnColor(color);
		}
	}
	/**
	 * 滑动条未划过的颜色
	 * @param color
	 */
	public void setOffColor(String color) {
		if(color != null) {
			seekBarView.setOffColor(color);
		}
	}
	/**
	 * 滑块颜色
	 * @param color
	 */
	public void setThumbColor(String color) {
		if(color != null) {
			seekBarView.setThumbColor(color);
		}
	}
	/**
	 * 滑块边框颜色
	 * @param color
	 */
	public void setThumbBorderColor(String color) {
		if(color != null) {
			seekBarView.setThumbBorderColor(color);
		}
	}
	/**
	 * 滑块半径
	 * @param r
	 */
	public void setThumbRadius(String r) {
		if(r != null) {
			seekBarView.setThumbRadius(r);
		}
	}
	/**
	 * 横线高度
	 * @param height
	 */
	public void setLineHeight(String height) {
		if(height != null) {
			// Converted to pixels here, then passed back to the view as text, which parses it as
			// an integer.
			int h = Tools.dip2px(context, height);
			seekBarView.setLineHeight(""+h);
		}
	}
	/**
	 * 当前进度值
	 * @param p
	 */
	public void setProgress(String p) {
		if(p != null) {
			// Text that is not a number makes Float.parseFloat throw NumberFormatException. The
			// view clamps the value to min and max.
			seekBarView.setProgress(Float.parseFloat(p));
		}
	}
	/**
	 * 滑动条最小值
	 * @param min
	 */
	public void setMin(String min) {
		if(min != null) {
			// Uses Integer.parseInt, so a decimal such as 1.5 throws NumberFormatException.
			seekBarView.setMin(Integer.parseInt(min));
		}
	}
	/**
	 * 滑动条最大值
	 * @param max
	 */
	public void setMax(String max) {
		if(max != null) {
			seekBarView.setMax(Integer.parseInt(max));
		}
	}
	/**
	 * 滑块值是否滑动显示
	 * @param isHint
	 */
	public void setHint(String isHint) {
		if(isHint != null) {
			// Any value other than the exact text true turns the hint off.
			if("true".equals(isHint)){
				seekBarView.setHint(true);
			}else{
				seekBarView.setHint(false);
			}
		}
	}
	/**
	 * 滑块值字体大小
	 * @param size
	 */
	public void setHintSize(String size) {
		if(size != null) {
			seekBarView.setHintSize(Tools.dip2px(context, size));
		}
	}
	/**
	 * 滑块值字体颜色
	 * @param color
	 */
	public void setHintColor(String color) {
		if(color != null) {
			seekBarView.setHintColor(color);
		}
	}
	/**
	 * 滑动条移动的最小步长
	 * @param step
	 */
	public void setStepLength(String step) {
		if(step != null) {
			// The view snaps released values by walking up from min in steps of this size.
			seekBarView.setStepLength(Float.parseFloat(step));
		}
	}
}
