// Stand-in for the platform's legacy android.net.http.AndroidHttpClient, which Android removed (it is not
// in android-all SDK 35). It is Apache httpclient 4.5's DefaultHttpClient with the user agent and
// timeouts set by newInstance; close() (inherited) shuts its connections down.
package android.net.http;

import android.content.Context;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

	private AndroidHttpClient(HttpParams params) {
		super(params);
		// https through the old-style SocketFactory constructor of Scheme, which also takes android-all's
		// org.apache.http.conn.ssl.SSLSocketFactory (the one loaded under Robolectric)
		getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	}

	/**
	 * @param userAgent sent as User-Agent
	 * @param context   not used
	 */
	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		// Unlike the platform class, which turns redirects off, this client follows them as
		// DefaultHttpClient does.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(params);
	}
}
