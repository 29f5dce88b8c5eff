/*
 * Root model state: activity context, id, tag, type and a JSON property map owned by each
 * instance. Page content is merged into the map by setProperties and read back by getProperty as
 * text or as a parsed JSON object or array. setProperty overwrites one key at a time.
 */
package com.peldelia.emp.client.core.nativemodel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;

import java.io.Serializable;

/**
 * 所有模型的根：上下文、模型 id、tag、类型以及页面下传的属性表
 */
public abstract class WidgetModel implements IModel, Serializable {

	private static final long serialVersionUID = 1L;

	protected BaseActivity context;
	protected String modelId;
	protected String tag;
	protected String type;

	/**
	 * 属性表（页面 json 的 content）。getProperty 以字符串返回，数组与对象返回其 json 文本。
	 */
	private JSONObject properties = new JSONObject();

	public WidgetModel() {
	}

	/**
	 * 把页面下传的属性逐个写入本模型的属性表。写入的是本模型自己的表，列表模板等共用的
	 * json 不会被 setProperty 改动。
	 */
	@Override
	public void setProperties(JSONObject properties) {
		if (properties != null) {
			// putAll copies top-level entries, so a repeated call merges rather than replaces and
			// a later key wins; a null argument is ignored.
			this.properties.putAll(properties);
		}
	}

	/**
	 * 获取属性值，没有时返回 null
	 */
	public String getProperty(String key) {
		return properties.getString(key);
	}

	public void setProperty(String key, String value) {
		// A null value is stored under the key as well, so getProperty then returns null for it.
		properties.put(key, value);
	}

	/**
	 * 获取对象属性，属性为 json 文本时先解析
	 */
	public JSONObject getPropertyJSONObject(String key) {
		return properties.getJSONObject(key);
	}

	/**
	 * 获取数组属性，属性为 json 文本时先解析
	 */
	public JSONArray getPropertyJSONArray(String key) {
		return properties.getJSONArray(key);
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	@Override
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}
}
