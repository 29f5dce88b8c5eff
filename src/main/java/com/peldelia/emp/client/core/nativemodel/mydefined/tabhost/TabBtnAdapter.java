/*
 * Prebuilds one LinearLayout per tab item from the tab_item layout when constructed, fills in its
 * icon and text, and hands these fixed views to a GridView. setFocus restyles the bar: every other
 * button loses its background and gets its normal icon back, and the chosen one gets the selected
 * color, the selected image and its "selectIcon". Views are built once, so changes to tabItems
 * after construction are not shown.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;

public class TabBtnAdapter extends BaseAdapter {
	private static final String TAG = "TabBtnAdapter";

	private LayoutInflater inflater;

	private JSONArray tabItems;
	private String tab_selected_image;
	private String tab_selected_color;
	private String tab_text_color;
	private String tab_text_size;
	/**
	 * One view per tab, indexed like tabItems; each view's tag holds that same index.
	 */
	private LinearLayout[] layouts;
	
	/**
	 * Scratch references reused by initLayout and setFocus; they hold no state between calls.
	 */
	TextView tv;
	ImageView iv;
	
	
	public TabBtnAdapter(Context context, JSONArray tabItems,
			String tab_selected_image,String tab_selected_color,String textColor,String textSize) {
		this.tabItems = tabItems;
		this.tab_selected_image = tab_selected_image;
		this.tab_selected_color = tab_selected_color;
		this.tab_text_color = textColor;
		this.tab_text_size = textSize;
		inflater = LayoutInflater.from(context);
		initLayout();
	}
	
	private void initLayout() {
		layouts = new LinearLayout[tabItems.size()];

		for (int i = 0; i < tabItems.size(); i++) {
			// fastjson getString returns null for a missing key, and below a null hides the
			// matching child view.
			String text = tabItems.getJSONObject(i).getString("text");
			String icon = tabItems.getJSONObject(i).getString("icon");
			
			layouts[i] = (LinearLayout) inflater.inflate(R.layout.tab_item,
					null);
			iv = (ImageView) layouts[i].findViewById(R.id.icon);
			tv = (TextView) layouts[i].findViewById(R.id.text);
			//底部按钮的大小
			iv.setAdjustViewBounds(false);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setPadding(1, 8, 1, 1);
			if (icon != null) {
				ImageUtil.getIImageCache().setViewsBackGround(iv, icon);
			} else {
				// Without an icon the image is hidden, and 10 px of top and bottom padding on the
				// text keeps the button's height.
				iv.setVisibility(View.GONE);
				tv.setPadding(0, 10, 0, 10);
			}

			layouts[i].setTag(i);
			
			//文字内容和样式
			if (text != null) {
					tv.setText(text);
			} else {
				tv.setVisibility(View.GONE);
			}
			//居中
			tv.setGravity(Gravity.CENTER);
			//单行展示
			tv.setSingleLine();
			if(tab_text_color != null){
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// such as an empty one.
				tv.setTextColor(Color.parseColor(tab_text_color));
			}
			if(tab_text_size != null){
				// The size is parsed as a float and applied through setTextSize(float), which uses
				// scaled pixels.
				tv.setTextSize(Float.parseFloat(tab_text_size));
			}
			layouts[i].setGravity(Gravity.CENTER);
		}

	}

	@Override
	public int getCount() {
		// The count comes from the prebuilt views, not from tabItems.
		return layouts.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself; the adapter holds no separate data objects.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//鼠标点击或滑道的位置
	public void setFocus(int position) {
		Log.d(TAG, "position:" + position);
		
		// Out-of-range positions fall back to the first tab; for example, with 5 items, position 7
		// becomes 0.
		if(position >= layouts.length){
			position = 0;
		}

		String selectIcon = null;
		String icon = null;
		try {
			selectIcon = tabItems.getJSONObject(position).getString("selectIcon");
		} catch (JSONException e) {
		}
		
		//选中后 重置非选中
		for(int i = 0; i<layouts.length; i++){
			if(i != position){
			layouts[i].setBackgroundDrawable(null);
			// Assumes the tab_item child order of image at index 0 and text at index 1.
			tv = (TextView)layouts[i].getChildAt(1);
			iv = (ImageView)layouts[i].getChildAt(0);
			
			try {
				icon = tabItems.getJSONObject(i).getString("icon");
			} catch (JSONException e) {
			}
			
			if (icon != null) {
				ImageUtil.getIImageCache().setViewsBackGround(iv, icon);
			}
			}
		}
		
		//设置选中状态的颜色
		if(tab_selected_color != null){
			layouts[position].setBackgroundColor(Color.parseColor(tab_selected_color));
		}
		//设置选中状态的背景图
		if (tab_selected_image != null) {
			ImageUtil.getIImageCache().setViewsBackGround(layouts[position], tab_selected_image);
		}
		//childIndex :0 或 1 如果是 图片则设为0
		iv = (ImageView)layouts[position].getChildAt(0);
		//设置选中的状态图标
		if(selectIcon != null){
			ImageUtil.getIImageCache().setViewsBackGround(iv, selectIcon);
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		// A fresh request gets the prebuilt layout for that position, and a recycled view is
		// returned unchanged.
		if (convertView == null) {
			layout = layouts[position];
		}else {
			layout = (LinearLayout) convertView;
		}
		return layout;
	}
}
