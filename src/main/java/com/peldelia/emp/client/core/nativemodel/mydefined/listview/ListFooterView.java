/*
 * Builds a vertical strip whose inner content row holds one centred hint label. The row's bottom
 * margin stands for the pulled-up distance, and getBottomMargin reads it back. Nothing in this
 * class sets that margin, so it stays at the default of 0 until some other code changes it.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表上拉区域：上拉时内容区的底边距增大，露出提示文字。
 */
public class ListFooterView extends LinearLayout {

	private LinearLayout mContentView;
	private TextView mHintView;

	public ListFooterView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		mContentView = new LinearLayout(context);
		mContentView.setGravity(Gravity.CENTER);
		mHintView = new TextView(context);
		mHintView.setText("查看更多");
		mContentView.addView(mHintView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mContentView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 内容区当前的底边距，即已上拉的距离
	 */
	public int getBottomMargin() {
		// The cast holds because initView, which the constructor runs, adds mContentView with
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}
}
