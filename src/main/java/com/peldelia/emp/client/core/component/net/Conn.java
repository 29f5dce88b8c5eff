/*
 * Abstract base that holds the state of one HTTP or HTTPS request: context, user agent, URL,
 * parameter list, header array and XML or raw post options. Subclasses are expected to read these
 * fields in execute() and return the response bytes. The public bytesData, charset and statusCode
 * fields are never written here. getFullUrl turns a relative url into an absolute one against
 * httpUrl, so setHttpUrl must be called before getFullUrl when url is relative.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.uitl.Log4j;

import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通过 http/https 访问网络抽象类
 */
public abstract class Conn{
	protected Context context;//上下文
	protected String userAgent;//UA
	protected String url;//请求url
	protected List<NameValuePair> params;//参数
	protected String httpUrl = "";
	
	protected boolean postXml = false;//以xml方式post
	protected String rootElement = "xml";
	protected String xmlPrefix = "";
	protected String postData = null;
	
	public byte[] bytesData;//字节数组
	public String charset;//内容编码
	public int statusCode;//状态码
	protected JSONArray files;//上传的文件

	protected JSONArray heads = new JSONArray();//上传的头信息
	public Context getContext() {
		return context;
	}
	public CookieStore getCookieStore(){
		return null;
	}
	/**
	 * 构造Conn对象，由子类通过 execute 方法执行实际的访问网络活动
	 * @param context 上下文
	 */
	public Conn(Context context){
		this.context = context;
		// Only this constructor sets a user agent; the url/params constructor leaves both context
		// and userAgent null.
		userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; HTC_DesireS_S510e Build/GRI40) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * 以请求url和参数集合构造Conn对象
	 */
	public Conn(String url,List<NameValuePair> params){
		this.url = url;
		this.params = params;
	}
	public List<NameValuePair> getParams(){
		return this.params;
	}
	public void setParams(List<NameValuePair> value){
		this.params = value;
	}
	public void addParam(String name, String value){
		// params is null after the Context constructor, so setParams or the list constructor must
		// supply a list before addParam is called.
		this.params.add(new BasicNameValuePair(name, value));
	}
	
	public String getOriUrl(){
		return url;
	}
	/**
	 * 得到全 url(含 http://xxxx)
	 * @return 如 http://localhost:8080/a.do
	 */
	public String getFullUrl(){
		String result = "";
		Log4j.debug("request URL: " + url);
		try{
			// Absolute http, https and file: URLs are returned unchanged; anything else is
			// resolved against httpUrl.
			if (url.startsWith("file:") || URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)){
				result = url;
			}else{
				URL contextUrl = null;
				if (!httpUrl.equals("")){
					contextUrl = new URL(httpUrl);
				}
				// The relative url is URL-decoded before resolving, so "%2F" in it becomes "/".
				String newUrl = java.net.URLDecoder.decode(url);
				result = new URL(contextUrl, newUrl).toString();
			}
		}catch(Exception e){
			Log4j.debug(e);
		}	
		return result;
	}
	public void setHttpUrl(String value){
		this.httpUrl = value;
	}
	
	/**
	 * 执行访问，返回数据
	 * @return byte array
	 */
	public abstract byte[] execute();
	
	/**
	 * 打印参数
	 */
	protected void showParams(){
		Log4j.debug("url: " + url);
		// Requires params to be non-null.
		for (int i = 0 ; i < params.size() ; i++){
			NameValuePair nvp = params.get(i);
			Log4j.debug(nvp.getName() + ": " + nvp.getValue());
		}
	}
	
	/**
	 * 是否以xml方式post数据
	 */
	public void setPostXml(boolean postXml,String rootElement, JSONArray heads,String xmlPrefix){
		// Both setPostXml and setPostData replace heads, so whichever is called last decides the
		// headers.
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}
	public void setPostData(JSONArray heads,String postData){
		this.postData = postData;
		this.heads =heads;
	}
}
