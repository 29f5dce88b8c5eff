/*
 * Wraps a row or column of child views in an Android container chosen from the model's properties,
 * and exposes scripted layout, alignment, scrolling and movement operations on it. creatUi builds
 * the inner EmpLinerLayout through getNativeView and, depending on the "overflow" property, nests
 * it in a vertical, horizontal or two-way scroll view. render then applies layout, scroll-bar,
 * bounce and alignment properties to that inner layout. The linearLayout field is the shared
 * target of every alignment and layout call, and getAbsoluteLayout can later swap it for a fresh
 * layout inside an absolute container when a child asks for relative positioning.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpAbsoluteLayout;
import com.peldelia.emp.client.core.nativeui.EmpLinerLayout;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;
import com.peldelia.emp.client.core.nativeui.IMoveable;
import com.peldelia.emp.client.core.nativeui.VerticalScrollView;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class NativePanel extends BaseContainerUIModel implements Serializable{
	
	/**
	 * Inner container that holds the children; getNativeView sets it and getAbsoluteLayout
	 * replaces it, so alignment calls must come after creatUi.
	 */
	private LinearLayout linearLayout = null;
	private AbsoluteLayout absoluteLayout = null;
	private ScrollView scrollView = null;

	private HorizontalScrollViewExtend hscrollViewExtend = null;
	
	private HVScrollView hvscrollView = null;
	/**
	 * Forwards the horizontal scroll view's menu open and close to script callbacks named by the
	 * model id plus onOpenRightDiv or onCloseRightDiv, each with an empty argument; it is attached
	 * only for overflow "x".
	 */
	private HorizontalScrollViewExtend.OnMenuListener menuListener = new HorizontalScrollViewExtend.OnMenuListener() {
		@Override
		public void openMenu() {
			EventManager.callBack(getContext(), getModelId()+"onOpenRightDiv", "");
		}
		@Override
		public void closeMenu() {
			EventManager.callBack(getContext(), getModelId()+"onCloseRightDiv", "");
		}
	};
	
	/**
	 * Event names collected by dealEvents; creatUi and getAbsoluteLayout hand this same list
	 * instance to the native layout.
	 */
	private ArrayList<String> eventList= new ArrayList<String>();
	
	public NativePanel(BaseActivity context) {
		super(context);
		this.setType("emp-panel");
	}

	/**
	 * Builds the widget once, since a non-null native widget means it already exists. Overflow "y"
	 * gives a VerticalScrollView, "x" a HorizontalScrollViewExtend and "xy" an HVScrollView, each
	 * filled by the inner layout; any other non-empty value leaves no native widget set.
	 */
	@Override
	@SuppressLint("NewApi")
	public void creatUi() {
		if (getNativeWidget() == null) {
			String scorll = getProperty("overflow");
			if (!Tools.isStrEmpty(scorll)) {
				if ("y".equals(scorll)) {
					scrollView = new VerticalScrollView(context, modelId);
					android.widget.FrameLayout.LayoutParams p = new android.widget.FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);

					View view = getNativeView();
					view.setLayoutParams(p);
					scrollView.addView(view);
					scrollView.setFillViewport(true);
					setNativeWidget(scrollView);
				} else if ("x".equals(scorll)) {
					hscrollViewExtend = new HorizontalScrollViewExtend(context, modelId);
					android.widget.FrameLayout.LayoutParams p = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,
							ViewGroup.LayoutParams.MATCH_PARENT);
					View view = getNativeView();
					view.setLayoutParams(p);
					hscrollViewExtend.setFillViewport(true);
					hscrollViewExtend.addView(view);
					hscrollViewExtend.setMenuListener(menuListener);
					setNativeWidget(hscrollViewExtend);
					// Must follow setNativeWidget, because setOffSetX casts the native widget to
					// HorizontalScrollViewExtend.
					setOffSetX(getFinalProperty("offSetX"));
				} else if ("xy".equals(scorll)) {
					hvscrollView = new HVScrollView(context);
					View view = getNativeView();

					hvscrollView.setFillViewport(true);
					hvscrollView.addView(view);
					setNativeWidget(hvscrollView);
				}
			} else {
				// Without overflow the inner layout itself is the widget, so only this branch
				// gives it the event list and model id here.
				View view = getNativeView();
				setNativeWidget(view);
				((EmpLinerLayout) view).addEvents(eventList);
				((EmpLinerLayout) view).setModelId(modelId);
			}
		}
	}

	/**
	 * Runs after creatUi, because every setter here relies on the linearLayout and native widget
	 * built there.
	 */
	@Override
	public void render() {
		super.render();

		setLayout(getFinalProperty("layout"));
		setScrollBarStyle(getFinalProperty("scrollBarStyle"));
		String bounces = getFinalProperty("bounces");
		// Bounces apply only to the vertical scroll view made for overflow "y"; other modes ignore
		// the property.
		if(!Tools.isStrEmpty(bounces))
			if(scrollView instanceof VerticalScrollView){
				setBounces(bounces);
			}
		processAlign();

		
		//在布局绘制之后调用
		getNativeWidget().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      
			// The listener is never removed, so afterRender fires with the current width and
			// height on every global layout pass, not only the first.
			@Override
			public void onGlobalLayout() {
				EventManager.callBack(context, getModelId()+"afterRender", getWidth(), getHeight());
			}	});
		
		// Fills eventList after creatUi has already passed that list to the layout.
		dealEvents();
	}
		
	
	/**
	 * Each call makes a new horizontal, wrap-content EmpLinerLayout and records it as
	 * linearLayout, so calling it again replaces the previous inner layout reference.
	 */
	public ViewGroup getNativeView() {
		LinearLayout ll = new EmpLinerLayout(context,this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		this.linearLayout = ll;
		return ll;
	}
	

	/**
	 * A null layout only records "HBox" and keeps the orientation set by getNativeView; a value
	 * other than HBox or VBox is stored without changing the layout.
	 */
	public void setLayout(String layout) {
		if (layout == null) {
			this.setProperty("layout", "HBox");
		} else {
			if ("HBox".equals(layout)) {
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.LEFT);
			}
			if ("VBox".equals(layout)) {
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setGravity(Gravity.TOP);
			}
			this.setProperty("layout", layout);
		}
	}
	
	public void setBounces(String bounces){
		if(!Tools.isStrEmpty(bounces))
			if(scrollView instanceof VerticalScrollView){
				((VerticalScrollView)scrollView).setEnableBounces(bounces.equalsIgnoreCase("true")?true:false);
			}
	}

	/**
	 * Reads hAlign and vAlign and combines one gravity per axis, with missing or unknown values
	 * keeping left and top. For example, hAlign "center" with vAlign "bottom" yields
	 * CENTER_HORIZONTAL | BOTTOM.
	 */
	public void processAlign() {
		int hAlign = Gravity.LEFT;
		int vAlign = Gravity.TOP;
		
		String gravity = this.getFinalProperty("hAlign");
		if (gravity != null && "center".equals(gravity)) {
			hAlign = Gravity.CENTER_HORIZONTAL;
		}
		if ("left".equals(gravity)) {
			hAlign = Gravity.LEFT;
		}
		if ("right".equals(gravity)) {
			hAlign = Gravity.RIGHT;
		}
		gravity = this.getFinalProperty("vAlign");
		if (gravity != null && "middle".equals(gravity)) {
			vAlign = Gravity.CENTER_VERTICAL;
		}
		if ("bottom".equals(gravity)) {
			vAlign = Gravity.BOTTOM;
		}
		if ("top".equals(gravity)) {
			vAlign = Gravity.TOP;
		}
		
		linearLayout.setGravity(hAlign | vAlign);
	}

  
	
	/**
	 * Unlike processAlign, each match replaces the whole gravity with one axis, so any vertical
	 * alignment set before is dropped. Null input changes nothing and is not stored.
	 */
	public void setHAlign(String gravity) {
		if (gravity != null) {
			if ("center".equals(gravity)) {
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			if ("left".equals(gravity)) {
				linearLayout.setGravity(Gravity.LEFT);
			}
			if ("right".equals(gravity)) {
				linearLayout.setGravity(Gravity.RIGHT);
			}
			// When textAlign is center and verticalAlign is middle, both axes are centred whatever
			// value was just applied.
			if ("center".equals(this.getFinalProperty("textAlign")) && "middle".equals(this.getFinalProperty("verticalAlign"))) {
				linearLayout.setGravity(Gravity.CENTER);
			}
			this.setProperty("hAlign", gravity);
		}
	}

	/**
	 * Mirrors setHAlign for the vertical axis, with the same whole-gravity replacement and the
	 * same centring override.
	 */
	public void setVAlign (String gravity) {
		if (gravity != null) {
			if ("middle".equals(gravity)) {
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			}
			if ("bottom".equals(gravity)) {
				linearLayout.setGravity(Gravity.BOTTOM);
			}
			if ("top".equals(gravity)) {
				linearLayout.setGravity(Gravity.TOP);
			}
			if ("center".equals(this.getFinalProperty("textAlign")) && "middle".equals(this.getFinalProperty("verticalAlign"))) {
				linearLayout.setGravity(Gravity.CENTER);
			}
			this.setProperty("vAlign", gravity);
		}
	}
	
	public ScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
	public HVScrollView getHvscrollView() {
		return hvscrollView;
	}

	public void setHVScrollView(HVScrollView scrollView) {
		this.hvscrollView = scrollView;
	}

	public void setHscrollViewExtend(HorizontalScrollViewExtend hscrollViewExtend){
		this.hscrollViewExtend = hscrollViewExtend;
	}

	public HorizontalScrollViewExtend getHscrollViewExtend(){
		return hscrollViewExtend;
	}

	

	
	/**
	 * Chooses the container for a new child. A "relative" position moves the panel onto its
	 * absolute layout, creating it on first use, and places the child at (0,0); anything else goes
	 * into the linear layout at wrap-content size.
	 */
	@Override
	public LayoutParams createLayoutParams(BaseWidgetModel child) {
		LayoutParams params;
		if ("relative".equals(child.getFinalProperty("position"))) {
			this.setViewGroup(this.getAbsoluteLayout());
			params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,0,0);
		} else {
			this.setViewGroup(this.getLinearLayout());
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		return params;
	}


	@Override
	public String getValue() {
		return super.getValue();
	}

	/**
	 * Also stores the value as the "value" property, so later property reads see it.
	 */
	@Override
	public void setValue(String value) {
		super.setValue(value);
		setProperty("value", value);
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}

	/**
	 * On the first call, builds an EmpAbsoluteLayout holding a new full-size EmpLinerLayout, moves
	 * the existing children into it, puts the absolute layout in the old layout's place and makes
	 * it the native widget. Later calls return the cached instance.
	 */
	public AbsoluteLayout getAbsoluteLayout() {
		if(absoluteLayout==null){
			absoluteLayout = new EmpAbsoluteLayout(context,this);
			AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,0,0);
			LinearLayout ll;
			ll = new EmpLinerLayout(context,this);
			ll.setLayoutParams(p);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			// Always taking index 0 keeps the children in their original order: with three
			// children, views 0, 1 and 2 arrive in the new layout as 0, 1 and 2.
			int child = linearLayout.getChildCount();
			for(int i=0;i<child;i++)
			{
				View v = linearLayout.getChildAt(0);
				linearLayout.removeViewAt(0);
				ll.addView(v);
			}
			// The absolute layout takes the old layout's slot in its parent once the old one is
			// removed, so sibling order is kept.
			if(linearLayout.getParent()!=null){
				ViewGroup parent = (ViewGroup)linearLayout.getParent();
				int index = parent.indexOfChild(linearLayout);
				parent.removeView(linearLayout);
				parent.addView(absoluteLayout,index);
			}
			// From here on, alignment and layout calls act on the new inner layout, not the
			// detached one.
			linearLayout=ll;
			linearLayout.setLayoutParams(p);
			absoluteLayout.addView(linearLayout);
			setNativeWidget(absoluteLayout);
			((EmpAbsoluteLayout) absoluteLayout).addEvents(eventList);
			((EmpAbsoluteLayout) absoluteLayout).setModelId(modelId);
			// The native widget has changed, so size, spacing, visibility, position, border and
			// background properties are applied again to the new widget.
			processWH();
		    processPadding();
		    processMargin();
			this.setVisibility(this.getFinalProperty("visibility"));
			this.setDisplay(getFinalProperty("display"));
			this.setOpacity(getFinalProperty("opacity"));
			this.setEvents(this.getProperty("events"));
			this.setMinHeight(getFinalProperty("minHeight"));
			this.setMinWidth(getFinalProperty("minWidth"));
			this.setLeft(getFinalProperty("left"));
			this.setTop(getFinalProperty("top"));
			this.setWeight(getFinalProperty("weight"));
			this.setBorderWidth(getFinalProperty("borderWidth"));
			this.setBorderColor(getFinalProperty("borderColor"));
			this.setCornerRadius(getFinalProperty("cornerRadius"));
			this.setBackgroundColor(getFinalProperty("backgroundColor"));
			this.setBackground();
		    this.processBorder();

		}
		return absoluteLayout;
	}

	public void setAbsoluteLayout(AbsoluteLayout absoluteLayout) {
		this.absoluteLayout = absoluteLayout;
	}
	
	/**
	 * Takes JSON with x and y in dp and a "during" value, converts the coordinates to pixels and
	 * passes them on. The native widget must implement IMoveable.
	 */
	public void moveTo(String p){
		JSONObject json = JSONObject.parseObject(p);
		String x = json.getString("x");
		String y = json.getString("y");
		int during = json.getIntValue("during");
		((IMoveable) this.getNativeWidget()).moveTo(
				Tools.dip2px(context, x),Tools.dip2px(context, y),during);
	}
	
	public void moveToX(String p){
		JSONObject json = JSONObject.parseObject(p);
		String x = json.getString("x");
		int during = json.getIntValue("during");
		((IMoveable) this.getNativeWidget()).moveToX(Tools.dip2px(context, x),
				during);
	}
	
	public void moveToY(String p){
		JSONObject json = JSONObject.parseObject(p);
		String y = json.getString("y");
		int during = json.getIntValue("during");
		((IMoveable) this.getNativeWidget()).moveToY(Tools.dip2px(context, y),
				during);
	}
	
	/**
	 * Expects JSON with an integer y in dp and "during", and the native widget must be the
	 * VerticalScrollView built for overflow "y". scrollToX and scrollTo likewise need overflow "x"
	 * and "xy".
	 */
	@Override
	public void scrollToY(String p){
		JSONObject json = JSONObject.parseObject(p);
		int y = json.getIntValue("y");
		int during = json.getIntValue("during");
		((VerticalScrollView) this.getNativeWidget()).scrollToY(Tools.dip2px(context, y),
				during);
	}
	
	public void scrollToX(String p){
		JSONObject json = JSONObject.parseObject(p);
		int x = json.getIntValue("x");
		int during = json.getIntValue("during");
		((HorizontalScrollViewExtend) this.getNativeWidget()).scrollToX(Tools.dip2px(context, x),
				during);
	}

	/**
	 * Converts a dp string to pixels and stores it as the horizontal scroll view's menuWidth;
	 * empty input leaves it unchanged.
	 */
	public void setOffSetX(String p){
		if(!Tools.isStrEmpty(p))
			((HorizontalScrollViewExtend)this.getNativeWidget()).menuWidth = Tools.dip2px(context, p);
	}
	
	public void scrollTo(String p){
		JSONObject json = JSONObject.parseObject(p);
		int x = json.getIntValue("x");
		int y = json.getIntValue("y");
		int during = json.getIntValue("during");
		((HVScrollView) this.getNativeWidget()).scrollTo(
				Tools.dip2px(context, x),Tools.dip2px(context, y),during);
	}
	
	/**
	 * Parses the "events" property as a JSON array and keeps each entry whose name does not start
	 * with "onA"; a null parse result adds nothing. Repeated calls append to the list without
	 * clearing it.
	 */
	private void dealEvents() {
		String events = this.getProperty("events");
		JSONArray json = (JSONArray)JSONArray.parse(events);
		if(json!=null){
			for(int i=0;i<json.size();i++){
				String event = json.getString(i);
				if(!event.startsWith("onA")){
					eventList.add(event);
				}
			}
		}
	}

	/**
	 * Acts only on the vertical scroll view, so other overflow modes ignore the style. "always"
	 * sets a 600000 ms (ten minute) fade, "hidden" disables both bars, and any other non-empty
	 * value enables them.
	 */
	@SuppressLint("NewApi")
	public void setScrollBarStyle(String style){
		if(!Tools.isStrEmpty(style) && scrollView != null){
			if("always".equals(style)){
				scrollView.setScrollBarFadeDuration(600000);
			}else if("hidden".equals(style)){
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.setVerticalScrollBarEnabled(false);
			}else{
				scrollView.setHorizontalScrollBarEnabled(true);
				scrollView.setVerticalScrollBarEnabled(true);
			}
		}
	}
	/**
	 * 设置震动模式
	 */
	public void setShakeMode(String tempshakeMode){
		// Any value other than exactly "true", including null, turns the mode off.
		if("true".equals(tempshakeMode)){
			this.getContext().shakeMode=true;
		}else{
			this.getContext().shakeMode=false;
		}
	}
	
	public void setPageOrientation(String str_orientation){
		Context owner = getNativeWidget().getContext();
		if (owner instanceof BaseActivity) {
			((BaseActivity) owner).setPageOrientation(str_orientation);
		}
	}
	
	/**
	 * A BaseActivity answers with its own orientation string. Any other owner must be an Activity,
	 * and its requested orientation constant is returned as decimal text.
	 */
	public String getPageOrientation(){
		Context owner = getNativeWidget().getContext();
		return owner instanceof BaseActivity ? ((BaseActivity) owner)
				.getPageOrientation() : ""+((Activity)owner).getRequestedOrientation();
	}
}
