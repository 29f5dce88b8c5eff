// Stand-in for xUtils 2's request class (com.lidroid.xutils.http.client.HttpRequest); the callers use only
// its method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}
