/*
 * Wraps a SideBar view as a widget model of type "emp-sidebar" and reports each touched letter to
 * the event system.
 */
package com.peldelia.emp.client.core.slider;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/**
 * A Model Of Native SideBar
 * 
 */
public class NativeSideBar extends BaseWidgetModel {
	private static final long serialVersionUID = 1L;

	public NativeSideBar(BaseActivity context) {
		super(context);
		this.setType("emp-sidebar");
	}

	public void creatUi() {
		SideBar sideBar = new SideBar(context);
		final String modelId = getModelId();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The event name is the model id with "onSideScroll" appended, for example
				// "list1onSideScroll", and the touched letter is passed as its argument.
				EventManager.callBack(context, modelId+"onSideScroll", s ,"");
			}
		});
		setNativeWidget(sideBar);
	}
}
