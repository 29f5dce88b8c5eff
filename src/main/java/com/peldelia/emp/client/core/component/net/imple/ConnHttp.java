/*
 * Sends one HTTP or HTTPS request and returns the raw response body as bytes. execute picks a
 * client and has getHttpUriRequest turn the url, params, files, heads, postData and XML settings
 * into a GET or POST. It then adds WebView cookies and timeouts and hands the response to
 * getByteData, which records statusCode, syncs new cookies back to the WebView and follows 301/302
 * redirects by calling execute again. Each instance binds its HttpContext to the CookieStore that
 * CookieStoreManager keeps for the url's host and first path segment, so connections to the same
 * application share cookies. charset and statusCode stay on the instance for the caller to read
 * after execute.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.Conn;
import com.peldelia.emp.client.core.component.net.ConnApn;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.ConnUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Stream;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.Transcode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 完成了http协议的各种请求
 * 
 *
 */
public class ConnHttp extends Conn {
	/**
	 * 超时时间30秒
	 */
	public static int REQUEST_TIMEOUT = 30 * 1000;
	/**
	 * 请求上下文,携带Cookie容器
	 */
	HttpContext httpContext;

	/**
	 * Set to true by getByteData when the last response carried a Set-Cookie header; execute
	 * resets it to false at the start of every call.
	 */
	boolean isCookieModify;
	HttpPost httpPost;

