/*
 * Builds a paged icon grid widget ("emp-nineGrid") from a JSON array of items. creatUi inflates
 * the nine_grid layout. render then reads the layout properties, works out how many items fit on a
 * page, and fills the ScrollLayout with one GridView per page, each backed by a NineGridAdapter
 * over that page's slice of jsArray. A PageControlView and a DataLoading helper are bound to the
 * same ScrollLayout once the pages exist. Clicks and long presses map the page-local position back
 * to the array index and report it through EventManager together with the item's tag and JSON.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

public class NativeGridView extends BaseWidgetModel {
	private static final long serialVersionUID = 1L;
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	/**参见{@link DataLoading}**/
	private DataLoading dataLoad;
	
	private View nativeView;
	
	/**
	 * Items per page; render replaces this with the pageSize property or with a value derived from
	 * the widget height.
	 */
	private int pageSize = 9;
	/**每行显示图标个数**/
	private int column = 3;
	/**文字描述大小**/
	private int textSize = 12;
	/**文字描述颜色**/
	private String textColor = "white";
	/**图标宽度**/
	private int iconWidth = 100;
	/**图标高度**/
	private int iconHeight = 100;
	
	/**
	 * Pixel height allotted to one grid row when pageSize is derived from the height.
	 */
	public static final int ItemHeight = 160;
	
	/**
	 * Description:每行显示图标个数
	 * @return
	 */
	public int getRow() {
		return column;
	}
	/**
	 * Description:每行显示图标个数
	 * @param row
	 */
	public void setRow(int row) {
		column = row;
	}
	/**
	 * Description:每页显示项目个数
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}
	/**
	 * Description:每页显示项目个数
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** 迭代自Json得到的JsonArray对象保存至此变量。 */
	private JSONArray jsArray;
	public int n = 0;
	/** 页数 */
	private int  pageNo = 0;
	
	public NativeGridView(BaseActivity context) {
		super(context);
		setType("emp-nineGrid");
	}

	@Override
	public void creatUi() {
		nativeView = LayoutInflater.from(context).inflate(R.layout.nine_grid, null);
		setNativeWidget(nativeView);
	}
	
	@Override
	public void render() {
		super.render();
		mScrollLayout = (ScrollLayout) getNativeWidget().findViewById(R.id.ScrollLayoutTest);
		/*------------------设置宫格显示行列-------------------*/
		if (this.getProperty("column") != null) {
			column = Integer.parseInt(getFinalProperty("column"));
		}
		
		/*------------------设置宫格每页显示个数-------------------*/
		if(this.getProperty("pageSize") != null){
			// An explicit pageSize wins, and the height is consulted only when it is absent.
			pageSize = Integer.parseInt(getFinalProperty("pageSize"));
			/*------------------设置宫格显示高度（单位：dp px）-------------------*/
		}else{
			String hStr = getFinalProperty("height");
			if(hStr == null){
				// Without a height property, 500 dp is assumed.
				hStr = "500";
			}
			if(Integer.parseInt(hStr)<0){
				AppException.raise(getType()+"必须设置确定的高度");
			}
			int height = Tools.dip2px(context, hStr);
			// Worked example: 500 dp on a density of 2 gives 1000 px, and (1000-80)/160 = 5 rows
			// by integer division, so with 3 columns pageSize is 15; 80 px are held back and any
			// leftover row space is dropped.
			pageSize = (height-80)/ItemHeight*column;
			// A height too small for even one row gives pageSize 0, which is rejected; the message
			// converts the 240 px minimum back to dp.
			if(pageSize < 1){
				AppException.raise("高度设置不正确，设置值必须大于+"+Tools.px2dip(context, ItemHeight + 80.0F));
			}
		}
		
		String datas = this.getProperty("items");
		// items is required, and its absence raises an error before any page is built.
		if (datas != null) {
			jsArray = JSONArray.parseArray(datas);
		} else {
			AppException.raise("九宫格数据不能为空！");
		}
		/*------------------设置九宫格每一项的图标大小-------------------*/
		if (this.getProperty("iconWidth") != null) {
			// Icon sizes are converted from dp to px here, while textSize is passed on as given.
			iconWidth = Tools.dip2px(context,
					this.getProperty("iconWidth"));
		}
		if (this.getProperty("iconHeight") != null) {
			iconHeight = Tools.dip2px(context,
					this.getProperty("iconHeight"));
		}
		/*-------------------设置九宫格每一项的文字大小-------------------*/
		if (this.getProperty("textSize") != null) {
			textSize = Integer.parseInt(this.getProperty("textSize"));
		}
		/*-------------------设置九宫格文字颜色-------------------*/
		if (this.getProperty("textColor") != null) {
			textColor = this.getProperty("textColor");
		}
		
		// 处理并赋值
		dataLoad = new DataLoading();

		//计算页数
		if((jsArray.size()%pageSize)==0){
			pageNo = jsArray.size()/pageSize;
		}else{
			pageNo = jsArray.size()/pageSize + 1;
		}
		// pageNo is the item count divided by pageSize, rounded up: 10 items with pageSize 9 give
		// 2 pages (9 then 1), 9 items give 1 page, and an empty array gives 0 pages.
		for (int i = 0; i < pageNo; i++) {
			// mi is captured so that each page's listeners know which page they serve.
			final int mi = i;
			GridView appPage = new GridView(context);
			appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Each adapter receives the whole array plus its page index and keeps only that page's
			// slice.
			BaseAdapter adapter = new NineGridAdapter(context, jsArray, i, pageSize, column,
					iconWidth,iconHeight,textSize,textColor);
			appPage.setAdapter(adapter);
			
			
			appPage.setNumColumns(column);
			appPage.setHorizontalSpacing(8);
			appPage.setVerticalSpacing(8);

			mScrollLayout.addView(appPage);
			appPage.setOnItemLongClickListener(longClickListener(mi));
			// 添加事件
			appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					// pageSize * mi + position turns the page-local position into the array index,
					// e.g. position 1 on page 2 with pageSize 9 is item 19.
					JSONObject json = (JSONObject) jsArray.get(pageSize * mi + position);
					String tag = json.getString("tag");
					EventManager.callBack(context, getModelId()	+ "onItemClick", pageSize * mi + position,tag,json);
				}
			});
		}
		
		// Binding comes after all pages are added, so the page control and DataLoading see the
		// final child count.
		pageControl = (PageControlView) getNativeWidget().findViewById(R.id.pageControl);
		pageControl.bindScrollViewGroup(mScrollLayout);

		dataLoad.bindScrollViewGroup(mScrollLayout);
	}
	/** Long press on page mi of the grid. */
	private AdapterView.OnItemLongClickListener longClickListener(final int mi) {
		return new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, final View v,
					final int position, long arg3) {
				JSONObject json = (JSONObject) jsArray.get(pageSize * mi + position);
				String tag = json.getString("tag");
				EventManager.callBack(context, getModelId()+"onItemLongClick", pageSize * mi + position,tag,json);
				// Returning true consumes the long press, so no click event follows it.
				return true;
			}
		};
	}
	/**
	 * Replaces the data and rebuilds every page with the current pageSize, column, icon and text
	 * settings. No properties are re-read, and mScrollLayout, pageControl's parent and dataLoad
	 * must already have been set up by render.
	 */
	public void setItems(String jsonArray) {
		try {
			jsArray = JSONArray.parseArray(jsonArray);
			if((jsArray.size()%pageSize)==0){
				pageNo = jsArray.size()/pageSize;
			}else{
				pageNo = jsArray.size()/pageSize + 1;
			}
			// Old pages are removed first so that pages built from the old and new data are never
			// shown together.
			mScrollLayout.removeAllViews();
			for (int i = 0; i < pageNo; i++) {
				final int mi = i;
				GridView appPage = new GridView(context);
				BaseAdapter adapter = new NineGridAdapter(context, jsArray, i, pageSize, column,
						iconWidth,iconHeight,textSize,textColor);
				appPage.setAdapter(adapter);
				appPage.setNumColumns(column);
				appPage.setHorizontalSpacing(8);
				appPage.setVerticalSpacing(8);
				mScrollLayout.addView(appPage);

				// The selector of the pages rebuilt here is left at its default.
				appPage.setOnItemLongClickListener(longClickListener(mi));
				appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int position,
							long arg3) {
						JSONObject json = (JSONObject) jsArray.get(pageSize * mi + position);
						String tag = json.getString("tag");
						EventManager.callBack(context, getModelId()	+ "onItemClick", pageSize * mi + position,tag,json);
					}
				});
			}
			pageControl = (PageControlView) getNativeWidget().findViewById(R.id.pageControl);
			pageControl.bindScrollViewGroup(mScrollLayout);
			dataLoad.bindScrollViewGroup(mScrollLayout);
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
			AppException.raise("NativeNineGrid 加载数据出错！");
		}
	}
	/**
	 * Description:重载组合接口的方法
	 * @return
	 */
	@Override
	public String getValue() {
		// The grid carries no single value: reads give null and writes are ignored.
		return null;
	}
	/**
	 * Description:重载组合接口的方法
	 * @param value
	 */
	@Override
	public void setValue(String value) {
	}
	/**
	 * Description:数据加载时，处理数据完成后，然后邦定到滚动条上
	 */
	class DataLoading {
		private int count;

		public DataLoading() {
			count = 0;
		}

		/**
		 * Records the page count at bind time and installs a screen-change listener whose callback
		 * does nothing.
		 */
		public void bindScrollViewGroup(final ScrollLayout scrollViewGroup) {
			count = scrollViewGroup.getChildCount();
			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {

						@Override
						public void onScreenChange(int currentIndex) {
						}
					});
		}
	}
}
