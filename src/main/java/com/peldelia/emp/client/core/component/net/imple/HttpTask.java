/*
 * Collects the settings for one asynchronous request (url, params, files, headers, and XML or
 * raw-body options). On request() it hands them to a new TaskAndroid, which runs the call off the
 * UI thread and reports through the NetCallBack. All setters must be called before request(),
 * because their values are copied into the task at that moment.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Android http网络请求线程封装
 * 
 *
 */
public class HttpTask {
  
  /**
   * Shared by setPostXml and setPostData, so whichever is called last decides the headers sent.
   */
  JSONArray heads; //http头消息

	/** 请求地址 */
	String url;

	/** 上下文 */
	Context ctx;

	/** 请求参数 */
	ArrayList<NameValuePair> params;

	JSONArray files;

	/** 任务线程 */
	TaskAndroid taskAndroid;
	boolean postXml = false;
	private String rootElement = "xml";
	private String xmlPrefix = "";
	private String postData = null;
	
	/**
	 * 构造函数
	 * @param ctx
	 *            上下文
	 * @param url
	 *            要请求的Url地址
	 */
	public HttpTask(Context ctx, String url) {
		if (ctx == null || url == null)
			AppException.raise("创建TaskTrade ctx或url不能为空！");
		// 获得请求地址
		this.url = url;

		// 获得当前的上下文
		this.ctx = ctx;

		// 初始化参数,尽量让参数不为空
		this.params = new ArrayList<NameValuePair>();
	}

	/**
	 * 构造函数
	 * @param ctx
	 *            上下文
	 * @param url
	 *            要请求的url地址
	 * @param params
	 *            请求的参数
	 */
	public HttpTask(Context ctx, String url, ArrayList<NameValuePair> params) {
		if (ctx == null || url == null)
			AppException.raise("创建TaskTrade ctx或url不能为空！");
		this.url = url;
		this.ctx = ctx;
		// The caller's list is kept by reference and addParam appends to it, so it must be mutable
		// and non-null.
		this.params = params;
	}
	
	public void setPostXml(boolean postXml,String rootElement,JSONArray heads,String xmlPrefix){
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}
	
	public void setPostData(JSONArray heads,String postData){
		this.postData = postData;
		this.heads = heads;
	}

	/** 发起请求，结果通过回调返回 */
	public void request(NetCallBack callBack) {
		// 创建并执行任务对象
		taskAndroid = new TaskAndroid(ctx, callBack);
		taskAndroid.setPostXml(postXml,rootElement,heads,xmlPrefix);
		taskAndroid.setPostData(heads, postData);
		// Arguments go in the order that TaskAndroid.doInBackground casts them by index: url,
		// params, files. files stays null unless setFiles was called, and ConnHttp treats null as
		// no files.
		taskAndroid.execute(url, params, files);
	}

	/** 设置请求参数 */
	public void setParams(ArrayList<NameValuePair> value) {
		this.params = value;
	}

	public void addParam(String name, String value) {
		this.params.add(new BasicNameValuePair(name, value));
	}

	public JSONArray getFiles() {
		return files;
	}

	public void setFiles(JSONArray files) {
		this.files = files;
	}
}
