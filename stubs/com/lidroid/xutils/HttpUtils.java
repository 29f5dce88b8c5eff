// Stand-in for xUtils 2's HTTP helper (com.lidroid.xutils.HttpUtils), which no registry serves.
// send() runs the request on its own thread over Apache httpclient 4.5 and reports to the RequestCallBack
// on the main looper; the body is read as text (the response charset, else UTF-8).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private int timeout = 15 * 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** @param timeout connect and read timeout in milliseconds */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Only GET is used by the callers. The callback receives the body as a String. */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		final int requestTimeout = timeout;
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, requestTimeout);
				HttpConnectionParams.setSoTimeout(params, requestTimeout);
				DefaultHttpClient client = new DefaultHttpClient(params);
				// https through the old-style SocketFactory constructor of Scheme, which also takes android-all's
				// org.apache.http.conn.ssl.SSLSocketFactory (the one loaded under Robolectric)
				client.getConnectionManager().getSchemeRegistry()
						.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				try {
					// The method argument is ignored here and every request is a GET; xUtils sends
					// the given method.
					HttpUriRequest request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					int status = response.getStatusLine().getStatusCode();
					String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					if (status < 300) {
						final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(info);
							}
						});
					} else {
						fail(callBack, new HttpException(status, response.getStatusLine().getReasonPhrase()), body);
					}
				} catch (Exception e) {
					fail(callBack, new HttpException(e), e.getMessage());
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}, "xutils-http").start();
	}

	private <T> void fail(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
