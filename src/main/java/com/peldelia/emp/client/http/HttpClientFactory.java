/*
 * Hands out a new HttpClient on every call, so no instance is ever shared between requests.
 */
package com.peldelia.emp.client.http;

/**
 * HttpClient 工厂，每次返回新的请求对象(HttpClient 只能用于一次请求)
 */
public class HttpClientFactory {

	public static HttpClient getHttpClient() {
		return new HttpClient();
	}
}
