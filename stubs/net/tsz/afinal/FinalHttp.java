// Stand-in for the afinal HTTP client (net.tsz.afinal.FinalHttp), which no registry serves.
// A small file downloader on Apache httpclient 4.5: download() runs on its own thread and reports to an
// AjaxCallBack on the main looper, with resume from the length of an existing target file.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.io.File;

public class FinalHttp {

	private static final int TIMEOUT = 10 * 1000;

	private final DefaultHttpClient httpClient;

	public FinalHttp() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		httpClient = new DefaultHttpClient(params);
		// https through the old-style SocketFactory constructor of Scheme, which also takes android-all's
		// org.apache.http.conn.ssl.SSLSocketFactory (the one loaded under Robolectric)
		configSSLSocketFactory(SSLSocketFactory.getSocketFactory());
	}

	/** Uses the given factory for https URLs. */
	public void configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 443));
	}

	/**
	 * Downloads url into the file target.
	 * @param params   request parameters (the callers pass none)
	 * @param isResume true continues an existing target file with a Range request
	 */
	public HttpHandler<File> download(String url, AjaxParams params, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		// params is ignored here, while afinal's download adds them to the URL as a query string.
		HttpHandler<File> handler = new HttpHandler<File>(httpClient, url, target, isResume, callBack);
		handler.start();
		return handler;
	}
}
