/*
 * Builds the Apache HttpClient objects used for requests. getHttpClient returns a client with the
 * library's default setup. getHttpsClient registers plain sockets on port 80 and the library's
 * default SSL socket factory on port 443. It backs that client with a thread-safe connection
 * manager, so one client can serve several threads at once.
 */
package com.peldelia.emp.client.core.component.net.imple;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * 创建 http/https 请求使用的 HttpClient。
 * https 使用系统信任的证书并校验主机名，证书不被信任时请求抛出 SSL 异常(ConnHttp 报"https证书配置错误")。
 */
public class HttpUtil {

	/**
	 * 普通 http 请求客户端
	 */
	public static HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}

	/**
	 * https 请求客户端(同时可发 http)
	 */
	public static HttpClient getHttpsClient() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Reuses getSSLSocketFactory, so any change to how https sockets are made applies to this
		// client and to every other caller of that method.
		registry.register(new Scheme("https", getSSLSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(registry));
	}

	/**
	 * https 使用的 SSLSocketFactory(下载服务也用它配置 FinalHttp)
	 */
	public static SSLSocketFactory getSSLSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}
}
