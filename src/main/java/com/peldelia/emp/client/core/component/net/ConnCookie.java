/*
 * Copies cookies from an HttpClient CookieStore into the WebView CookieManager. syncToWebview
 * takes the first path segment of the target URL as the cookie Path. It reduces the URL to
 * protocol and host, then collects the cookies whose domain equals the host into a name-sorted
 * "a=b;c=d" string through getDataFromCookieStore and toString. Each pair is then set separately
 * and the cookie manager is synced. getContentCharSet1 separately reads the charset parameter of
 * an entity's Content-Type.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * 同步cookie给 webview，并明确cookie的属性 path，路径是目标url路径的第一层，如
 * http://localhost:8082/devDMdemo/mdemo/resources/index.page, 则 path 为
 * /devDMdemo. 这样就能在后续全部的url中共享cookie
 *
 */
public class ConnCookie {
	/**
	 * The TreeMap keeps names sorted; if two matching cookies share a name, the later one in the
	 * store wins.
	 */
	Map<String, String> map = new TreeMap<String, String>();//sorted cookie list

	
	/**
	 * cookie同步至webview
	 * @param context 上下文
	 * @param oriCookieStore cookie存储集
	 * @param strUrl URL地址
	 */
	public static void syncToWebview(Context context,CookieStore oriCookieStore, String strUrl){
		String temp = "";
		try {
			// A malformed URL leaves temp empty; the second parse below then fails too, strCookie
			// stays "" and nothing is set.
			temp = new URL(strUrl).getPath();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		if (!Tools.isStrEmpty(temp)){
			// Example: the path "/devDMdemo/mdemo/index.page" gives "devDMdemo". The path
			// "/index.page" has no second slash, so it gives "" and no Path is added.
			if (!temp.startsWith("/") || temp.indexOf("/", 1) == -1){
				temp = "";
			}else{
				temp = temp.substring(1);
			    temp = temp.substring(0, temp.indexOf("/"));
			}
		}
		ConnCookie.printCookieStore(oriCookieStore);
		
		if(oriCookieStore != null){
			String strCookie = "";

			try {
			    URL url = new URL(strUrl);
			    String host = url.getHost();

			    //java.net.URL.getHost()不含端口号，此处将地址截为 协议//主机 的形式
				int pos = strUrl.indexOf("//");
			    if (pos >=0 ){
			    	strUrl = strUrl.substring(0, pos) + "//" + host;
			    }else{
			    	strUrl = host;
			    }
			    strCookie = ConnCookie.cookieToString(host, oriCookieStore);
		    
			} catch (MalformedURLException e) {
				Log4j.debug(e);
			}

			if(!strCookie.equals("")){
				// createInstance must run before getInstance is used for the sync at the end.
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				String[] pairs = strCookie.split(";");
				for (String pair : pairs) {
					String oneCookie = pair;
					if (!Tools.isStrEmpty(temp)){
						// The Path attribute is appended to each name=value pair.
						oneCookie += ";Path=/" + temp;
					}
					cookieManager.setCookie(strUrl, oneCookie);
					Log4j.debug("set cookie(" + strUrl + "): " + oneCookie);
				}
				CookieSyncManager.getInstance().sync();
			}
		}
		
	}

	/**
	 *  获得 cookie 字串
	 * @param url URL地址
	 * @param cs cookie存储集
	 * @return cookie字符串
	 */
	public static String cookieToString(java.net.URL url, CookieStore cs){
	    String host = url.getHost();
	    return ConnCookie.cookieToString(host, cs);
	}

	public static String cookieToString(String host, CookieStore cs){

		ConnCookie cc = new ConnCookie();

		cc.getDataFromCookieStore(host, cs);
		return cc.toString();
	}
	
	/**
	 * 获取cookie数据
	 * @param host 主机
	 * @param cs cookie存储集
	 */
	public void getDataFromCookieStore(String host,CookieStore cs) {
		List<Cookie> cookies = cs.getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String domain = cookie.getDomain();
			// Only an exact domain match, ignoring case, is collected; a cookie stored under a
			// different or leading-dot domain is left out.
			if (domain.equalsIgnoreCase(host)){
				map.put(cookie.getName(), cookie.getValue());				
			}
		}
	}
	
	/**
	 * 获取cookie map
	 * @return 返回key:value集合，如 (a=b;c=d)
	 */
	@Override
	public String toString(){
		String result = "";
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String,String> entry = iterator.next();
			if (result.length() > 0){
				result += ";";
			}
			// Example: entries b=2 and a=1 produce "a=1;b=2".
			result += entry.getKey() + "=" + entry.getValue();
		}
		return result;
	}
	

	public static void printCookieStore(CookieStore cs){
		if (cs == null) {
			return;
		}
		List<Cookie> cookies = cs.getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			Log4j.debug("domain " + cookies.get(i).getDomain());
			Log4j.debug("path " + cookies.get(i).getPath());
			Log4j.debug("value " + cookies.get(i).getValue());
			Log4j.debug("name " + cookies.get(i).getName());
			Log4j.debug("port " + cookies.get(i).getPorts());
			Log4j.debug("comment " + cookies.get(i).getComment());
			Log4j.debug("commenturl" + cookies.get(i).getCommentURL());;
			Log4j.debug("all " + cookies.get(i).toString());
		}
		
	}

	/**
	 * 获得头信息中的编码 (使用此方法，中文可正常显示 )
	 * @param entity HTTP实体
	 * @return 编码名称，默认 UTF-8
	 */
	public static String getContentCharSet1(final HttpEntity entity) {
		// Only the first element's charset parameter is used. For example, "text/html;
		// charset=GBK" gives "GBK". A missing entity, header or parameter keeps UTF-8.
		String charset = "UTF-8";
		if (entity == null) {
			return charset;
		}
		Header header = entity.getContentType();
		if (header == null)
			return charset;
		HeaderElement[] values = header.getElements();
		if (values.length > 0) {
			NameValuePair param = values[0].getParameterByName("charset");
			if (param != null) {
				charset = param.getValue();
			}
		}
		return charset;
	}
}
