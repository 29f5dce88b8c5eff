/*
 * Model for an expandable list widget. creatUi builds the native view and registers this object as
 * both the group-expand listener and the child-click listener. render then reads the widget's
 * properties, sets up dividers, scroll bars and the optional pull-down header and pull-up footer,
 * and builds an ExpandableAdapter from the items array and the templates. Each entry in items is a
 * group object whose "subList" array holds its children. setItems, appendItems and updateItem
 * change that data. Group expands and child clicks are sent to EventManager under event names
 * prefixed with the model id. creatUi must run before render, because every setter dereferences
 * nativeView.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ExpandableAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.HashMap;
import java.util.Map;

public class NativeExpandListView extends BaseWidgetModel implements
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {

	private static final long serialVersionUID = 2486164157786101883L;
	private EmpExpandListView nativeView = null;
	private JSONArray items;
	private JSONObject templates;
	private String expandImg;
	private String unExpandImg;

	private ExpandableAdapter adapter;
	/**
	 * Keys are the tag names from the "onClickTags" property; the values are always empty strings,
	 * and the map is passed to the adapter.
	 */
	private Map<String, String> onClickTags= new HashMap<String, String>();

	public NativeExpandListView(BaseActivity context) {
		super(context);
		setType("emp-expandListView");
	}

	@Override
	public void creatUi() {
		nativeView = new EmpExpandListView(super.context,
				modelId);
		nativeView.setCacheColorHint(android.R.color.transparent);
		setNativeWidget(nativeView);
		// Removes the default divider; render() may put one back through dividerColor or
		// dividerVisible.
		nativeView.setDivider(null);
		nativeView.setOnGroupExpandListener(this);
		nativeView.setOnChildClickListener(this);
		// The built-in indicator is turned off; instead each group carries an "expandImg" key,
		// which setItems fills in.
		nativeView.setGroupIndicator(null);
	}

	@Override
	public void render() {
		super.render();
		// The images are read before the items because setItems copies unExpandImg into every
		// group.
		setExpandImg(this.getProperty("expandImg"));
		setUnExpandImg(this.getProperty("unExpandImg"));
		setItems(this.getProperty("items"));
		setTemplate(this.getProperty("template"));
		setDividerColor(this.getProperty("dividerColor"));
		setDividerHeight(this.getProperty("dividerHeight"));
		setOnClickTags(this.getProperty("onClickTags"));
		// This runs after the divider color and height, so "true" replaces them with a 1 px black
		// line and "false" removes any divider.
		setDividerVisible(getProperty("dividerVisible"));
		setEnablePullDown(getProperty("enablePullDown"));
		setEnablePullUp(getProperty("enablePullUp"));

		String pressBg = this.getFinalProperty("itemBackgroundPress");
		setScrollBarStyle(this.getFinalProperty("scrollBarStyle"));

		nativeView.setCacheColorHint(android.R.color.transparent);
		// This later call with 0 is the hint that stays in effect.
		nativeView.setCacheColorHint(0);
		nativeView.setSelector(ImageUtil.getDrawableByState(context, null,
				pressBg, null, 10, 10, 10, 10));

		if(nativeView.isEnablePullDown()){
			// The header is added only when pull-down is enabled; the configured distances are
			// converted from dp to px.
			setHeader(getProperty("header"));
			nativeView.setPullDownEndDistance(Tools.dip2px(context,getProperty("pullDownEndDistance")));
			nativeView.setPullDownDistance(Tools.dip2px(context,getProperty("pullDownDistance")));
		}
		if(nativeView.isEnablePullUp()){
			nativeView.setPullUpEndDistance(Tools.dip2px(context,getProperty("pullUpEndDistance")));
			nativeView.setPullUpDistance(Tools.dip2px(context,getProperty("pullUpDistance")));
			setFooter(getProperty("footer"));
		}

		if (items == null) {
			new RuntimeException("listView data 为null");
		}
		if (templates == null) {
			new RuntimeException("listView template为null");
		}
		// Built after the items and template are parsed, and handed this model and the click-tag
		// map.
		adapter = new ExpandableAdapter(context, items, templates, getModelId(),onClickTags, this);
		nativeView.setAdapter(adapter);
		// Runs after setAdapter, because the group count comes from the adapter's data.
		setExpandGroup(this.getFinalProperty("expandGroup"));
	}

	public String getExpandImg() {
		return expandImg;
	}

	public String getUnExpandImg() {
		return unExpandImg;
	}

	public void setExpandImg(String img) {
		this.expandImg = img;
	}

	public void setUnExpandImg(String img) {
		this.unExpandImg = img;
	}

	/**
	 * add new items to listView
	 *
	 * @param jsonArray
	 */
	public void appendItems(String jsonArray) {
		// The input is an object such as {position, items}. "bottom" appends and any other value
		// prepends: [A,B] plus [C] at the top gives [C,A,B]. The existing array object is kept,
		// and the adapter is not notified here.
		if (jsonArray != null) {
			JSONObject json = JSONObject.parseObject(jsonArray);
			String position = JsonUtil.getString(json, "position");
			JSONArray tempItems = JSONArray.parseArray(JsonUtil.getString(json,
					"items"));
			if ("bottom".equals(position)) {
				this.items.addAll(tempItems);
			} else {
				// New items are placed first in the temporary array, then copied back so
				// this.items keeps its identity.
				tempItems.addAll(this.items);
				this.items.clear();
				this.items.addAll(tempItems);
			}
		}
	}

	/**
	 * set the items for listView
	 * 
	 * @param jsonArray
	 */
	public void setItems(String jsonArray) {
		if (jsonArray != null) {
			// Every group starts with the collapsed image; removing and re-adding at the same
			// index keeps the order.
			JSONArray arr = JSONArray.parseArray(jsonArray);
			for(int i = 0; i < arr.size(); i++){
				JSONObject json = arr.getJSONObject(i);
				json.put("expandImg", unExpandImg);
				arr.remove(i);
				arr.add(i, json);
			}
			this.items = arr;
			// Before render() there is no adapter, so only the field is set.
			if (this.adapter != null) {
				this.adapter.setDatas(this.items);
			}
		}
	}

	/**
	 * The input is {group, row, item}. The child at row in that group's subList is replaced in
	 * place; getIntValue yields 0 when a key is missing.
	 */
	public void updateItem(String value) {
		JSONObject json = JSONObject.parseObject(value);
		int group = json.getIntValue("group");
		int row = json.getIntValue("row");
		JSONObject item = json.getJSONObject("item");

		JSONArray array = this.items.getJSONObject(group).getJSONArray("subList");
		array.remove(row);
		array.add(row, item);

		if (this.adapter != null) {
			this.adapter.setDatas(this.items);
			this.adapter.notifyDataSetChanged();
		}

	}

	/**
	 * set the listView template
	 * 
	 * @param json
	 */
	public void setTemplate(String json) {
		// An empty value leaves any earlier template in place.
		if (!Tools.isStrEmpty(json)) {
			templates = JSONObject.parseObject(json);
		}
	}

	public void reLoad() {
		// Needs the adapter created in render().
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {

	}

	public String getItems() {
		return items.toString();
	}

	/**
	 * Unlike the String overload, this neither updates the adapter nor sets "expandImg".
	 */
	public void setItems(JSONArray items) {
		this.items = items;
	}

	public void setExpandGroup(String expandGroup) {
		if (!Tools.isStrEmpty(expandGroup)) {
			int total = nativeView.getCount();
			int expand = Integer.parseInt(expandGroup);
			// The check keeps the index within the row count: with a count of 3, "2" expands and
			// "3" is ignored.
			if (expand + 1 <= total) {
				nativeView.expandGroup(expand);
			}
		}
	}

	@Override
	public void onGroupExpand(int groupPos) {
		// The event name is the model id plus "onGroupItemClick"; the group's position and JSON
		// are passed along.
		EventManager.callBack(context, getModelId()
						+ "onGroupItemClick",
				groupPos, "groupListView", items.get(groupPos));
	}

	@Override
	public boolean onChildClick(ExpandableListView exList, View v,
			int groupPos, int childPos, long id) {
		EventManager.callBack(context, getModelId()
						+ "onChildItemClick",
				groupPos, childPos, "childListView",
				getChild(groupPos, childPos));

		// Returning true marks the click as consumed.
		return true;
	}

	/**
	 * Returns null when the group or its subList is missing.
	 */
	public JSONObject getChild(int groupPos, int childPos) {
		JSONObject group = items.getJSONObject(groupPos);
		if (group != null) {
			JSONArray children = group.getJSONArray("subList");
			if (children != null) {
				return children.getJSONObject(childPos);
			}
		}
		return null;
	}

	public String getModelByTag(String value) {
		JSONObject json = JSONObject.parseObject(value);
		String group = json.getString("group");
		String row = json.getString("row");
		String tag = json.getString("tag");

		// The lookup key joins the fields in the order tag, row, group: tag "btn", row "2", group
		// "0" gives "btn20".
		IModel model = context.getObjectByKey(tag+row+group);
		return model.getType();
	}

	public void setDividerHeight(String value) {
		if (!Tools.isStrEmpty(value)) {
			// The height is taken as a raw pixel count.
			nativeView.setDividerHeight(Integer.parseInt(value));
		}
	}

	public void setDividerColor(String value) {
		if (!Tools.isStrEmpty(value)) {
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException otherwise.
			nativeView.setDivider(new ColorDrawable(Color.parseColor(value)));
		}
	}

	public void setDividerImage(String value) {
		if (!Tools.isStrEmpty(value)) {
			Bitmap bitmap = ImageUtil.getIImageCache().getBitmapFromLocal(
					value, context, true);
			// If the cached bitmap is missing, the current divider is left unchanged.
			if (bitmap != null) {
				nativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
			}
		}
	}

	private void setOnClickTags(String property) {
		if(!Tools.isStrEmpty(property)){
			JSONArray array = JSONArray.parseArray(property);
			if(array!=null){
				for(int i=0;i<array.size();i++){
					// Only the keys matter here; duplicate tags collapse into one entry.
					onClickTags.put(array.getString(i), "");
				}
			}
		}
	}

	public void setEnablePullDown(String value) {
		// Only the exact string "true" enables pull-down; any other value leaves the current
		// setting as it is.
		if (!Tools.isStrEmpty(value) && "true".equals(value)) {
			nativeView.setEnablePullDown(true);
		}
	}

	public void setDividerVisible(String value){
		if (!Tools.isStrEmpty(value)) {
			if("true".equals(value)){
				// An opaque black divider.
				nativeView.setDivider(new ColorDrawable(0xFF000000));
				nativeView.setDividerHeight(1);
			}
			if("false".equals(value)){
				nativeView.setDivider(null);
			}
		}
	}

	public void setEnablePullUp(String value) {
		if (!Tools.isStrEmpty(value) && "true".equals(value)) {
			nativeView.setEnablePullUp(true);
		}
	}

	public void setFooter(String footer){
		if (!Tools.isStrEmpty(footer)) {
			JSONObject js = JSONObject.parseObject(footer);
			if(js !=null){
				// The footer is built from its JSON description, rendered, and added with zero
				// height at first.
				INativeUIModel newNative = context.createUIModel(js);
				newNative.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 0));
				newNative.render();
				nativeView.addFooterView(newNative.getNativeWidget());
			}
		}
	}

	public void setHeader(String header){
		if (!Tools.isStrEmpty(header)) {
			JSONObject js = JSONObject.parseObject(header);
			if(js != null){
				// Same as setFooter, except the view is added as a list header.
				INativeUIModel newNative = context.createUIModel(js);
				newNative.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 0));
				newNative.render();
				nativeView.addHeaderView(newNative.getNativeWidget());
			}
		}
	}

	@SuppressLint("NewApi")
	public void setScrollBarStyle(String style){
		if (!Tools.isStrEmpty(style)) {
			if("always".equals(style)){
				// "always" sets a 600000 ms fade duration so the bars stay visible; "auto" enables
				// both bars, and any other value hides both.
				nativeView.setScrollBarFadeDuration(600000);
			}else if("auto".equals(style)){
				nativeView.setHorizontalScrollBarEnabled(true);
				nativeView.setVerticalScrollBarEnabled(true);
			}else{
				nativeView.setHorizontalScrollBarEnabled(false);
				nativeView.setVerticalScrollBarEnabled(false);
			}
		}
	}
}
