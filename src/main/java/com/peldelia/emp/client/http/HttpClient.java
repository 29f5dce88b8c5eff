/*
 * Wraps Apache HttpClient for one GET or POST per send call. Callers first set the URL and,
 * optionally, the method, headers, cookie string and timeout; send then stores the status, a
 * redirect location or the body in fields read by the getters. Cookies from setCookie go into the
 * per-URL store from CookieStoreManager, which is attached to the request. fetchCookie later reads
 * back the stored cookies that match the URL. Headers accumulate in a map that lasts across sends
 * on the same instance.
 */
package com.peldelia.emp.client.http;

import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2965Spec;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClient implements IHttpClient {
	private String cookie;
	private HttpResponse response;
	private Map<String,String> headers = new HashMap<String,String>();	
	private InputStream in = null;
	private ByteArrayOutputStream output = null;
	/**
	 * Any value other than "get" (ignoring case) sends a POST.
	 */
	private String method = "post";
	private String requestURL = null;
	private String location = null;
	/**
	 * Set only when send sees a location header; send never clears it.
	 */
	private boolean isReDirect = false;
	/**
	 * Sentinel kept until a response status is read.
	 */
	private int status = -9999;
	/**
	 * Seconds; send multiplies by 1000 for both the connect and read timeouts.
	 */
	private int timeout = 10; //默认连接超时
	
	public HttpClient()
	{
	}
	
	@Override
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	@Override
	public String fetchCookie() {
		// Returns null with no URL or on any error, and an empty string when no cookie matches.
		String cookieString = null;
		if(!Tools.isStrEmpty(requestURL))
		{
			try {
				URI uri = new URI(requestURL);
				
				String host = uri.getHost();
				String scheme = uri.getScheme();
				boolean secure = false;
				if(scheme.equalsIgnoreCase("https")){
					secure = true;
				}
				int port = uri.getPort();
				//如果url中没有指定端口号，那么分别处理http和https情况
				if(port < 0)
				{
					if(scheme.equalsIgnoreCase("http"))
					{
						port=80;
					}
					else if(scheme.equalsIgnoreCase("https"))
					{
						port = 443;
						secure = true;
					}
					else{
						port=0;
					}
				}
				
				CookieOrigin origin = new CookieOrigin(host,port,uri.getPath(),secure);
				CookieStore cookieStore = CookieStoreManager.getCookieStore(requestURL);
				List<Cookie> cookieList = cookieStore.getCookies(); 
				StringBuffer cookies = new StringBuffer();
				RFC2965Spec policy = new RFC2965Spec();	
				for(Cookie cookie : cookieList)
				{
					if(policy.match(cookie,origin))
					{
						// Pairs are joined with ";" and no space, e.g. "a=1;b=2".
						if(cookies.length() > 0)
						{
							cookies.append(";");					
						}
						cookies.append(cookie.getName() + "=" + cookie.getValue());
					}
				}
				cookieString = cookies.toString();
			} catch (Exception e) {
				e.printStackTrace(); 
			} 		
		}
		return cookieString;
	}
	
	
	@Override
	public String getLocation()
	{
		return location;
	}
	
	@Override
	public ByteArrayOutputStream getOutputStream()
	{
		return output;
	}
	
	@Override
	public boolean isReDirect()
	{
		return isReDirect;	
	}
	
	@Override
	public void setMethod(String __method) {
		this.method = __method;
	}
	
	@Override
	public void setRequestURL(String url) {
		this.requestURL = url;
	}

	@Override
	public void send(String param) {
		this.send(param,null);
	}
	
	public static void main(String[] args) throws UnsupportedEncodingException {
		IHttpClient client = new HttpClient();
		client.setRequestURL("http://www.baidu.com");
		client.send(null);
		if(client.isReDirect())
			System.out.println(client.getLocation());
		else{
			System.out.println(client.getOutputStream().toString("utf-8"));
		}

		System.out.println(client.fetchCookie());
	}
	
	
	@Override
	public void send(String args,String encode) {
		org.apache.http.client.HttpClient client;
		HttpGet getRequest = null;
		HttpPost postRequest = null;
		HttpContext localContext = null;
		try {
			output = new ByteArrayOutputStream();
			if(Tools.isStrEmpty(encode))
				encode = "UTF8";
			// Case-sensitive prefix check; https URLs use the client from HttpUtil, others a new
			// DefaultHttpClient.
			if(requestURL.startsWith("https"))
			{		
				client = HttpUtil.getHttpClient();				   	
			}else
				client = new DefaultHttpClient(); 	
			//设置超时时间
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeout*1000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, timeout*1000);
			localContext = new BasicHttpContext();
			CookieStore cookieStore = CookieStoreManager.getCookieStore(requestURL);
			// Cookie pairs go into the shared store before the request, so they are sent and
			// remain there afterwards.
			addCookies(cookieStore);
			localContext.setAttribute(ClientContext.COOKIE_STORE,cookieStore);
			// Stored in the header map under one key, so each send replaces it and both GET and
			// POST carry it.
			addHead("Content-type","application/x-www-form-urlencoded; charset=" + encode);
			if("get".equalsIgnoreCase(this.method))
			{
				// Non-empty args become the query string, e.g. "a=1" gives "<url>?a=1".
				String urlString = requestURL+(Tools.isStrEmpty(args)?"":("?"+args));
				if(Log.isDebug())
	 				Log.d("HttpClient","[get]:"+ urlString);
				getRequest = new HttpGet(urlString);						
				addHead(getRequest);
				response =  client.execute(getRequest,localContext);
				
			}else{
				
				postRequest = new HttpPost(requestURL);
				if(Log.isDebug())
	 				Log.d("HttpClient","[post]:"+requestURL);
				if(Log.isDebug())
					Log.d("HttpClient","[post]:"+args);
				addHead(postRequest);
				// The POST body is args as given, encoded with encode ("UTF8" when empty).
				StringEntity entity = new StringEntity(args,encode);
				postRequest.setEntity(entity);
				response =  client.execute(postRequest,localContext);
			}
			
			status = response.getStatusLine().getStatusCode(); 
			// Any response with a location header counts as a redirect whatever its status; the
			// body is then not read, so output stays empty.
			Header redirectHeader = response.getFirstHeader("location"); 
			if (redirectHeader!=null&&(location = redirectHeader.getValue()) != null) { 
				this.isReDirect = true;
				return; 
			} 			
			in = response.getEntity().getContent(); 				
			// Copies the body into output one byte at a time.
			int temp = in.read();   
		    while(temp!=-1){   
		        output.write(temp);   
		  
		        temp = in.read();   
		    }	
		    if(Log.isDebug())
 				Log.d("HttpClient","send complated.");		
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		finally
		{
			try {
				if(in!=null)
				{
					in.close();
					in = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Aborting in finally releases the connection whether send returned, redirected or
			// failed.
			if(getRequest!=null)
				getRequest.abort();
			if(postRequest!=null)
				postRequest.abort();
		}
  
	}
	
	/**
	 * True only for status 200, so it is false before any send.
	 */
	public boolean isSuccess(){
		
		try {   
			return (HttpStatus.SC_OK==status);
	    } catch (Exception e) {   
	    	e.printStackTrace();
	    }   
		return false;
	}
	
	public int getStatusCode(){
		try {   
			// Before any send, response is null; the exception is caught and -9999 is returned.
			return response.getStatusLine().getStatusCode();  
	    } catch (Exception e) {   
	    	e.printStackTrace();
	    }   
		return -9999;
	}

	@Override
	public void addHead(String k, String v) {
		headers.put(k, v);
	}
	
	/**
	 * Uses addHeader, so this adds to headers already on the request rather than replacing them.
	 */
	private void addHead(HttpRequestBase request)
	{
		Iterator<String> iterator = headers.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = iterator.next();
			request.addHeader(key, headers.get(key));
		}	
	}
	
	private void addCookies(CookieStore cookieStore)
	{		
		if(!Tools.isStrEmpty(requestURL) && !Tools.isStrEmpty(cookie))
		{
			try {
				URL url = new URL(requestURL);
				String host = url.getHost();
				// "a=1; b=2" splits to "a=1" and " b=2", and names keep the leading space; pairs
				// without exactly one "=" are dropped.
				String pairs [] = cookie.split(";");
				for(int i=0; i<pairs.length; i++)
				{
					String kv[] = pairs[i].split("=");
					if(kv.length ==2){
						BasicClientCookie c = new BasicClientCookie(kv[0],kv[1]);
						// Scoped to the request host and path "/" so the store sends them on every
						// path of that host.
						c.setDomain(host);
						c.setPath("/");
						cookieStore.addCookie(c);
					}				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;		
	}
}
