/*
 * Builds a bottom-aligned vertical strip whose inner container starts at height 0, so the hint
 * label stays hidden until that height grows. getVisiableHeight reports the container's assigned
 * height as the visible pull-down distance.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表下拉区域：内容区初始高度为 0，下拉时露出提示文字。
 */
public class ListHeaderView extends LinearLayout {

	private LinearLayout mContainer;
	private TextView mHintTextView;

	public ListHeaderView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mHintTextView = new TextView(context);
		mHintTextView.setText("下拉刷新");
		mContainer.addView(mHintTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// 初始时高度为 0，看不到
		addView(mContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * 下拉区域当前露出的高度
	 */
	public int getVisiableHeight() {
		// Reads the layout-params height, not the measured height, so it returns the value last
		// assigned; right after construction that is 0.
		return mContainer.getLayoutParams().height;
	}
}
