package com.peldelia.emp.client.core.nativemodel.interf;

import com.alibaba.fastjson.JSONObject;

/**
 * 所有 native 模型（界面控件与非界面对象）的公共接口
 */
public interface IModel {

	/**
	 * 设置页面下传的属性（json 中的 content）
	 */
	public void setProperties(JSONObject properties);

	/**
	 * Event callbacks are addressed as modelId plus the event name, as in modelId+"onChange".
	 */
	public void setModelId(String modelId);

	public String getModelId();

	/**
	 * 设置 tag，用于内容的查找
	 */
	public void setTag(String tag);

	public String getTag();

	/**
	 * 控件类型，如 emp-label，用于查找 css
	 */
	public void setType(String type);

	public String getType();
}
