/*
 * A toggle switch built from three stacked children: an off background, an on background painted
 * green and hidden until opened, and a thumb. updateView sizes the thumb from the off background
 * and caches all four dimensions in fields, which layout, setSwitchStatus and the animations read.
 * Touches flip the open flag through changeStatus, which notifies the listener and then slides the
 * thumb for 300 ms. isAninFinish blocks further toggles until that slide ends. setSwitchStatus
 * instead places the thumb directly, with no animation and no listener call.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SwitchView extends ViewGroup {

	private ButtonView thumbView;
	private BgView offBackground;
	private BgView onBackground;
	private int bgWidth, bgHeight;
	private int thumbWidth, thumbHeight;
	private boolean isRounded;
	private boolean open = false;
	/**
	 * changeStatus only toggles while this is true; it becomes false when a toggle starts and true
	 * again in the slide animation's end callback.
	 */
	private boolean isAninFinish = true;
	/**
	 * X of the last ACTION_DOWN; move and tap thresholds are measured from it.
	 */
	private float x;
	private OnSwitchChangeListener switchChangeListener;

	public SwitchView(Context context) {
		super(context);
		this.isRounded = true;
		this.offBackground = new BgView(context);
		this.onBackground = new BgView(context);
		this.thumbView = new ButtonView(context);
		Paint paintLeft = new Paint();
		paintLeft.setColor(Color.GREEN);
		paintLeft.setDither(true);
		paintLeft.setAntiAlias(true);
		onBackground.setCurPaint(paintLeft);
		onBackground.setVisibility(View.INVISIBLE);
		this.updateView();
		// Child order matters: onLayout treats the last child as the thumb, and adding it last
		// also draws it above both backgrounds.
		addView(offBackground);
		addView(onBackground);
		addView(thumbView);
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void init() {
	
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Every child is placed at the top-left at its measured size, then the last child, the thumb,
	 * is moved to the right end when open. Example: background 100 wide and thumb 40 give gap 60,
	 * so the thumb spans 60..100.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			if (i == getChildCount() - 1) {
				if (open) {
					int gap = (int) (offBackground.getBgWidth() - thumbView
							.getBtnWidth());
					v.layout(gap, 0, gap + v.getMeasuredWidth(),
							v.getMeasuredHeight());
				}
			}

		}
	}

	/**
	 * Each child gets the parent's specs unchanged, but the switch sizes itself to the off
	 * background and ignores the specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.measure(widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension((int) offBackground.getBgWidth(),
				(int) offBackground.getBgHeight());
	}

	/**
	 * By default the thumb is a square whose side is the background height. When not rounded, all
	 * three children switch to square corners and the thumb becomes half the background wide; a
	 * 100x40 background gives a 40x40 thumb, or 50x40.
	 */
	private void updateView() {
		thumbView.setBtnWidth(offBackground.getBgHeight());
		thumbView.setBtnHeight(offBackground.getBgHeight());
		if (!isRounded) {
			onBackground.setRounded(isRounded);
			offBackground.setRounded(isRounded);
			thumbView.setRounded(isRounded);
			thumbView.setBtnHeight(offBackground.getBgHeight());
			thumbView.setBtnWidth(offBackground.getBgWidth() / 2);
		}
		thumbWidth = (int) thumbView.getBtnWidth();
		thumbHeight = (int) thumbView.getBtnHeight();
		bgWidth = (int) offBackground.getBgWidth();
		bgHeight = (int) offBackground.getBgHeight();
	}

	/**
	 * 设置滑动按钮的状态
	 * 
	 * @param isOpen
	 */
	public void setSwitchStatus(boolean isOpen) {
		// Unlike the animated path, this hides the on background with GONE and does not check
		// isAninFinish.
		open = isOpen;
		if (open) {
			thumbView.layout(bgWidth - thumbWidth, 0, bgWidth, thumbHeight);
			onBackground.setVisibility(View.VISIBLE);
		} else {
			thumbView.layout(0, 0, thumbWidth, thumbHeight);
			onBackground.setVisibility(View.GONE);
		}
		thumbView.invalidate();
	}

	/**
	 * A drag of more than 5 px right opens a closed switch, and more than 5 px left closes an open
	 * one. An up within 5 px of the down point counts as a tap and toggles. Returning true keeps
	 * the move and up events coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getX() - x > 5) {
				if (!open) {
					changeStatus();
				}
			}
			if (event.getX() - x < -5) {
				if (open) {
					changeStatus();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - x) < 5) {
				changeStatus();
			}
			break;

		}
		return true;
	}

	/**
	 * The listener receives the new state before the animation starts.
	 */
	private void changeStatus() {
		if (isAninFinish) {
			open = !open;
			isAninFinish = false;
			if (switchChangeListener != null) {
				switchChangeListener.onSwitchChanged(open);
			}
			changeOpenStatusWithAnim(open);
		}
	}

	/**
	 * 动画切换开关状态
	 * 
	 * @param isOpen
	 */
	private void changeOpenStatusWithAnim(boolean isOpen) {
		// Branches on the field open, already flipped by changeStatus. Opening shifts the thumb by
		// bgWidth - thumbWidth (60 for 100/40) while the on background fades in from 0.1 alpha.
		if (open) {
			TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.ABSOLUTE, bgWidth - thumbWidth,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.ABSOLUTE, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					onBackground.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A translate animation moves only the drawing, so the thumb's real bounds are
					// set here to its end spot before toggling is re-enabled.
					thumbView.clearAnimation();
					thumbView.layout(bgWidth-thumbWidth, 0, bgWidth,
							                   thumbHeight);
					isAninFinish = true;
				}
			});
			AlphaAnimation anim1 = new AlphaAnimation(0.1f, 1.0f);
			anim1.setDuration(300);
			onBackground.startAnimation(anim1);
			thumbView.startAnimation(anim);

		} else {
			// Closing shifts the thumb by thumbWidth - bgWidth, e.g. -60, fading the off
			// background in and the on background out; the on background is hidden at the end.
			TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.ABSOLUTE, thumbWidth - bgWidth,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					thumbView.clearAnimation();
					thumbView.layout(0, 0, thumbWidth, thumbHeight);
					onBackground.setVisibility(View.INVISIBLE);
					isAninFinish = true;
				}
			});
			thumbView.startAnimation(anim);
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
			alphaAnimation1.setDuration(300);
			offBackground.startAnimation(alphaAnimation1);
			AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.0f);
			anim1.setDuration(300);
			onBackground.startAnimation(anim1);
			onBackground.invalidate();
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return super.generateLayoutParams(attrs);
	}

	public OnSwitchChangeListener getSwitchChangeListener() {
		return switchChangeListener;
	}

	public void setOnSwitchChangeListener(
			OnSwitchChangeListener switchChangeListener) {
		this.switchChangeListener = switchChangeListener;
	}

	public ButtonView getThumbView() {
		return thumbView;
	}

	public void setThumbView(ButtonView thumbView) {
		this.thumbView = thumbView;
	}

	public BgView getOffBackground() {
		return offBackground;
	}

	public void setOffBackground(BgView backgroundView) {
		this.offBackground = backgroundView;
	}

	public boolean isRounded() {
		return isRounded;
	}

	/**
	 * updateView pushes the rounded flag to the children only when it is false.
	 */
	public void setRounded(boolean isRounded) {
		this.isRounded = isRounded;
		this.updateView();
	}

	public BgView getOnBackground() {
		return onBackground;
	}

	public void setOnBackground(BgView onBackground) {
		this.onBackground = onBackground;
	}

	public int getBgWidth() {
		return bgWidth;
	}

	/**
	 * The value is pushed to both backgrounds, and updateView then re-reads bgWidth from
	 * offBackground.
	 */
	public void setBgWidth(int bgWidth) {
		this.bgWidth = bgWidth;
		offBackground.setBgWidth(bgWidth);
		onBackground.setBgWidth(bgWidth);
		this.updateView();
	}

	public int getBgHeight() {
		return bgHeight;
	}

	public void setBgHeight(int bgHeight) {
		this.bgHeight = bgHeight;
		offBackground.setBgHeight(bgHeight);
		onBackground.setBgHeight(bgHeight);
		this.updateView();
	}

	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean isOpen);
	}

}
