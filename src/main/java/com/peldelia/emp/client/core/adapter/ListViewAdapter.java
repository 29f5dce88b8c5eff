/*
 * Binds a flat JSON array of row objects to an Android list, building each row from a JSON
 * template chosen by the row's "template" field, with templates numbered in keySet order in the
 * constructor. A new row is parsed by context.createListviewUIModel, rendered and cached as the
 * view's tag for recycling. On each bind the row's horizontal scroll is reset when the template
 * sets "overflow", side-bar sort fields are written into the row when the side bar is enabled, and
 * values are then pushed into widgets either by walking the widgets or by walking the data keys.
 * Widgets are registered in context.getObjects() under tag plus position, and tags in onclickTags
 * get click callbacks named after modelId.
 */
package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListViewAdapter extends BaseAdapter{
	
	private JSONArray datas;
	private JSONObject templates;  //key是templateName,value是json描述模板
	private String modelId;  //对应的native控件modelid
	private NativeListView listViewModel;
	// key是keyName,value是id 。例如：itemType ： 0， itemType：1
	private HashMap<String,String> keyIds = new HashMap<String,String>();
    // key是id，value是keyName 。例如：0：itemType，1：itemType
	private HashMap<String,String> idKeys = new HashMap<String,String>();
	private BaseActivity context;
	//模板中的有效标签
	private Map<String,String> onclickTags;
	public BaseWidgetModel currentChild;
	
	public  ListViewAdapter(BaseActivity context,JSONArray datas, JSONObject templates,String modelId,
			Map<String,String> onclickTags,NativeListView listViewModel){
		this.datas = datas;
		this.context = context;
		this.templates = templates;
		this.modelId = modelId;
		this.onclickTags = onclickTags;
		this.listViewModel = listViewModel;
	    Set<String> keys = templates.keySet();
	    int i = 0;
	    for (Iterator<String> it = keys.iterator();it.hasNext();) {
	    	String key = it.next();
	    	keyIds.put(key,i+"");
	    	idKeys.put(i+"", key);
		     i++;
	    } 
	}
	
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row object.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return templates.size();
	}
	
	//为模板分配id
	@Override
	public int getItemViewType(int position) {
		// Rows are cast to JSONObject, so every entry of datas is expected to be an object.
		JSONObject rowjson = (JSONObject) datas.get(position);
		String tempType = (String) rowjson.get("template");
		// An empty or unknown template name falls back to type 0, the first template in keySet
		// order.
		if(Tools.isStrEmpty(tempType)||!keyIds.containsKey(tempType)){
			return 0;
		}
		return Integer.parseInt(keyIds.get(tempType));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int templateType = getItemViewType(position);
		BaseWidgetModel rowModel;
		//复用行布局,创建convertView
		if(convertView == null){
			HashMap<String,BaseWidgetModel> tagViews = new HashMap<String,BaseWidgetModel>();
			HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
			// If the numbered template is missing, the list-wide modelId+"NativeListView" template
			// is tried; if that is missing too the error is logged and null is passed on.
			String templateName = idKeys.get(templateType+"");
			JSONObject tem = templates.getJSONObject(templateName);
			if(tem == null){
				tem = templates.getJSONObject(modelId+"NativeListView");
			}
			if(tem == null){
				Log.e("listView 模版出错：", "第"+position+"行没有模版");
			}
			//将模板json文件解析成NativeModel
			INativeUIModel newNative = context.createListviewUIModel(tem, null, tagViews,adapterTagViews);
			newNative.setLayoutParams(new AbsListView.LayoutParams
					(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
			((BaseWidgetModel)newNative).setAdapterTagViews(adapterTagViews);
			((BaseWidgetModel)newNative).setTagViews(tagViews);
			//渲染成NativeView
			newNative.render();
			//获取创建好的NativeView
			convertView = newNative.getNativeWidget();
			// Caching the model on the view lets recycled rows skip template parsing.
			convertView.setTag(newNative);
		}
		
		if (convertView instanceof ViewGroup) {
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		
		//遍历布局树rowModel,设置列表中各组件值
		rowModel = (BaseWidgetModel) convertView.getTag();
		
		//滚动重置
		String overflow = rowModel.getFinalProperty("overflow");
		// A recycled row would otherwise keep the previous item's scroll offset; it is scrolled to
		// x 0 with zero duration, and the cast expects such rows to be NativePanel models.
		if(!Tools.isStrEmpty(overflow))
			((NativePanel)rowModel).scrollToX("{'x':0,'during':0}");
		
		//遍历布局树中有效标签
		HashMap<String,BaseWidgetModel> tagViews = rowModel.getTagViews();
        
      //处理排序(按字母分组)
		JSONObject json = datas.getJSONObject(position);
		// When this row is the first one for its "_sortLetter" it gets the letter in both
		// "sortText" and "sortTextDiv", otherwise "sortTextDiv" is cleared; e.g. rows A, A, B with
		// first positions {A:"0", B:"2"} leave row 1 with "" and give row 2 "B". The fields are
		// written into datas so they bind below like any other field.
		if(listViewModel.getEnableSideBar() == true){
			getSectionForPosition(position);
			if (position == getPositionForSection(position)) {
				datas.getJSONObject(position).put("sortText", json.get("_sortLetter"));
				datas.getJSONObject(position).put("sortTextDiv", json.get("_sortLetter"));
			}else{
				datas.getJSONObject(position).put("sortTextDiv", "");
			}
		}	
		
		// With at least as many widgets as row fields the widgets are walked, clearing absent
		// keys; otherwise the union of row keys and clickable tags is walked.
		if(tagViews.size() >= datas.getJSONObject(position).size()){
			dealForByTag(position,tagViews,rowModel);
		}else{
			dealForByData(position,tagViews,rowModel);
		}
		return convertView;
	}
	
	/**
	 * The key set joins the row's fields with the clickable tags so clickable widgets get
	 * listeners even when the row has no value for them.
	 */
	private void dealForByData(int position,HashMap<String,BaseWidgetModel> tagViews,BaseWidgetModel rowModel){
		try {
			JSONObject obj = datas.getJSONObject(position);
			Set<String> set = new HashSet<String>();
			set.addAll(obj.keySet());
			set.addAll(onclickTags.keySet());
			Iterator<String> it = set.iterator(); //同时处理数据中的字段和模板中定义的可点击标签
			while (it.hasNext()) {
				String key = it.next();
				List<BaseWidgetModel> adapterTags = rowModel.getAdapterTagViews().get(key);
				if(adapterTags!=null&&adapterTags.size() > 0){
					for (int i = 0; i < adapterTags.size(); i++) {
						adapterTags.get(i).setValue(obj.getString(key));
					}
				}
				BaseWidgetModel child = tagViews.get(key);
				if(child==null){
					// Tags missing from tagViews are searched for in the row's widget tree.
					child = rowModel.findModelByTag(key);
				}
				if(child!=null){
					// For a clickable tag absent from the row this value is null and is passed to
					// setValue unchanged.
					String value = obj.getString(key);
					child.setValue(value);
				
					if(!Tools.isStrEmpty(child.getTag())){
						// Widget ids are tag plus position, e.g. "price7".
						child.setModelId(child.getTag()+position);
						context.getObjects().put(child.getModelId(), child);
					}
				}
				if(onclickTags.containsKey(key)){
					dealEvent(rowModel,position,key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void dealForByTag(int position,HashMap<String,BaseWidgetModel> tagViews,BaseWidgetModel rowModel){
		Iterator<String> iterator = tagViews.keySet().iterator();
		JSONObject values = datas.getJSONObject(position);
		while(iterator.hasNext()){
			String key = iterator.next();
			BaseWidgetModel child = tagViews.get(key);
			String tag = child.getTag();
			// A null value is bound as an empty string, so the recycled widget drops its previous content.
			String value = JsonUtil.getString(values, tag);
			if(value == null){
				value = "";
			}
			List<BaseWidgetModel> adapterTags = rowModel.getAdapterTagViews().get(tag);
			if(adapterTags!=null&&adapterTags.size() > 0){
				for (int i = 0; i < adapterTags.size(); i++) {
					adapterTags.get(i).setValue(value);
				}
			}
			child.setValue(value);
			if(!Tools.isStrEmpty(child.getTag())){
				child.setModelId(child.getTag()+position);
				context.getObjects().put(child.getModelId(), child);
			}
			// Listeners are reattached on each bind, so a recycled row reports its current
			// position.
			if(this.onclickTags.containsKey(tag)){
				dealEvent(rowModel,position,tag);
			}
		}
	}
	
	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}
	
	private void dealEvent(BaseWidgetModel rowmModel , int position,String tag){
		final int itemIndex = position;
		final String key = tag;
		
		//获取对应key值的相关组件加载事件
		BaseWidgetModel keyTag = rowmModel.getTagViews().get(key);
		if(keyTag != null){
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends "onItemClick" with position, tag, the row object read from datas at
					// click time, and the adapter's modelId.
					EventManager.callBack(context, 
							getModelId() + "onItemClick", itemIndex,key,datas.get(itemIndex),getModelId());
				}
			};
			keyTag.setOnClickListener(clickListener);
			keyTag.getNativeWidget().setOnClickListener(clickListener);
			
			View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					EventManager.callBack(context, 
							getModelId() + "onItemLongClick",itemIndex,key, datas.get(itemIndex),getModelId());
					// Returning false leaves the long click unconsumed.
					return false;
				}
			};
			
			keyTag.setOnLongClickListener(longClickListener);
			keyTag.getNativeWidget().setOnLongClickListener(longClickListener);
		}
		
	}
	
	public int getSectionForPosition(int position) {
		// Returns the character code of the row's first "_sortLetter" character, e.g. "B" gives
		// 66; a missing value makes getString return null and charAt throw, and an empty one
		// throws an index error.
		JSONObject obj = datas.getJSONObject(position);
		String sortStr = obj.getString("_sortLetter");
		return sortStr.charAt(0);
	}

	public int getPositionForSection(int section) {
		// Takes a row index, reads that row's letter, and looks up the first position stored for
		// it; a missing or empty entry gives -1.
		JSONObject obj = datas.getJSONObject(section);
		String sortStr = obj.getString("_sortLetter");
		String position = listViewModel.getFirstPositionLetter().get(sortStr);
		if (position==null||"".equals(position)) {
			return -1;
		}else{
			return Integer.parseInt(position);
		}
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		// Takes the first character after trimming, upper-cased, e.g. "apple" gives "A" and "3d"
		// gives "#"; an empty or all-blank string throws on substring.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	

}
