/*
 * Wraps an Android ViewPager as a native UI model whose slides come from JSON: each entry either
 * builds and renders a native widget model, or becomes an empty ViewPageLayout placeholder keyed
 * by its script URL. render reads the scroll, loop, tip, position and page properties, builds the
 * dot indicator, creates the adapter and jumps to the selected slide. It then sets isRender, so
 * later setters and page edits rebuild the adapter and dots at once. Page changes map the adapter
 * position onto the page list by modulo, restyle the dots, push the index into the JavaScript
 * engine and fire an onChange callback. URL pages are loaded through loadPage, which fires
 * onLoadPage so script can supply their content via addPage; in debug mode a "_refresh" broadcast
 * naming a URL reloads that page.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeViewPager extends BaseContainerUIModel implements
		ViewPager.OnPageChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Only honoured when there are three or more pages; initPage forces a non-looping adapter
	 * below that.
	 */
	private boolean enableLoop = false;
	private boolean tipVisible = true;
	RelativeLayout.LayoutParams layoutParams = null;
	private MyViewPager viewPager = null;
	private ArrayList<View> list = null;
	/**
	 * URL pages in the order they were first loaded; a page's position here is the index reported
	 * by onLoadPage and the index addPage expects, not its slide position.
	 */
	private ArrayList<ViewPageLayout> urlPages=new ArrayList<ViewPageLayout>();
	private ArrayList<View> imageList = null;
	private ImageView imageView = null;
	private LinearLayout linearLayout;
	private ViewGroup group = null;
	private int selectedIndex = 0;
	/**
	 * Page index last seen by onPageScrolled, reported to onChange as the previous index.
	 */
	private int oldSelectedIndex = 0;
	private String tipImage = "";
	private String tipSelectedImage = "";
	private MyPagerAdapter adapter = null;
    /**
     * Stays false until render completes, so setters called earlier only store values instead of
     * rebuilding the pager.
     */
    private boolean isRender=false;
    private boolean enableScroll=true;
    /**
     * Keyed by "/src" plus the converted file name, the same key the refresh broadcast looks up.
     */
    private  HashMap<String,ViewPageLayout> pageLayouts;
	public NativeViewPager(BaseActivity context) {
		super(context);
		
	}

	@Override
	public void creatUi() {
		super.creatUi();
		View view = LayoutInflater.from(this.context).inflate(
				ResourceUtil.getLayoutId(this.context, "viewpager"), null);
		this.setNativeWidget(view);
        pageLayouts=new HashMap<String, ViewPageLayout>();
        // The refresh receiver exists only in debug or JS-debug mode and is also kept in the
        // activity's receiver list.
        if(GlobalManager.isDebugMode||GlobalManager.isJSDebugEnable){
        	IntentFilter filter = new IntentFilter();
    		filter.addAction("_refresh");
    		MyBroadcastReceiver receiver = new MyBroadcastReceiver();
    		context.getReceiverList().add(receiver);
    		context.registerReceiver(receiver, filter);
        }
	}

	@Override
	public void render() {
		super.render();
		this.group = (ViewGroup) this.getNativeWidget().findViewById(
				ResourceUtil.getId(this.context, "viewGroup"));
		this.viewPager = (MyViewPager) this.getNativeWidget().findViewById(
				ResourceUtil.getId(this.context, "viewPager"));
		
        this.viewPager.setOffscreenPageLimit(1);
		list = new ArrayList<View>();
         
		// Scroll and loop flags are read before the pages so that the initPage call below sees
		// them.
		setEnableScroll(this.getFinalProperty("enableScroll"));
		setEnableLoop(this.getFinalProperty("enableLoop"));
		   
	    setTipVisible(this.getFinalProperty("tipVisible"));
		String top=getFinalProperty("tipTop");
	     String left=getFinalProperty("tipLeft");
		  // A position is applied only when at least one of tipTop or tipLeft is given; the other
		  // falls back to its default inside setTipPosition.
		  if(top!=null||left!=null){
			  setTipPosition(left, top);
		  }
		  // Runs while isRender is still false, so each added page skips the per-page rebuild.
		  setPages(this.getFinalProperty("pages"));
		this.tipImage = this.getFinalProperty("tipImage");
		this.tipSelectedImage = this.getFinalProperty("tipSelectedImage");
		
		if (this.isTipVisible()) {
			this.init();
		}
		this.initPage();
        isRender=true;
        // Applied after isRender is set, so it moves the pager directly instead of only storing
        // the value.
        setSelectedIndex(getFinalProperty("selectedIndex"));
		
	}

	/**
	 * Builds a fresh adapter over the current list on every call; with two pages and enableLoop
	 * true the adapter still does not loop. The pager then jumps to selectedIndex without
	 * animation.
	 */
	private void initPage() {
		if (list.size() < 3) {
			this.adapter = new MyPagerAdapter(NativeViewPager.this,this.list,false);
		} else {
			this.adapter = new MyPagerAdapter(NativeViewPager.this,this.list,this.enableLoop);
		}
		this.viewPager.setAdapter(this.adapter);
		this.viewPager.setNv(this);
		this.viewPager.setEnableScroll(this.enableScroll);
		this.viewPager.setOnPageChangeListener(this);
		
		Log4j.debug("viewpager", "选中页面："+this.selectedIndex);

		this.viewPager.setCurrentItem(this.selectedIndex,false);
		
	}

	@SuppressLint("NewApi")
	private void init() {
		this.group.removeAllViews();
		if (this.isTipVisible()) {
			if(this.layoutParams!=null){
				this.group.setLayoutParams(this.layoutParams);
			}
	
			this.imageList = new ArrayList<View>();
			for (int i = 0; i < list.size(); i++) {
				imageView = new ImageView(this.context);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				imageView.setLayoutParams(lp);
		
					imageList.add(imageView);
					setImageBackground(imageView, i, this.selectedIndex);
			    this.group.addView(imageView);
				
				
			}
		}
	}

	/**
	 * An empty value keeps the current setting; any text other than "true" (case-insensitive)
	 * turns looping off.
	 */
	public void setEnableLoop(String enableLoop) {
		if(!Tools.isStrEmpty(enableLoop)){
			this.enableLoop = Boolean.parseBoolean(enableLoop);
		}
		
	}

	@Override
	public void add(String page) {
		if(!Tools.isStrEmpty(page)){
		  try {
			 View view;
            JSONObject json=JSONObject.parseObject(page);
            String slidePageUrl=json.getString("slidePageUrl");
            BaseWidgetModel model;
			if(slidePageUrl==null){
				model = (BaseWidgetModel) this.context.createUIModel(json,null);
				 this.add(model);
					model.render();
	            view = model.getNativeWidget();
				this.list.add(view);
			}else{
				ViewPageLayout layout=new ViewPageLayout(this.context,slidePageUrl);
	            this.list.add(layout);	 
			
				String jsUrl = "/src"
						+ ResourceManager.convertHtmlFileName(slidePageUrl);
	            pageLayouts.put(jsUrl, layout);
	            context.getAllUrls().add(jsUrl);
			}
		  if(isRender){
			  initPage();
			  init();
			  viewPager.getAdapter().notifyDataSetChanged();
		  }	
			} catch (JSONException e) {
				
			}
	  }
    }
	/**
	 * Expects {"index": n, "page": {...}}. The page is built and rendered as a child model, then
	 * placed into the n-th loaded URL page, replacing whatever it held. For example, the first URL
	 * page loaded is index 0 even if it is the third slide.
	 */
	public void addPage(String params){
		if(!Tools.isStrEmpty(params)){
			try {
                JSONObject json=JSONObject.parseObject(params);
                int index=json.getIntValue("index");
                BaseWidgetModel model = (BaseWidgetModel) this.context.createUIModel(json.getJSONObject("page"),null);
                this.add(model);
				model.render();
                View view = model.getNativeWidget();
                urlPages.get(index).addView(view);
                viewPager.getAdapter().notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	@Override
	public void remove(String modelId) {
		// The modelId is parsed as a position in the page list, not as a model id; non-numeric
		// text throws NumberFormatException.
		list.remove(Integer.parseInt(modelId));
		initPage();
		init();
	}

	@Override
	public void removeAll() {
		Log4j.debug("viewpager", "清空所有page!");
		super.getChildren().clear();
		list.clear();
		initPage();
		init();
	}
	
	/**
	 * Replaces the whole page list. Each add already rebuilds after render, so only an empty array
	 * needs the explicit rebuild below.
	 */
	public void setPages(String pages){
		if(!Tools.isStrEmpty(pages)){
			list.clear();
			try {
			JSONArray jsArray=JSONArray.parseArray(pages);
				
				Log4j.debug("viewpage", "下传page个数为："+jsArray.size());
				for (int i = 0; i < jsArray.size(); i++) {
					add(jsArray.get(i).toString());
				}
				if(isRender&&jsArray.size()==0){
					initPage();
					init();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
	  this.setViewGroup(this.getLinearLayout());	
			return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
	}

	public String getSelectedIndex() {
		return this.selectedIndex + "";
	}

	/**
	 * Before render the value is only stored for initPage. After render the pager jumps straight
	 * to that raw position without animation; the value is not reduced modulo the page count.
	 */
	public void setSelectedIndex(String selectedIndex) {
		if(!Tools.isStrEmpty(selectedIndex)){
			if(!isRender){
				this.selectedIndex = Integer.parseInt(selectedIndex);
			}else{
				int c=viewPager.getCurrentItem();
				int t=Integer.parseInt(selectedIndex);
				if(c+1==t||c-1==t){
					viewPager.setCurrentItem(t,false);
				}else{
					viewPager.setCurrentItem(t,false);
				}

			}
		}
		
		
	}

	public boolean isTipVisible() {
		return tipVisible;
	}

	/**
	 * After render, the dots are rebuilt only when the value actually changes; before render it is
	 * just stored.
	 */
	public void setTipVisible(String tipVisible) {
		if(!Tools.isStrEmpty(tipVisible)){
			if(this.isRender){
				if(this.tipVisible!=Boolean.parseBoolean(tipVisible))
				 {
				 this.tipVisible=Boolean.parseBoolean(tipVisible);
				 this.init();
				 }
			}
			this.tipVisible=Boolean.parseBoolean(tipVisible);
		}
	}
	/**
	 * Values are in dip and converted to pixels. A missing left centres the dots horizontally, and
	 * a missing top defaults to 30dip. The pager and dots are rebuilt so the new params take
	 * effect.
	 */
	public void setTipPosition(String left,String top){
		layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(left!=null&&!"".equals(left)){
			int x=Tools.dip2px(context, left);
			this.layoutParams.leftMargin=x;
		}else{
			this.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		}
		if(top!=null&&!"".equals(top)){
			int y=Tools.dip2px(context, top);
			
			this.layoutParams.topMargin=y;
		}else{
			this.layoutParams.topMargin=Tools.dip2px(context, "30");
		}
		initPage();
		init();
		
	}
    /**
     * Only stored; it reaches the pager on the next initPage call.
     */
    public void setEnableScroll(String enableScroll){
    	if(!Tools.isStrEmpty(enableScroll)){
    		this.enableScroll=Boolean.parseBoolean(enableScroll);
    	}
	
    } 

	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Guards the modulo against an empty list; a looping adapter's position 5 over 3 pages
		// records 2.
		if(this.list.size()!=0){
			oldSelectedIndex = position % this.list.size();
		}
	    
		
	}

	@Override
	public void onPageSelected(int position) {
		if(this.list.size()!=0){
			int tempIndex = position % this.list.size();
			
			if(this.tipVisible){
				setImageBackground(tempIndex);
			}
			
			selectedIndex = position % this.list.size();
			Log4j.debug("viewPager", "当前选中index:"+tempIndex);
			if(oldSelectedIndex==tempIndex){
				oldSelectedIndex=(oldSelectedIndex+1)%list.size();
			}
            if("inTab".equals(this.getTag())){
            	
				NativeTab tab=(NativeTab) this.getParent();
				tab.switchItem(oldSelectedIndex, selectedIndex);
			}
            
 	    this.getContext().getJavascriptEngine().evaluate("Emp.SlidePageSelectedIndex="+tempIndex);
	    EventManager.callBack(this.getContext(), getModelId()+"onChange", oldSelectedIndex,tempIndex);
			
		}

	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < imageList.size(); i++) {
			View imageView = imageList.get(i);
			setImageBackground(imageView, i, selectItems);
		}
	}

	/**
	 * The selected dot uses tipSelectedImage through the image cache, or the "page_focused"
	 * drawable when that is empty. The others use tipImage or "page_unfocused".
	 */
	private void setImageBackground(View imageView, int i, int selectItems) {
		if (i == selectItems) {
			if(this.tipSelectedImage!=null&&!"".equals(this.tipSelectedImage)){
				ImageUtil.getIImageCache().setViewsBackGround(imageView, this.tipSelectedImage);
			}else{
				imageView.setBackgroundResource(ResourceUtil.getDrawableId(this.context,"page_focused"));
			}	
		} else {
			if(this.tipImage!=null&&!"".equals(this.tipImage)){
				ImageUtil.getIImageCache().setViewsBackGround(imageView, this.tipImage);
			}else{
				imageView.setBackgroundResource(ResourceUtil.getDrawableId(this.context,"page_unfocused"));
			}
		}
	}
	public LinearLayout getLinearLayout() {
		return linearLayout;
	}
	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}
	/**
	 * Expects {"url": ...}; the resolved path falls back to the asset path when no file exists
	 * there.
	 */
	public void loadFile(String params){
		if(!Tools.isStrEmpty(params)){
			try {
				String file=JSONObject.parseObject(params).getString("url");
				file = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(file));
	
				if (!FileUtil.isFileExist(file)) {
					file = ResourceManager.convertToAssetPath(file);
				}

				// Runs the file's script inside its own scope with a separate Emp.page
				StringBuffer buffer = new StringBuffer();

				buffer.append("Emp.page.isInclude=true;new function (){");
					     buffer.append("var Emp ={};");
					     buffer.append("for(var a in window.Emp) Emp[a] = window.Emp[a];");
					
						buffer.append("Emp.page = new Emp.Page({");
							
								buffer.append("\tlayout : 'VBox',");
								buffer.append("\twidth : Emp.ViewSize.FillParent,");
								buffer.append("\theight : Emp.ViewSize.FillParent,");
								buffer.append("\thasNav : false,");
								buffer.append("\ttag : 'page'");
							
						buffer.append("}); ");
						
						// The global Emp.page is temporarily swapped for this page during an
						// include and then restored, so included scripts build into this page.
						buffer.append("Emp.includeFile = function(filePath) {");
							buffer.append("var temp = window.Emp.page;");
						    buffer.append("window.Emp.page= Emp.page;");
						    buffer.append("empBridge.includeFile(filePath);");
						    buffer.append("window.Emp.page=temp;");
					        buffer.append("};");
						buffer.append("Emp.page.isRender=true;");	
						// Records this page's modelId in window.Emp.SlidePageId before delegating
						// to the outer page's goTo.
						buffer.append("Emp.page.goTo=function(url, params, isInTab, isDestroySelf){");
							buffer.append("\twindow.Emp.SlidePageId.push(Emp.page.modelId);");
							buffer.append("\twindow.Emp.page.goTo(url, params, isInTab, isDestroySelf);");
							buffer.append("};");
					     buffer.append("Emp.Form = Emp.extend(Emp.Component, {");
						         buffer.append("\tinit : function(params) {");
							         buffer.append("\tEmp.Form.superclass.init.call(this, params);");
								        buffer.append("\tthis.content.constructionInfo = {");
									    buffer.append("\t\ttype : 'baseui',");
									    buffer.append("\t\tmodel : 'NativeForm'");
								                	buffer.append("\t};");
									buffer.append("\tthis.ajax = null;");
									buffer.append("\tthis.action = null;");
							buffer.append("},");
							buffer.append("setAction : function(action) {");
								 buffer.append("\tthis.action = action;");
							buffer.append("},");
							buffer.append("submit : function(success, failure) {");
								buffer.append("\tEmp.formKeyValue.length=0;");
							    buffer.append("\tEmp.page.getKeyValueByName();");
								buffer.append("\tthis.ajax = new Emp.Ajax();");
								buffer.append("\tthis.ajax.addParams(util.jsonToString(Emp.formKeyValue));");
								buffer.append("\tthis.ajax.setAction(this.action);");
								buffer.append("\tthis.ajax.submit(success, failure);");
							buffer.append("}");
					buffer.append("});");
				buffer.append("$M=Emp;");
				
				// Calls to Emp.page.render() in the file become setRender(), so the included page
				// is not rendered as a standalone page.
				String temp = new String(FileUtil.read(file)).replace("Emp.page.render()", ";Emp.page.setRender();");
				buffer.append(temp);		
				// After the script runs, window.Emp.page is left pointing at this included page.
				buffer.append("window.Emp.page=Emp.page;Emp.page.isRender=true;Emp.page.isInclude=false;}();");

				
				this.context.getJavascriptEngine().evaluate(buffer.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * A null or already-loaded container is ignored, so each placeholder fires onLoadPage once
	 * through here. It sets the activity's parent URL first and passes (position in urlPages,
	 * file).
	 */
	public void loadPage(ViewPageLayout container){
		if(container!=null&&!container.isLoaded()){
			urlPages.add(container);
			container.setLoaded(true);
			String jsUrl = "/src" + ResourceManager.convertHtmlFileName(container.file);
			context.setParentUrl(jsUrl);
			EventManager.callBack(this.getContext(), getModelId()+"onLoadPage",urlPages.size()-1,container.getFile());
		}
		
	}
	/**
	 * A page that has never been loaded goes through loadPage; a loaded one fires onLoadPage again
	 * with its existing urlPages index.
	 */
	public void refreshPage(ViewPageLayout container){
		int index=urlPages.indexOf(container);
		if(index==-1){
			loadPage(container);
		}else{
			String jsUrl = "/src" + ResourceManager.convertHtmlFileName(container.file);
			context.setParentUrl(jsUrl);
			EventManager.callBack(this.getContext(), getModelId()+"onLoadPage",index,container.getFile());
		}
	}
	/**
	 * Indices outside the list and native (non-URL) pages are ignored.
	 */
	public void preLoad(int i){
		if(i<list.size()&&i>=0){
			View v=list.get(i);
			if(v instanceof ViewPageLayout){
				loadPage((ViewPageLayout)v);
			}
		}
		
	}
	/**
	 * An unknown URL yields a null layout, which refreshPage passes to loadPage, where it is
	 * ignored.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String refreshUrl = intent.getStringExtra("url");
			if (Log.isDebug()) {
				Log.d("refresh", "在viewpager 中收到刷新通知,要刷新url为："+refreshUrl);
			}
			ViewPageLayout layout = pageLayouts.get(refreshUrl);
			refreshPage(layout);
			
		}

	}
}
