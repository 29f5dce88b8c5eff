/*
 * Splits its height into equal cells, one per label, draws each label centred in its cell, and
 * maps a touch's y to a cell index. dispatchTouchEvent consumes every event. While the finger is
 * down it shows a pressed background and notifies the listener only when the index changes to a
 * valid cell; on release or cancel the selection goes back to -1.
 */
package com.peldelia.emp.client.core.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条：A-Z 和 #，手指按下或滑过某个字母时通知监听器。
 */
public class SideBar extends View {

	/** 索引字母，与 NativeListView 中的 _sortLetter 一致 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/** 当前选中的字母下标，-1 表示没有 */
	private int choose = -1;

	private Paint paint = new Paint();

	/** 按下时的背景色 */
	private static final int PRESSED_BACKGROUND = Color.parseColor("#40000000");

	public SideBar(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0 || width <= 0) {
			return;
		}
		// Example: a height of 540 gives 20 px per cell, and the text size is the smaller of 12 sp
		// and 16 px.
		float singleHeight = (float) height / LETTERS.length;
		float textSize = Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()), singleHeight * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			// The selected cell gets a different colour and fake bold; paint.reset() clears the
			// previous label's settings first.
			paint.setFakeBoldText(i == choose);
			// 每个字母在自己的格子里水平居中
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits half a text size below the cell centre. Example: cell 3 at 20 px
			// per cell with 16 px text gives 60 + 10 + 8 = 78.
			float yPos = singleHeight * i + singleHeight / 2f + textSize / 2f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 按 y 在总高度中的比例求字母下标
		final int c = (int) (y / getHeight() * LETTERS.length);

		// Example for c: with a height of 540, y 275 gives 275 / 540 * 27 = 13.75, which becomes
		// 13, "N". The cast truncates toward zero, so y between -20 and 0 still gives 0.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release clears the highlight without notifying the listener.
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(PRESSED_BACKGROUND);
			// The oldChoose check suppresses repeat callbacks while the finger stays in one cell.
			// ACTION_DOWN also takes this branch, so the first touch reports its letter.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true for every event, without passing it to onTouchEvent, keeps the whole
		// gesture on this strip.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 字母变化的回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