	/**
	 * targetHost, server and port are assigned only in CheckAndoridProxy; while server or port is
	 * empty, execute sends the request without an explicit target host.
	 */
	HttpHost targetHost;
	HttpHost proxy = null;
	String server, port;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param strUrl
	 *            请求地址
	 */
	public ConnHttp(Context context, String strUrl) {
		// Starts with an empty parameter list and an empty file array, so getHttpUriRequest can
		// call params.size() and hasFiles() without null checks.
		super(context);
		ArrayList<NameValuePair> listParam = new ArrayList<NameValuePair>();
		url = strUrl;
		params = listParam;
		files =new  JSONArray();

		// 绑定该地址对应的Cookie容器
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE,
				CookieStoreManager.getCookieStore(strUrl));
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param strUrl
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param files
	 *            请求文件
	 */
	public ConnHttp(Context context, String strUrl,
			ArrayList<NameValuePair> params, JSONArray files) {
		// The caller's params list is used as is; it must be non-null unless postData is set,
		// because every other branch of getHttpUriRequest calls params.size().
		super(context);
		this.url = strUrl;
		this.params = params;
		this.files = files;
		// 绑定该地址对应的Cookie容器
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE,
				CookieStoreManager.getCookieStore(strUrl));
	}

	@Override
	public byte[] execute() {
		super.showParams();
		byte[] byteStrPage = null;
		String strUrl = super.getFullUrl();
		isCookieModify = false;

		try {
			HttpClient httpClient;
			// HTTPS always uses the HttpUtil HTTPS client; plain HTTP uses HttpUtil's client for
			// XML posts and otherwise a fresh AndroidHttpClient, which the finally block closes.
			if (strUrl.startsWith("https:")) {
				httpClient = HttpUtil.getHttpsClient();
			} else {
				if (postXml) {
					httpClient = HttpUtil.getHttpClient();
				} else {
					httpClient = AndroidHttpClient.newInstance(super.userAgent, super.context);
				}
			}
			try {
				HttpUriRequest httpUriRequest = getHttpUriRequest(strUrl,this.params, this.files);
				// Connect and read timeouts both use REQUEST_TIMEOUT, 30000 ms by default; because
				// the field is public and static, changing it affects every later request.
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT,
						REQUEST_TIMEOUT);
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, REQUEST_TIMEOUT);

				CookieSyncManager.createInstance(super.context);
				CookieManager cookieManager = CookieManager.getInstance();
				String strCookie = cookieManager.getCookie(getUrlKey(strUrl));
				if (strCookie != null) {
					httpUriRequest.setHeader("Cookie", strCookie);
				}
				// setHeader replaces a User-Agent that was added from heads in getHttpUriRequest,
				// so this fixed string is the one sent.
				httpUriRequest
						.setHeader("User-Agent",
								"Mozilla/5.0 (Android; U; Android; en-US; rv:0.9.4)");

				HttpResponse httpResponse = null;
				if (Tools.isStrEmpty(server) || Tools.isStrEmpty(port)) {
					httpResponse = httpClient.execute(httpUriRequest, httpContext);
				} else {
					httpResponse = httpClient.execute(targetHost, httpUriRequest, httpContext);
				}
				
				// The charset is read before the body so callers get the declared encoding, or
				// UTF-8 when none is declared; on a redirect the recursive execute overwrites it
				// with the final response's charset.
				charset = getContentCharSet(httpResponse.getEntity());
				Log4j.debug("==========编码格式"+charset);
				byteStrPage = getByteData(httpResponse, strUrl);
			} finally {
				// Only the AndroidHttpClient is closed here; the HttpUtil clients are left open.
				if (httpClient instanceof AndroidHttpClient) {
					((AndroidHttpClient) httpClient).close();
				}
			}
		} catch (NoSuchMethodException e) {
			// A NoSuchMethodException yields this fixed HTML page as the response body instead of
			// an exception.
			byteStrPage = "<h2>对不起,手机不支持!<br/>(请升级到Android2.2以上版本)</h2>".getBytes();
		} catch (Exception e) {
			Log4j.debug(e);
			// TaskAndroid checks for https in the message and turns such an AppException into a
			// NetResult with code 250.
			if (e instanceof SSLPeerUnverifiedException) {
				AppException.raise("https证书配置错误！");
			}
			AppException.raise(e); 
		}
		Log4j.debug("返回值:" + byteStrPage);
		return byteStrPage;
	}

	/**
	 * Returns the body for 200 and for other non-redirect codes alike, so callers must check
	 * statusCode to tell success from an error page.
	 */
	private byte[] getByteData(HttpResponse httpResponse, String strUrl)
			throws IllegalStateException, IOException {
		byte[] byteStrPage;
		// 判断cookie是否有改变
		if (null != httpResponse.getFirstHeader("Set-Cookie")) {
			// Cookies the HttpClient stored from this response are pushed to the WebView, and
			// execute reads them back on the next request to that host.
			isCookieModify = true;
			ConnCookie.syncToWebview(context,
					CookieStoreManager.getCookieStore(strUrl), strUrl);
		}

		statusCode = httpResponse.getStatusLine().getStatusCode();
		// setHttpUrl records the url that produced the response, and on a redirect it does so
		// before the new address is fetched.
		if (statusCode == HttpStatus.SC_OK) {
			setHttpUrl(strUrl);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream isPage = null;
			isPage = httpEntity.getContent();
			byteStrPage = Stream.inputStream2Bytes(isPage);
		} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY
				|| statusCode == HttpStatus.SC_MOVED_PERMANENTLY) {
			setHttpUrl(strUrl);

			// The Location value is passed through Transcode.Utf8ToUnicode; setUrl plus the
			// recursive execute then sends the request again to the new address with the same
			// params, files and cookie context.
			String strNewUrl = httpResponse.getFirstHeader("Location")
					.getValue();
			strNewUrl = Transcode.Utf8ToUnicode(strNewUrl);
			Log4j.debug("redirect url: " + strNewUrl);

			super.setUrl(strNewUrl);
			byteStrPage = this.execute();
		} else {
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream isPage = httpEntity.getContent();
			byteStrPage = Stream.inputStream2Bytes(isPage);
			Log4j.debug("Error Response: " + statusCode);
		}

		return byteStrPage;
	}

	/**
	 * Chooses the request shape in this order: a raw postData body; a form or multipart POST when
	 * params or files exist; an XML POST when postXml is set with no params; a POST built from the
	 * query when the url contains '|'; otherwise a GET. Only the first matching branch runs.
	 */
	private HttpUriRequest getHttpUriRequest(String strUri,
			List<NameValuePair> params, JSONArray files) throws Exception {

		HttpUriRequest httpUriRequest = null;
		//添加request body post data
		if (postData != null) {
			httpPost = new HttpPost(strUri);
			boolean addDefaultContentType = true;
			// A Content-Type entry in heads suppresses the JSON default below; every heads entry
			// is added, read from its name and value fields.
			if(this.heads.size()>0){
				for (int i = 0; i < this.heads.size(); i++) {
					if ("Content-Type".equals(this.heads.getJSONObject(i).getString("name"))) {
						addDefaultContentType = false;
					}
					httpPost.addHeader(this.heads.getJSONObject(i).getString(
							"name"), this.heads.getJSONObject(i)
							.getString("value"));
				}
			}
			StringEntity stringEntity = new StringEntity(postData,"UTF-8");
			httpPost.setEntity(stringEntity);		
			if(addDefaultContentType){
				httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
			}
			httpUriRequest = httpPost;
		} else if(params.size() > 0 || hasFiles()) {
			httpPost = new HttpPost(strUri);
			//有文件
			if (hasFiles()) {
				MultipartEntity mEntity = new MultipartEntity();
				// In a multipart body, every param becomes a UTF-8 text part, and each files entry
				// becomes a part named by its name field holding the file at the path in its value
				// field.
				for (NameValuePair p : this.params) {
					StringBody par = new StringBody(p.getValue(),
							Charset.forName("UTF-8"));
					mEntity.addPart(p.getName(), par);
				}
				for (int i = 0; i < files.size(); i++) {
					Log4j.debug("zxf", files.getJSONObject(i).toJSONString());
					File f = new File(files.getJSONObject(i).getString("value"));
					FileBody fileBody = new FileBody(f);
					mEntity.addPart(files.getJSONObject(i).getString("name"),
							fileBody);
				}
				httpPost.setEntity(mEntity);
			} else {
				//无文件
				if(strUri.endsWith(".ext") || strUri.endsWith(".biz.mobile")){
					if("eos-ext".equals(params.get(0).getName())){
						StringEntity stringEntity = new StringEntity(params.get(0).getValue(),"UTF-8");
						httpPost.setEntity(stringEntity);
						httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
					}else{
						httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					}
				}else{
				
					if(postXml){
					  // JsonUtil builds the XML from params under rootElement, and a non-empty
					  // xmlPrefix is prepended to the result.
					  String resultXml = JsonUtil.listNameValuePairToXml(params,rootElement);
					  if(!Tools.isStrEmpty(xmlPrefix)){
						  resultXml = xmlPrefix + resultXml;
					  }
					  StringEntity stringEntity = new StringEntity(resultXml,"UTF-8");
					  httpPost.setEntity(stringEntity);
					}else{
					  httpPost.addHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=utf-8");
					  httpPost.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
					}
				}
			}
			// In this branch heads are added after the body is set, so they sit beside any
			// Content-Type added above rather than replacing it.
			if (heads != null && heads.size() > 0) {
				for (int i = 0; i < this.heads.size(); i++) {
					httpPost.addHeader(this.heads.getJSONObject(i).getString(
							"name"), this.heads.getJSONObject(i)
							.getString("value"));
				}
			}

			httpUriRequest = httpPost;
		}else if(postXml){
			httpPost = new HttpPost(strUri);
			// This branch is reached only with no params and no files, so the XML comes from an
			// empty list; heads.size() below requires heads to be non-null.
			String resultXml = JsonUtil.listNameValuePairToXml(params,rootElement);
			if(!Tools.isStrEmpty(xmlPrefix)){
				  resultXml = xmlPrefix + resultXml;
			  }
			StringEntity stringEntity = new StringEntity(resultXml,"UTF-8");
			httpPost.setEntity(stringEntity);
			
			if(heads.size() > 0){
				for (int i = 0; i < this.heads.size(); i++) {
					httpPost.addHeader(this.heads.getJSONObject(i).getString(
							"name"), this.heads.getJSONObject(i)
							.getString("value"));
				}
			}
			httpUriRequest = httpPost;
		} else if (strUri.indexOf('|') >= 0) {
			//POST
			// Everything after the first '?' becomes form fields, e.g. "a/b.do?x=1&y=2" posts x
			// and y to "a/b.do".
			String[] arr = strUri.split("\\?");

			// The target is the part before the first '?'; arr[1] must exist, so the url needs a
			// '?' in this branch.
			httpPost = new HttpPost(arr[0]);
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			if(this.heads.size()>0){
				for (int i = 0; i < this.heads.size(); i++) {
					httpPost.addHeader(this.heads.getJSONObject(i).getString(
							"name"), this.heads.getJSONObject(i)
							.getString("value"));
				}
			}
			Log4j.debug("(get -> post): " + strUri);

			List<NameValuePair> newParams = ConnUtil
					.getParamsFromQuery(arr[1]);
			httpPost.setEntity(new UrlEncodedFormEntity(newParams, "UTF-8"));

			httpUriRequest = httpPost;
		} else {
			//GET
			HttpGet httpGet = new HttpGet(strUri);
			if(this.heads.size()>0){
				for (int i = 0; i < this.heads.size(); i++) {
					httpGet.addHeader(this.heads.getJSONObject(i).getString(
							"name"), this.heads.getJSONObject(i)
							.getString("value"));
				}
			}
			httpUriRequest = httpGet;
		}
		return httpUriRequest;
	}

	/**
	 * Reads the proxy host and port of the current APN, which requires context to be an Activity;
	 * when both are present they become the client's default proxy, otherwise the proxy field as
	 * it stands is applied.
	 */
	private void CheckAndoridProxy(AndroidHttpClient httpClient) {
		targetHost = new HttpHost("", 443, "Https");
		ConnApn currentApn = ConnApn.getCurrentApn((Activity)context);
		server = currentApn.getProxy();
		port = currentApn.getPort();
		if (!Tools.isStrEmpty(server) && !Tools.isStrEmpty(port)) {
			proxy = new HttpHost(server, Integer.parseInt(port));
		}
		httpClient.getParams()
				.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}

	/**
	 * 解析字符集
	 * @param entity
	 * @return 字符集
	 */
	public static String getContentCharSet(HttpEntity entity) {
		// EntityUtils reads the charset parameter of the entity's Content-Type, so text/html;
		// charset=GBK gives GBK; a null or empty result falls back to UTF-8.
		String charset = EntityUtils.getContentCharSet(entity);
		if(Tools.isStrEmpty(charset)){
			charset = HTTP.UTF_8;
		}
		return charset;
	}

	public boolean hasFiles() {
		// Both a null array and an empty one count as no files.
		return files != null && files.size() != 0;
	}

	private String getUrlKey(String strUrl) {
		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		String urlKey = url.getHost();
		int pos = strUrl.indexOf("//");
		if (pos >= 0) {
			urlKey = strUrl.substring(0, pos) + "//" + urlKey;
		}
		return urlKey;
	}
}
