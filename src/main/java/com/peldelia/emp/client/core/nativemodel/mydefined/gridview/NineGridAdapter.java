/*
 * Supplies the views for one page of the grid. The constructor copies the items from page*pageSize
 * up to the next page boundary, clipped to the array size, into mList, so getCount, getItem and
 * getView see only that page. getView inflates nine_grid_item once per recycled view and applies
 * the text style there. Each call then sets a badge, icon and label from the item's JSON.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.mydefined.pub.BadgeView;
import com.peldelia.emp.client.uitl.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:九宫格组装
 */
public class NineGridAdapter extends BaseAdapter {
	private List<JSONObject> mList;
	private Context mContext;
	/** 当前需要加载的页数 	 */
	private int  page;
	/**  文字描述大小*/
	private int textSize;
	/**  文字描述颜色*/
	private String textColor;
	/** 每页需要现实的 图标个数*/
	private int pageSize;
	/** 每行需要显示的 图标个数*/
	private int column;
	/** json文件 	 */
	private JSONArray data;
	private int iconWidth;
	private int iconHeight;


	/**
	 * Holds the looked-up child views so that a recycled view skips findViewById.
	 */
	class AppItem {
		ImageView mAppIcon;
		TextView text;
	}

	public NineGridAdapter(Context mContext,
			JSONArray data, int page, int pageSize, int column, 
			int iconWidth , int iconHeight, int textSize, String textColor){
		this.mContext = mContext;
		this.mList = new ArrayList<JSONObject>();
		this.page = page;
		this.pageSize = pageSize;
		this.column = column;
		this.textSize = textSize;
		this.iconHeight = iconHeight;
		this.iconWidth = iconWidth;
		this.textColor = textColor;
		this.data = data;
		
		// 填充数据
		int pageIndex = page * pageSize,p_end=pageIndex+pageSize;
		// Example: page 1 with pageSize 9 over 12 items starts at 9 and ends at 18, clipped to 12,
		// so the page holds items 9, 10 and 11.
		if(p_end  > data.size()){
			p_end = data.size() ;
		}
		// A start index beyond the data leaves the list empty, so that page shows no items.
		while (pageIndex < data.size() && pageIndex < p_end) {
			try {	
				this.mList.add(data.getJSONObject(pageIndex));
				pageIndex++;
			} catch (JSONException e) {
				AppException.raise("NineGridAdapter 组装数据出错");
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are page-local positions, not indices into the full array.
		return position;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem appItem = null;
		// Styling happens only when a view is first inflated, and recycled views keep it through
		// the AppItem tag.
		if (convertView == null) {
			LayoutInflater facotry = LayoutInflater.from(mContext);
			convertView = facotry.inflate(R.layout.nine_grid_item, null);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(p);
			
			appItem = new AppItem();
			appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.icon);
			appItem.text = (TextView) convertView.findViewById(R.id.text);
			
			// A textSize of 0 keeps the size set in the layout.
			if(textSize != 0){
				appItem.text.setTextSize(textSize);
			}
			// textColor must be a form that Color.parseColor accepts, such as the default "white".
			appItem.text.setTextColor(Color.parseColor(textColor));
			appItem.text.setSingleLine();
			convertView.setTag(appItem);
		} else {
			appItem = (AppItem) convertView.getTag();
		}
		try {
			String badgeText = mList.get(position).getString("badgeText");
			// A badge is added only when badgeText is present, and a new BadgeView is created on
			// the icon on every such call.
			if(badgeText != null){
				BadgeView badge = new BadgeView(mContext,appItem.mAppIcon);
				badge.setText(badgeText);
				badge.show();
			}
		} catch (JSONException e) {
		}
		try {
			// The icon value is handed to the shared image cache together with the icon view, and
			// the label comes from the item's "label" field.
			ImageUtil.getIImageCache().setViewsBackGround(appItem.mAppIcon,mList.get(position).getString("icon"));
			appItem.text.setText(mList.get(position).getString("label"));
		} catch (JSONException e) {
		} 

		return convertView;
	}
}
