/*
 * Builds a tab widget from a bottom GridView bar of buttons plus a TabHost, where each tab
 * launches GroupActivity1 with that item's page URL. creatUi inflates the layout and finds the
 * TabHost, so it must run before render, which uses nativeView and tabHost. render reads the
 * "tabItems" JSON and "selectTabId" properties, builds the bar and its TabBtnAdapter, adds one tab
 * per item, and highlights the chosen button. A bar click calls SwitchActivity to move the adapter
 * highlight and then switches the TabHost to the tab with the same index, using the shared index
 * string selectTabId.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.peldelia.emp.client.core.BaseActivity;
import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.core.activitys.GroupActivity1;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;

@SuppressWarnings("deprecation")
public class NativeTabHost extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	/**
	 * 底部标签
	 */
	private GridView gvBottomBar;
	/**
	 * One JSON object per tab, read for "pageUrl" here and for "text", "icon" and "selectIcon" by
	 * the adapter; it is set in render.
	 */
	private JSONArray tabItems;
	private LayoutInflater inflater;
	private TabBtnAdapter tabBtnAdapter;
	/**
	 * Zero-based tab index kept as a decimal string; it is parsed with Integer.parseInt, so a
	 * non-numeric value throws NumberFormatException in render.
	 */
	private String selectTabId;
	
	private View nativeView = null;
	/**
	 * Tag prefix taken from this object's toString; tab i gets the tag prefix + i, so tab 2 is
	 * tagged prefix + "2".
	 */
	private String tabTag = this.toString();
	private TabHost tabHost;
	public NativeTabHost(BaseActivity context) {
		super(context);
		this.setType("Tab");
	}
	
	@Override
	public void creatUi() {
		inflater = LayoutInflater.from(context);
		nativeView = inflater.inflate(R.layout.tabhost,null);
		tabHost = (TabHost) nativeView.findViewById(R.id.tabhost);

		this.setNativeWidget(nativeView);
	}
	
	@Override
	public void render() {
		
		super.render();
		
		// On a parse failure the exception is printed and AppException.raise is called with a
		// message.
		try {
			//底部菜单
			tabItems =  JSONArray.parseArray(this.getProperty("tabItems"));
			selectTabId = this.getProperty("selectTabId");
			// A missing property selects the first tab.
			if(selectTabId == null){
				selectTabId = "0";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppException.raise("tabItems failed!!!!");
		}
		// Order matters: shwoTabItems creates tabBtnAdapter, which SwitchActivity needs, and both
		// later steps read tabItems.
		shwoTabItems();
		setupIntent();
		SwitchActivity(Integer.parseInt(selectTabId));
	}
	
	private void shwoTabItems(){ 
		gvBottomBar = (GridView) nativeView.findViewById(R.id.gridview);
		
		//背景
		String menueBackground = this.getFinalProperty("menueBackground");
		if(menueBackground != null){
			ImageUtil.getIImageCache(context).setViewsBackGround(gvBottomBar, menueBackground);
		}
		//背景色
		String menueBackgroundColor = this.getFinalProperty("menueBackgroundColor");
		if(menueBackgroundColor != null){
			gvBottomBar.setBackgroundColor(Color.parseColor(menueBackgroundColor));
		}
		
		
		// One column per item keeps all buttons on a single row; for example, four items give four
		// columns.
		gvBottomBar.setNumColumns(tabItems.size());
		// The transparent selector hides the grid's own press highlight, so the selection is shown
		// only by TabBtnAdapter.setFocus.
		gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvBottomBar.setGravity(Gravity.CENTER);
		gvBottomBar.setVerticalSpacing(0);
		
		//tab样式
		String tab_selected_image = this.getFinalProperty("backgroundSelImage");
		String tab_selected_color = this.getFinalProperty("backgroundSelColor");
		String tab_text_color = this.getFinalProperty("textColor");
		String tab_text_size = this.getFinalProperty("textSize");
		// Style strings are passed as read; a null value means that style is not applied.
		tabBtnAdapter = new TabBtnAdapter(this.getContext(), tabItems, tab_selected_image,tab_selected_color,tab_text_color,tab_text_size);
		gvBottomBar.setAdapter(tabBtnAdapter);
		
		gvBottomBar.setOnItemClickListener(new ItemClickEvent());
	}
	private void setupIntent() {
		/**  设置tabhost 的布局 **/
		tabHost = (TabHost) tabHost.findViewById(R.id.tabhost);
		/** 初始化tabhost **/
		tabHost.setup(this.getContext().getMactivityGroup());
		/** tabhost TabSpec的设置 **/
		TabHost localTabHost = tabHost;
		for(int i = 0; i < tabItems.size(); i++) {   
			String url = null;
            Intent intent = new Intent(context,GroupActivity1.class);
            try {
            	// If reading fails, the exception is only printed, url stays null and no "url"
            	// extra is added.
            	url = tabItems.getJSONObject(i).getString("pageUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            if(url !=null){
            	intent.putExtra("url", url);
            }
            // Only the selected tab's intent carries jsonData; for example, with selectTabId "1"
            // only the second tab gets the context's getParams_2 value.
            if(i == Integer.parseInt(selectTabId)){
                String prama = context.getParams_2();
                intent.putExtra("jsonData",prama);
            }
            // Each tab's indicator label is "t" plus its index.
            localTabHost.addTab(this.buildTabSpec(tabTag + i, "t" + i, intent));
		}   
		/** 选中指定的tab，默认第一个 **/
		if (selectTabId != null) {   
			localTabHost.setCurrentTabByTag(tabTag + selectTabId);
		}  else{	
			localTabHost.setCurrentTabByTag(tabTag + "0");
		}
	}
	
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(resLabel).setContent(content);
    }
	
	/**
	 * The grid position is used directly as the tab index because tags are built from the same
	 * index.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SwitchActivity(position);
			tabHost.setCurrentTabByTag(tabTag+position);
		}
	}
	   
	/**
	 * Updates the stored index and the adapter highlight but not the TabHost's current tab. An
	 * index past the last item is stored as given, while the adapter highlights tab 0.
	 */
	public void SwitchActivity(int id){
		selectTabId = id+"";
		tabBtnAdapter.setFocus(id);
	}

	public String getSelectTabId() {
		return selectTabId;
	}

	public void setSelectTabId(String selectTabId) {
		this.selectTabId = selectTabId;
	}

	@Override
	public void setValue(String jsonValue) {
		
	}

	@Override
	public String getValue() {
		return null;
	}
}
