/*
 * Runs one ConnHttp request as an AsyncTask. doInBackground builds the connection from the url,
 * params and files passed to execute, plus the XML and postData settings stored earlier, and wraps
 * status code, body and charset in a NetResult. onPostExecute then passes that result, or null, to
 * the NetCallBack on the UI thread. The setters must be called before execute, because
 * doInBackground reads the fields when it starts.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.Conn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Android 网络请求线程封装
 * 
 *
 */
public class TaskAndroid extends AsyncTask<Object, Integer, Object> {

	/** 网络线程 */
	private Conn conn;

	/** 回调对象,用于回调 */
	private NetCallBack callBack;

	/** 上下文 */
	private Context context;

	private boolean postXml = false;
	protected String rootElement = "xml";
	private String xmlPrefix = "";
	private String postData = null;
	private JSONArray heads = new JSONArray();

	/** 构造函数　*/
	public TaskAndroid(Context context, NetCallBack callBack) {
		super();
		this.callBack = callBack;
		this.context = context;
	}

	/** 检查网络请求是否被中断 */
	public void onDoCheckAbort() {
		// Turns a pending cancellation into an AppException, which stops the caller by throwing.
		if (super.isCancelled()) {
			AppException.raise("Abort now!");
		}
	}

	/** 请求中断 */
	public void onDoAbort() {
		// cancel(true) also interrupts the worker thread; after cancellation AsyncTask calls
		// onCancelled instead of onPostExecute, so the callback is not invoked.
		super.cancel(true);
	}

	public void setPostXml(boolean postXml,String rootElement,JSONArray heads,String xmlPrefix){
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}
	
	public void setPostData(JSONArray heads,String postData){
		this.postData = postData;
		this.heads = heads;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Object doInBackground(Object... params) {
		// 获得请求地址
		final String url = (String) params[0];
		ArrayList<NameValuePair> netParams = (ArrayList<NameValuePair>) params[1];
		JSONArray files = (JSONArray) params[2];
		NetResult nativeResult = null;
		conn = new ConnHttp(context, url, netParams, files);
		conn.setPostData(heads,postData);
		conn.setPostXml(postXml,rootElement,heads,xmlPrefix);
		try {
			byte[] bts = taskExcute(conn);
			int code = conn.statusCode;
			String charset = conn.charset;
			nativeResult = new NetResult(code, bts,charset);
		} catch (AppException e) {
			// Only an AppException whose message contains https becomes a result: the text after
			// the last ':' with every https removed is returned under code 250, so 'x:https error'
			// becomes ' error'. Any other AppException leaves nativeResult null.
			if (e.getMessage().contains("https")) {
				String msg =
						e.getMessage().substring(
								e.getMessage().lastIndexOf(":") + 1)
								.replaceAll("https", "");
				try {
					nativeResult = new NetResult(250, msg.getBytes("UTF-8"),"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}
		return nativeResult;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Object result) {
		// result is null when the request failed with an AppException not mentioning https, so the
		// callback must handle a missing NetResult.
		callBack.callBack((NetResult)result);
	}

	@Override
	protected void onCancelled() {
	}

	/**
	 * 网络任务线程
	 * 
	 * @param conn
	 *            任务
	 * @return 结果byte[]
	 */
	public byte[] taskExcute(Conn conn) {
		byte[] strConnBack = null;// 用于接收服务器返回来的字符串
		// A null conn yields null bytes without sending any request.
		if (conn != null)
			strConnBack = conn.execute();
		return strConnBack;
	}
}
