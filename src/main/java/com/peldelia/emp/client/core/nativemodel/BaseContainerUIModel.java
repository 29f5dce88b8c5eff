/*
 * Keeps a container's child models and, on render, renders each child and adds its view to the
 * current ViewGroup. Children enter either by add(child), which only records them and sets their
 * parent, or by add(json), which builds a model through the activity with this container and
 * renders it at once. The target ViewGroup is shared state that subclasses may switch from
 * createLayoutParams while a child renders, so a child's view is added only after its render
 * returns.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 容器控件模型：记录下级控件，渲染时依次渲染下级控件并放入当前的 ViewGroup
 */
public abstract class BaseContainerUIModel extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;

	private List<BaseWidgetModel> children = new ArrayList<BaseWidgetModel>();

	/**
	 * 下级控件放入的 ViewGroup，由 createLayoutParams 按下级控件切换
	 */
	private ViewGroup viewGroup = null;

	public BaseContainerUIModel(BaseActivity context) {
		super(context);
	}

	/**
	 * 为下级控件创建布局参数（同时可用 setViewGroup 选择放入的 ViewGroup）
	 */
	public abstract LayoutParams createLayoutParams(BaseWidgetModel child);

	/**
	 * 只记录下级控件并设置其容器，不放入外观控件
	 */
	public void add(BaseWidgetModel child) {
		// A null child is ignored without error.
		if (child != null) {
			children.add(child);
			child.setParent(this);
		}
	}

	/**
	 * 根据 json 创建控件，渲染后放入本容器
	 */
	public void add(String json) {
		if (!Tools.isStrEmpty(json)) {
			BaseWidgetModel child = (BaseWidgetModel) context.createUIModel(JSONObject.parseObject(json), this);
			// A null model from the activity means nothing is rendered or added.
			if (child != null) {
				renderChild(child);
			}
		}
	}

	/**
	 * 按 modelId 移除下级控件及其外观控件
	 */
	public void remove(String modelId) {
		for (Iterator<BaseWidgetModel> it = children.iterator(); it.hasNext();) {
			BaseWidgetModel child = it.next();
			// Every child with a matching id is removed, not just the first; a null modelId
			// matches none.
			if (modelId != null && modelId.equals(child.getModelId())) {
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				it.remove();
				removeView(child);
			}
		}
	}

	/**
	 * 移除全部下级控件
	 */
	public void removeAll() {
		for (BaseWidgetModel child : children) {
			removeView(child);
		}
		// Views are detached first, while the list still holds the children that own them.
		children.clear();
	}

	public List<BaseWidgetModel> getChildren() {
		return children;
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public void render() {
		super.render();
		// 下级控件在渲染时才向本容器取布局参数，取参数时选定放入的 ViewGroup，所以先渲染再放入
		for (BaseWidgetModel child : new ArrayList<BaseWidgetModel>(children)) {
			// Iterates a copy, so a child that changes this container's children while rendering
			// does not break the loop.
			renderChild(child);
		}
	}

	private void renderChild(BaseWidgetModel child) {
		child.render();
		View view = child.getNativeWidget();
		// A view that already has a parent is left in place, so a second render does not add it
		// again, which Android rejects with an exception; with no ViewGroup chosen nothing is
		// added.
		if (viewGroup != null && view != null && view.getParent() == null) {
			viewGroup.addView(view);
		}
	}

	private void removeView(BaseWidgetModel child) {
		View view = child.getNativeWidget();
		// A view that is not attached, or whose parent is not a ViewGroup, is skipped.
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
