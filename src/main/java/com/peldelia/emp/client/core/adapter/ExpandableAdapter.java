/*
 * Binds a JSON array of group objects, each holding its child objects in an optional "subList"
 * array, to an Android expandable list, building every group and child row from a JSON template.
 * The constructor numbers the templates in their keySet order, and each row's "template" field
 * picks its view type through that numbering. A new row is parsed by
 * context.createListviewUIModel, rendered, and its model kept as the view's tag so recycled views
 * reuse it. Each bind pushes values into tagged widgets, registers them in context.getObjects(),
 * and wires script callbacks through EventManager whose names start with modelId. Expanding or
 * collapsing a group rewrites that group's "expandImg" and refreshes the list.
 */
package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandableAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Group objects, read by index in getGroup and getChild and changed in place by
	 * onGroupExpanded and onGroupCollapsed.
	 */
	private JSONArray datas;
	private JSONObject templates;  //key是templateName,value是json描述模板
	private String modelId;   //对应的native控件modelid
	private NativeExpandListView listViewModel;
	
	// key是keyName,value是id 。例如：itemType ： 0， itemType：1
	private HashMap<String,String> keyIds = new HashMap<String,String>();
    // key是id，value是keyName 。例如：0：itemType，1：itemType
	private HashMap<String,String> idKeys = new HashMap<String,String>();
	private BaseActivity context;
	//模板中的可点击内容
	private Map<String,String> onclickTags ;
	
	public  ExpandableAdapter(BaseActivity context,JSONArray datas, JSONObject templates,String modelId,Map<String,String> onclickTags,
			NativeExpandListView listViewModel){
		this.datas = datas;
		this.context = context;
		this.templates = templates;
		this.modelId = modelId;
		this.onclickTags = onclickTags;
		this.listViewModel = listViewModel;
	    // Numbers templates in keySet iteration order, storing ids as strings; for keys "a" then
	    // "b" this gives keyIds {a:"0", b:"1"} and idKeys {"0":a, "1":b}, and the type methods
	    // parse them back to ints.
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
	public Object getChild(int groupPos, int childPos) {
		  // Returns null when the group has no "subList"; getChildType and getChildView cast the
		  // result to JSONObject, so every child is expected to be an object.
		  JSONObject group = datas.getJSONObject(groupPos);
          if (group!=null) {
  		    JSONArray children = group.getJSONArray("subList");
  		    if (children!=null) {
  		    	return children.get(childPos);
  			}
			
		}
		return null;
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		// The id is the index within its group only, so children at the same index in different
		// groups share an id.
		return childPos;
	}

	//为模板分配id
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		JSONObject obj = (JSONObject)getChild(groupPosition, childPosition);
		String tempType = (String) obj.get("template");
		// An empty or unknown template name maps to type 0, i.e. the first template in keySet
		// order.
		if(Tools.isStrEmpty(tempType)||!keyIds.containsKey(tempType)){
			return 0;
		}
		return Integer.parseInt(keyIds.get(tempType));
	}
	
	@Override
	public int getChildTypeCount() {
		// Group and child types share one numbering, so every type returned lies in 0 to
		// templates.size()-1.
		return templates.size();
	}
	
	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild, 
			View convertView, ViewGroup parent) {
		
		BaseWidgetModel rowmModel;
		// The type is computed first because a convertView handed back by the list has the same
		// type, so a recycled row already uses this child's template.
		int templateType = getChildType(groupPos, childPos);
		if(convertView == null){
			// Both maps start empty and are filled by createListviewUIModel: tagViews with one
			// widget per tag, adapterTagViews with extra widgets grouped under a tag.
			HashMap<String,BaseWidgetModel> tagViews = new HashMap<String,BaseWidgetModel>();
			HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
			
			// If the numbered template is missing, the list-wide template named
			// modelId+"NativeListView" is tried; when both are missing the error is logged and
			// null is still passed on.
			String templateName = idKeys.get(templateType+"");
			JSONObject tem = templates.getJSONObject(templateName);
			if(tem == null){
				tem = templates.getJSONObject(modelId+"NativeListView");
			}
			if(tem == null){
				Log.e("listView 模版出错：", "第"+groupPos+"组，第"+childPos+"行没有模版");
			}
			//将模板json文件解析成NativeModel
			INativeUIModel newNative = context.createListviewUIModel(tem,null,tagViews,adapterTagViews);
			newNative.setLayoutParams(new AbsListView.LayoutParams
					(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
			((BaseWidgetModel)newNative).setTagViews(tagViews);
			((BaseWidgetModel)newNative).setAdapterTagViews(adapterTagViews);
			//渲染成NativeView
			newNative.render();
			//获取创建好的NativeView
			convertView = newNative.getNativeWidget();
			// Storing the model as the tag lets a recycled view reach its widget maps without
			// parsing the template again.
			convertView.setTag(newNative);
		}
		
		// Blocking descendant focus keeps focusable widgets inside the row from taking focus away
		// from the row itself.
		if (convertView instanceof ViewGroup) {
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		//遍历布局树中有效标签
		rowmModel = (BaseWidgetModel) convertView.getTag();
		// Only container rows carry tag maps; any other model is returned without binding values.
		if(rowmModel instanceof BaseContainerUIModel){
			HashMap<String,BaseWidgetModel> tagViews = rowmModel.getTagViews();
			Iterator<String> iterator = tagViews.keySet().iterator();
			JSONObject values = (JSONObject)getChild(groupPos, childPos);
			while(iterator.hasNext()){
				String key = iterator.next();
				BaseWidgetModel child = tagViews.get(key);
				String tag = child.getTag();
				if(!Tools.isStrEmpty(child.getTag())){
					// The id joins tag, child index and group index with no separator, e.g. tag
					// "name", child 3, group 12 gives "name312"; it is the key under which the
					// widget is put into context.getObjects().
					child.setModelId(child.getTag()+""+childPos+""+groupPos);
					context.getObjects().put(child.getModelId(), child);
				}
				// A key that is absent in this child clears the widget, so a recycled row does
				// not keep its previous value.
				String value = JsonUtil.getString(values, tag);
				if(value == null){
					value = "";
				}
				child.setValue(value);
				// Extra widgets listed under the same tag receive the same value as the main
				// widget.
				List<BaseWidgetModel> adapterTags = rowmModel.getAdapterTagViews().get(tag);
				if(adapterTags!=null&&adapterTags.size() > 0){
					for (int i = 0; i < adapterTags.size(); i++) {
						adapterTags.get(i).setValue(value);
					}
				}
				if(!Tools.isStrEmpty(child.getTag())){
					child.setModelId(child.getTag()+""+childPos+""+groupPos);
					context.getObjects().put(child.getModelId(), child);
				}
				// Only tags listed in onclickTags get listeners, and they are reattached on every
				// bind, so a recycled row's listeners always point at its current group and child.
				if(onclickTags.containsKey(tag)){
					dealEvent(rowmModel,groupPos,childPos,tag);
				}
			}
		}
		
		return convertView;
	}
	
	//为模板分配id
	@Override
	public int getGroupType(int groupPosition) {
		// Same mapping as getChildType, using the group's own "template" field.
		JSONObject obj = (JSONObject)getGroup(groupPosition);
		String tempType = (String) obj.get("template");
		if(Tools.isStrEmpty(tempType)||!keyIds.containsKey(tempType)){
			return 0;
		}
		return Integer.parseInt(keyIds.get(tempType));
	}
	
	@Override
	public int getGroupTypeCount() {
		return templates.size();
	}


	@Override
	public int getChildrenCount(int groupPos) {
		JSONObject json = (JSONObject) getGroup(groupPos);
		// A group without "subList" reports zero children.
		return json.getJSONArray("subList")==null ? 0: json.getJSONArray("subList").size();
	}


	@Override
	public Object getGroup(int groupPosition) {
		return datas.getJSONObject(groupPosition);
	}


	@Override
	public int getGroupCount() {
		// A null data array yields zero groups.
		return datas == null? 0: datas.size();
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		JSONObject obj = (JSONObject)getGroup(groupPosition);
		// The collapsed image is written into the group object, which is then removed and re-added
		// at the same index, and notifyDataSetChanged makes getGroupView bind the new "expandImg"
		// value before the base class is notified.
		obj.put("expandImg",listViewModel.getUnExpandImg());
		datas.remove(groupPosition);
		datas.add(groupPosition, obj);
		notifyDataSetChanged();
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		JSONObject obj = (JSONObject)getGroup(groupPosition);
		// Mirror of onGroupCollapsed with the expanded image.
		obj.put("expandImg",listViewModel.getExpandImg());
		datas.remove(groupPosition);
		datas.add(groupPosition, obj);
		notifyDataSetChanged();
		super.onGroupExpanded(groupPosition);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		BaseWidgetModel rowmModel;
		//复用行布局
		int templateType = getGroupType( groupPosition);
		if(convertView == null){
			//获取自定义布局（模板）
			HashMap<String,BaseWidgetModel> tagViews = new HashMap<String,BaseWidgetModel>();
			String templateName = idKeys.get(templateType+"");
			JSONObject tem = templates.getJSONObject(templateName);
			if(tem == null){
				tem = templates.getJSONObject(modelId+"NativeListView");
			}
			if(tem == null){
				Log.e("listView 模版出错：", "第"+groupPosition+"组没有模版");
			}
			//将模板json文件解析成NativeModel
			INativeUIModel newNative = context.createListviewUIModel(tem, null, tagViews,new HashMap<String, ArrayList<BaseWidgetModel>>());
			// Group rows keep no adapterTagViews, so only tagViews widgets are filled for groups.
			newNative.setLayoutParams(new AbsListView.LayoutParams
					(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT));
			((BaseWidgetModel)newNative).setTagViews(tagViews);
			//渲染成NativeView
			newNative.render();
			//获取创建好的NativeView
			convertView = newNative.getNativeWidget();
			convertView.setTag(newNative);
		}
		
		if (convertView instanceof ViewGroup) {
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		//遍历布局树中有效标签
		rowmModel = (BaseWidgetModel) convertView.getTag();
		//设置列表中各组件值
		if(rowmModel instanceof BaseContainerUIModel){
			// Final copy of the position so the click listener below can capture it.
			final int groupIndex = groupPosition;
			try {
				JSONObject obj = (JSONObject) getGroup(groupPosition);
				// Binding walks the group's JSON keys rather than the widgets, so a widget whose
				// key is absent from this group is left untouched on this bind.
				Iterator<String> it = obj.keySet().iterator();
				while (it.hasNext()) {
					final String key = it.next();
					BaseWidgetModel child = rowmModel.getTagViews().get(key);
					if(child!=null){
						if(!Tools.isStrEmpty(child.getTag())){
							// Group widget ids are tag plus group index, e.g. "title4".
							child.setModelId(child.getTag()+groupPosition);
							context.getObjects().put(child.getModelId(), child);
						}
						child.setValue(obj.getString(key));
						if(onclickTags.containsKey(key)){
						    // The callback name is read from getModelId() and the group is fetched
						    // from datas when the click happens, so later changes to either are
						    // what the script receives.
						    child.getNativeWidget().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EventManager.callBack(context, 
											getModelId() + "onGroupItemClick", groupIndex,key,getGroup(groupIndex));
								}
							});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are reported stable even though they are plain positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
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
	
	/**
	 * Adds click and long-click callbacks to the child widget with this tag, passing group, child,
	 * key and the child JSON to the script side.
	 */
	private void dealEvent(BaseWidgetModel rowmModel , int groupPos,int childPos,String tag){
		// Final copies so the anonymous listeners can capture the position and tag.
		final int groupIndex = groupPos;
		final int childIndex = childPos;
		final String key = tag;
		BaseWidgetModel keyTag = rowmModel.getTagViews().get(key);
		if(keyTag != null){
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0){
					JSONArray json = new JSONArray();
					try {
						json.add(groupIndex);
						json.add(childIndex);
						json.add(key);
						json.add(getChild(groupIndex,childIndex));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sends "onChildItemClick" with group index, child index, tag and the child
					// object, the latter looked up when the click happens.
					EventManager.callBack(context, 
							getModelId() + "onChildItemClick", groupIndex,childIndex,key,getChild(groupIndex,childIndex));
				}
			};
			// The listener goes both on the widget model and on its native view.
			keyTag.setOnClickListener(clickListener);
			keyTag.getNativeWidget().setOnClickListener(clickListener);
			
			View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					JSONArray json = new JSONArray();
					try {
						json.add(groupIndex);
						json.add(childIndex);
						json.add(key);
						json.add(getChild(groupIndex,childIndex));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EventManager.callBack(context, 
							getModelId() + "onChildItemLongClick",groupIndex,childIndex,key, getChild(groupIndex,childIndex));
					// Returning false leaves the long click unconsumed.
					return false;
				}
			};
			keyTag.setOnLongClickListener(longClickListener);
			keyTag.getNativeWidget().setOnLongClickListener(longClickListener);
			keyTag.getNativeWidget().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONArray json = new JSONArray();
					try {
						json.add(groupIndex);
						json.add(childIndex);
						json.add(key);
						json.add(getChild(groupIndex, childIndex));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EventManager.callBack(context, 
							getModelId() + "onChildItemClick", groupIndex,childIndex,key,getChild(groupIndex,childIndex));
				}
			});
		}
	}
	

}
