package com.peldelia.emp.client.core.javascriptEngine;

import android.content.Context;

import java.io.InputStream;

/**
 * 处理javascript脚本引擎接口
 *
 */
public interface IJavascriptEngine {

	/**
	 * 绑定context以及暴露的API对象
	 *
	 * @param context 保存了执行脚本的上下文，比如activity，window，页面元素等。
	 *
	 */
	public void bind(Context context);
	
	/**
	 * 解绑定
	 */
	public void unbind();

	/**
	 * 执行javascript脚本解析
	 */
	public void evaluate(InputStream in);

	/**
	 * 执行javascript文本
	 */
	public void evaluate(String content);

	/**
	 * 脚本引擎需要显示的销毁函数
	 */
	public void dispose();

}
