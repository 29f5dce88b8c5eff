// Stand-in for xUtils 2's response holder (com.lidroid.xutils.http.ResponseInfo): result is the body.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
