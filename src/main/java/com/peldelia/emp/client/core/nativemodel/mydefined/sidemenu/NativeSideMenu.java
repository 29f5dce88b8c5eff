/*
 * Wraps a ResideMenu widget as a script-driven container model. creatUi builds and attaches the
 * menu, and render then reads JSON properties to fill the content and side panels and to set
 * scaling, scrolling and size. Each page object without a slidePageUrl key becomes a child model:
 * it is registered, rendered, and its native view is appended to a ResideMenu container. The
 * listener keeps is_closed in step with the menu and forwards each open or close to EventManager.
 * creatUi must run before render or any setter, because they all dereference resideMenu.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeSideMenu extends BaseContainerUIModel implements Serializable {

	private static final long serialVersionUID = -431378169482014379L;
	private ResideMenu resideMenu;
	/**
	 * Starts false; the shown code writes it only from the listener, true on close and false on
	 * open.
	 */
	private boolean is_closed = false;
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;

	// Reports menu open/close to the script side, per side (direction 1 is the left menu)
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			NativeSideMenu.this.is_closed = false;
			// Event names are the model id plus a fixed suffix, e.g. id "m1" gives
			// "m1SideMenuDidShowLeftDiv", sent with an empty payload.
			if (NativeSideMenu.this.resideMenu.getSideMenuDirection() == 1) {
				EventManager.callBack(NativeSideMenu.this.getContext(),
						NativeSideMenu.this.getModelId() + "SideMenuDidShowLeftDiv", "");
			} else {
				EventManager.callBack(NativeSideMenu.this.getContext(),
						NativeSideMenu.this.getModelId() + "SideMenuDidShowRightDiv", "");
			}
		}

		@Override
		public void closeMenu() {
			NativeSideMenu.this.is_closed = true;
			if (NativeSideMenu.this.resideMenu.getSideMenuDirection() == 1) {
				EventManager.callBack(NativeSideMenu.this.getContext(),
						NativeSideMenu.this.getModelId() + "SideMenuDidHideLeftDiv", "");
			} else {
				EventManager.callBack(NativeSideMenu.this.getContext(),
						NativeSideMenu.this.getModelId() + "SideMenuDidHideRightDiv", "");
			}
		}
	};

	public NativeSideMenu(BaseActivity context) {
		super(context);


		setType("emp-sidemenu");
	}


	@Override
	public void creatUi() {
		// Every other method uses resideMenu, so calling them before this throws
		// NullPointerException; the listener is also registered only here.
		resideMenu = new ResideMenu(context);
		resideMenu.attachToActivity(context);
		resideMenu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.8F);
		resideMenu.setDirectionDisable(1);
		setNativeWidget(resideMenu);
	}

	@SuppressWarnings("UnusedDeclaration")
	private void changeFragment(Fragment targetFragment) {
		resideMenu.clearIgnoredViewList();
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	@Override
	public void render() {
		super.render();
		// Content pages are added before left and right pages, so children are registered in that
		// order; percentage is read with getProperty rather than getFinalProperty.
		setContentDiv(this.getFinalProperty("pages"));
		setLeftDiv(this.getFinalProperty("leftArr"));
		setRightDiv(this.getFinalProperty("rightArr"));//右侧菜单
		setScale(this.getFinalProperty("isScale"));
		setEnableScroll(this.getFinalProperty("enableScroll"));
		setPercentage(this.getProperty("percentage"));	//设置尺寸	
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		// Each child gets the same fixed 360 by 640 dp box, converted to pixels, whatever the
		// child is.
		return new FrameLayout.LayoutParams(Tools.dip2px(context, "360"),Tools.dip2px(context, "640") );
	}
	
	public void setContentDiv(String pages){
		if(!Tools.isStrEmpty(pages)){
			try {
				// The whole array is parsed before the loop, so a malformed array adds nothing;
				// each element is re-serialised and parsed again by add.
				JSONArray jsArray=JSONArray.parseArray(pages);
				for (int i = 0; i < jsArray.size(); i++) {
					this.add(jsArray.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void add(String page) {
		// An empty page is only logged and adds nothing.
		if (Tools.isStrEmpty(page)) {
			Log4j.debug("viewpager","传进来的视图：");
		} else {
			try {
				JSONObject json = JSONObject.parseObject(page);
				String slidePageUrl = json.getString("slidePageUrl");
				// An entry carrying slidePageUrl is skipped without any log.
				if (slidePageUrl == null) {
					BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(json, null);
					// The child is registered before render and its view is appended last, so
					// pages stack in array order.
					this.add(model);
					model.render();
					View view = model.getNativeWidget();
					Log4j.debug("viewpager","选中页面：" + view);
					resideMenu.contentView.addView(view);
				}
			} catch (JSONException e) {

			}
		}
	}
	public void setEnableScroll(String enableScroll) {
		if (!Tools.isStrEmpty(enableScroll)) {
			// Only "true", in any case, enables scrolling; any other non-empty text, such as
			// "yes", disables it.
			resideMenu.setEnableScroll(Boolean.parseBoolean(enableScroll));
		}

	}

	public void setLeftDiv(final String pages) {
		if(!Tools.isStrEmpty(pages)){
			try {
				JSONArray jsArray=JSONArray.parseArray(pages);
				for (int i = 0; i < jsArray.size(); i++) {
					this.addLeftView(jsArray.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void addLeftView(String page) {
		if(!Tools.isStrEmpty(page)){
			try {
				JSONObject json=JSONObject.parseObject(page);
				String slidePageUrl = json.getString("slidePageUrl");
				if (slidePageUrl == null) {
					
					BaseWidgetModel model =  (BaseWidgetModel) context.createUIModel(json,null);
					this.add(model);
					model.render();
					View view = model.getNativeWidget();
					// Same flow as add, but the view goes into leftView.
					this.resideMenu.leftView.addView(view);
				}

			} catch (JSONException e) {
			}
		
		}
	}
	public void setScale(String json) {
		if (json != null) {
			// Only the exact strings "true" and "false" change the flag; "TRUE" or null leave it
			// as it was.
			if ("true".equals(json))
				resideMenu.isScale = true;
			if ("false".equals(json))
				resideMenu.isScale = false;
		}
	}
	public void setPercentage(String json) {
		if(!Tools.isStrEmpty(json)){
			// Throws NumberFormatException on a non-numeric value.
			Float percentage =  Float.parseFloat(json);
			// For example, "0.6" stores 0.6f.
			resideMenu.percentage = percentage;
		}
	}
	
	public void showLeftDiv() {
		resideMenu.openMenu(0);
	}

	public void hideLeftDiv() {
		resideMenu.closeMenu();
	}
	
	public void setRightDiv(final String pages) {
		if(!Tools.isStrEmpty(pages)){
			try {
				JSONArray jsArray=JSONArray.parseArray(pages);
				for (int i = 0; i < jsArray.size(); i++) {
					this.addRightView(jsArray.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	public void addRightView(String page) {
		if(!Tools.isStrEmpty(page)){
			try {
				// The direction is set before parsing, so even a page that is later skipped or
				// fails to parse still changes it.
				resideMenu.setSideMenuDirection(0);
				JSONObject json=JSONObject.parseObject(page);
				
				String slidePageUrl = json.getString("slidePageUrl");
				if (slidePageUrl == null) {
					
					BaseWidgetModel model =  (BaseWidgetModel) context.createUIModel(json,null);
					this.add(model);
					model.render();
					View view = model.getNativeWidget();
					this.resideMenu.leftView.addView(view);
				}

			} catch (JSONException e) {
			}
		
		}
	}
	
	public void showRightDiv() {
		resideMenu.openMenu(0);
	}

	public void hideRightDiv() {
		resideMenu.closeMenu();
	}

}
