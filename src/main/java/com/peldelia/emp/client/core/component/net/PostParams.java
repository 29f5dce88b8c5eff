/*
 * Builds the name/value list for a form request through chained calls: create() starts with an
 * empty list, and each addParams appends one BasicNameValuePair, keeping insertion order and any
 * duplicate names.
 */
package com.peldelia.emp.client.core.component.net;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Post参数,主要用于线程、异步
 * 
 *
 */
public class PostParams {
	private ArrayList<NameValuePair> params;

	/**
	 * 禁止外部new
	 */
	private PostParams(){
		
	}
	
	/**
	 * 创建一个实例
	 * @return
	 */
	public static PostParams create(){
		PostParams p = new PostParams();
		// The list is set here so that addParams never meets a null list; setParams can later
		// replace it with another list, or with null.
		p.setParams(new ArrayList<NameValuePair>());
		return p;
	}
	
	/**
	 * 添加参数
	 * @param name
	 * @param value
	 * @return
	 */
	public PostParams addParams(String name, String value) {
		BasicNameValuePair nameValuePair = new BasicNameValuePair(name, value);
		this.params.add(nameValuePair);
		return this;
	}
	
	public ArrayList<NameValuePair> getParams() {
		return params;
	}

	public PostParams setParams(ArrayList<NameValuePair> params) {
		this.params = params;
		return this;
	}
}
