/*
 * Keeps HttpClient cookie stores in static state: one shared default store created lazily, and a
 * map of stores keyed by url host plus first path segment, each created on the first request for
 * its key. Both creation paths lock on the same object, so concurrent callers get the same store
 * for a key. clearAllCookie empties every mapped store but keeps the keys.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.util.Log;

import com.peldelia.emp.client.uitl.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * @ClassName: CookieStoreManager
 * @Description: CookieStore管理类
 */
public class CookieStoreManager {

	/**
	 * @Fields cookieStore : Cookie容器
	 */
	private static CookieStore cookieStore;
	
	/**
	 * @Fields : 多个Cookie容器
	 */
	private static Map<String, CookieStore> cookieStoreMap = new HashMap<String, CookieStore>();
	/**
	 * 同步锁
	 */
	private static Object lock = new Object();

	/**
	 * 获取Cookie容器
	 * @return Cookie容器
	 */
	public static CookieStore getCookieStore() {
		// Double-checked creation: the outer test skips the lock once the store exists, and the
		// inner test stops a second thread from replacing a store another thread has just made.
		if (cookieStore == null) {
			synchronized (lock) {
				if (cookieStore == null) {
					cookieStore = new BasicCookieStore();
				}
			}
		}

		return cookieStore;
	}

	/**
	 * 根据strUrl地址获取不同的Cookie容器
	 * 
	 * @param strUrl
	 * @return
	 */
	public static CookieStore getCookieStore(final String strUrl) {
		String key=null;
		try {
			String host = new URL(strUrl).getHost();
			String temp = new URL(strUrl).getPath();
			if(!Tools.isStrEmpty(temp)){
				temp = temp.substring(1);
				if(temp.indexOf("/")!=-1){
					temp = temp.substring(0, temp.indexOf("/"));
				}else{
					temp = "";
				}
			}
			
			key = host + ":" + temp;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		CookieStore cookieStore;
		synchronized (lock) {
			cookieStore = cookieStoreMap.get(key);
			if(cookieStore == null){
				Log.i("cookie", "新创建cookie的key为：" + key);
				cookieStore = new BasicCookieStore();
				cookieStoreMap.put(key, cookieStore);
			}
		}
		
		Log.i("cookie", "cookie的key已经存在为：" + key);
		return cookieStore;
	}
	
	/** 
	* @Description: 清空所有的cookie  
	*/
	public static void clearAllCookie() {
		CookieStore cookieStore = null;
		try {
			Set<String> keys = cookieStoreMap.keySet();
			for (String key : keys) {
				// Stores are emptied in place, so ConnHttp contexts that already hold them lose
				// their cookies too.
				cookieStore = cookieStoreMap.get(key);
				cookieStore.clear();
			}
		} catch (Exception e) {
		}
	}
}
