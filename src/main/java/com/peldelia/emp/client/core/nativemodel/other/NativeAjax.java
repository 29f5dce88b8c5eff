/*
 * Backs one script-side ajax object: setters record the target, timeout, headers, files, XML
 * options and parameters, and submit turns them into an HttpTask request. Submit picks how
 * parameters travel from the action's suffix and the secured flag: as one encrypted "data" field,
 * as one raw "eos-ext" field, or as plain name/value pairs. The asynchronous callback decrypts or
 * reads the body, may convert XML to JSON, stores the result as responseText, and fires
 * modelId+"onSuccess" or modelId+"onFailure".
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.imple.ConnHttp;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import org.apache.http.HttpStatus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Headers and files build up across calls and are never cleared; the params go with one submit
 * and start anew for the next.
 */
public class NativeAjax extends BaseOtherNative {

	private static final long	serialVersionUID	= 1L;
	private Activity			context;
	private HttpTask			task;
	private ArrayList<NameValuePair>	params = new ArrayList<NameValuePair>();
	/**
	 * Raw address as the script set it; submit resolves it through ResourceManager for the request
	 * but tests suffixes on this unresolved value.
	 */
	private String				action;

	private JSONArray 			filesUrls = null;
	// 是否使用安全加密通道 默认不使用
	private boolean				secured				= false;
	private String				responseText;
	/**
	 * When true and the response is not secured, the body is trimmed and converted from XML to
	 * JSON before it is stored.
	 */
	private boolean				postxml				= false;
	private String				rootElement			= "xml";
	private String				xmlPrefix			= "";
	private String				postData			= null;
	private JSONArray			heads				= new JSONArray();

	/**
	 * 构造 ajax
	 */
	public NativeAjax(Activity context) {
		this.context = context;
		setSecured("false");
	}

	/**
	 * 是否使用安全加密通道
	 * 
	 * @param secured
	 */
	public void setSecured(String secured) {
		boolean b = Boolean.parseBoolean(secured);
		this.secured = b;
	}

	/**
	 * 是否返回数据为xml
	 * 
	 * @param postxml
	 */
	public void setPostXml(String postxml) {
		boolean b = Boolean.parseBoolean(postxml);
		this.postxml = b;
	}

	/**
	 * xml根节点
	 * 
	 * @param rootElement
	 */
	public void setPostXmlRoot(String rootElement) {
		if (!Tools.isStrEmpty(rootElement))
			this.rootElement = rootElement;
	}

	/**
	 * xml prefix
	 * 
	 * @param xmlPrefix
	 */
	public void setPostXmlPrefix(String xmlPrefix) {
		if (!Tools.isStrEmpty(xmlPrefix))
			this.xmlPrefix = xmlPrefix;
	}

	/**
	 * 设置请求发送的数据
	 * 
	 * @param postData 整个数据作为参数
	 */
	public void setPostData(String postData) {
		if (!Tools.isStrEmpty(postData))
			this.postData = postData;
	}

	/**
	 * 请求超时时间
	 * 
	 * @param time
	 */
	public void setTimeout(String time) {
		if (!Tools.isStrEmpty(time)) {
			int timeout = Integer.parseInt(time);
			// The value is in seconds and goes into a static field of ConnHttp, so it changes the
			// timeout for every request that reads that field: "15" becomes 15000 ms. A
			// non-numeric string throws NumberFormatException.
			ConnHttp.REQUEST_TIMEOUT = timeout * 1000;
		}
	}

	/**
	 * 添加参数 {"name":"","value":""}
	 * 
	 * @param param
	 */
	public void addParam(String param) {
		try {
			// A malformed string is only printed and skipped; a missing name or value is added as
			// null.
			JSONObject json = JSONObject.parseObject(param);
			String name = json.getString("name");
			String value = json.getString("value");
			this.params.add(new BasicNameValuePair(name, value));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加参数 [{"name":"","value":""},{"name":"","value":""},{"name":"","value":""}]
	 * 
	 * @param params
	 */
	public void addParams(String params) {

		Log4j.debug("ajax请求参数：" + params);
		if (params == null || "".equals(params)) // 参数为空的情况处理
			return;
		try {
			JSONArray jsArray = JSONArray.parseArray(params);
			for (int i = 0; i < jsArray.size(); i++) {
				JSONObject json = JSONObject.parseObject(jsArray.get(i).toString());
				String name = json.getString("name");
				String value = json.getString("value");
				this.params.add(new BasicNameValuePair(name, value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * {"name":"","value":""}
	 * 
	 * @param param
	 */
	public void addHeader(String param) {
		if (!Tools.isStrEmpty(param)) {
			// There is no catch here, so a string that is not a JSON object throws out of this
			// method.
			JSONObject json = JSONObject.parseObject(param);
			heads.add(json);
		}
	}

	/**
	 * @param param source ={"name":"files","value":"./temp/a.jpg;./temp/b.jpg"}
	 */
	public void addFile(String param) {
		if (!Tools.isStrEmpty(param)) {
			JSONObject json = JSONObject.parseObject(param);
			String value = json.getString("value");
			// Only the value is rewritten to a path under the install root; the name and any other
			// keys go to the task as given.
			String fileUrl = ResourceManager.getResourcePathFromInstallRoot(value);
			json.put("value", fileUrl);
			getFiles().add(json);
		}
	}

	/**
	 * @param fileUrls source =[{"name":"files","value":"./temp/a.jpg;./temp/b.jpg"},
	 * 								{"name":"files","value":"./temp/a.jpg;./temp/b.jpg"},{"name":"files","value":"./temp/a.jpg;./temp/b.jpg"}]
	 */
	public void addFiles(String fileUrls) {
		if (!Tools.isStrEmpty(fileUrls)) {
			JSONArray jsonArray = null;
			try {
				// A parse failure is swallowed and the whole string is ignored, so no files are
				// added.
				jsonArray = JSONArray.parseArray(fileUrls);
			} catch(Throwable t) {
				
			}
			if( jsonArray != null) {
				for (int i = 0; i < jsonArray.size(); i++) {
					addFile(jsonArray.get(i).toString());
				}
			}
		}
	}

	private JSONArray getFiles() {
		if (filesUrls != null)
			return filesUrls;
		JSONArray files;
		try {
			// Filled once from the "files" property, or with an empty array when that property
			// cannot be read. The cached array is reused afterwards, so later changes to the
			// property are not seen.
			files = getPropertyJSONArray("files");
		} catch (Throwable e) {
			files = new JSONArray();
		}
		filesUrls = files;
		return filesUrls;
	}

	/**
	 * 设置请求的地址
	 * 
	 * @param action 请求地址
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 发起请求
	 */
	public void submit(String param) {
		String _action = ResourceManager.getRemoteSrc(action);
		ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		if (Log.isDebug()) {
			android.util.Log.d("ajax", "action:" + _action);
		}

		task = new HttpTask(context, _action);

		// The forced flag stays set on the object until setSecured is called again, so later
		// submits also take the secured path.
		if (action.endsWith(".mobile")) {
			secured = true; // 强制使用加密通道
		}

		// A param of exactly "{}" means there are no request parameters; anything else must parse
		// as a JSON object.
		if (!"{}".equals(param)) { // 有参数情况
			// These suffixes send the whole JSON as a single field. Because ".biz.mobile" also
			// ends in ".mobile", secured is already true for it, so it always goes as the
			// encrypted "data" field; a ".ext" action goes as "eos-ext" unless secured was set.
			if (action.endsWith(".ext") || action.endsWith(".biz.mobile")) {
				_params = encode(param);
				task.setParams(_params);
			} else { // 走原始post
				JSONObject json = JSONObject.parseObject(param);
				Iterator<String> keys = json.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					// Keys of the submit JSON are appended after any pairs added by addParam or
					// addParams, so a name can appear twice.
					this.params.add(new BasicNameValuePair(key, json.getString(key)));
				}
				if (secured) { // 使用加密通道
					if (ChannelConfig.isUseChannel()) {
						if (Log.isDebug()) {
							android.util.Log.i("ajax", "走安全通道 yes");
						}
						// With the pairs a=1 and b=2, encode encrypts the string "a=1&b=2&" and
						// sends it as the single field data.
						task.setParams(encode(params));
					} else { // 降级原通道
						task.setParams(params);
						if (Log.isDebug()) {
							android.util.Log.d("ajax", "不 走安全通道 no");
						}
					}
				} else { // 走原始通道
					task.setParams(params);
				}
			}
		}
		// The next submit starts with a fresh list; the list just handed over stays with the task.
		params = new ArrayList<NameValuePair>(); // 本次参数已交给task
		task.setPostData(heads, postData);
		task.setPostXml(postxml, rootElement, heads, xmlPrefix);
		task.setFiles(getFiles()); //添加文件
		task.request(new NetCallBack() {
			@Override
			public void callBack(NetResult result) {
				// A null result is reported as a failure with code "403" and a timeout message.
				if (result == null) {
					EventManager.callBack(context, getModelId() + "onFailure", "403", "The request timed out");
				} else {
					Log4j.debug("ajax请求返回状态码：" + result.getCode());
					if ("CHANNELTIMEOUT".equals(result.getStringData())) {
						EventManager.callBack(context, getModelId() + "onFailure", EventManager.getArgs(""));
					} else {
						String ret;
						// Secured responses are decrypted from raw bytes and skip the XML
						// conversion, even when postxml is set.
						if (secured) {
							ret = decode(result.getBytes());
						} else {
							ret = result.getStringData();
							ret = result.getStringDataBycharset(result.getCharset());
							if (postxml) {
								android.util.Log.i("[xml2json-转换前]", ret);
								int nestTagPosition = ret.indexOf("<xml");
								int headerTagePosition = ret.indexOf("<?xml");
								// "<xml" wins whenever it is present, so "<?xml
								// version='1.0'?><xml>...</xml>" is cut at "<xml>" and the
								// declaration is dropped. When neither tag is present, the body
								// stays as text.
								if (nestTagPosition>-1 || headerTagePosition>-1) {
									if (nestTagPosition>-1) {
										ret = ret.substring(nestTagPosition);
									} else {
										ret = ret.substring(headerTagePosition);
									}
									ret = JsonUtil.xml2JSON(ret);
								}
							}
						}

						if (Log.isDebug()) {
							android.util.Log.d("ajax", "responseText:" + ret);
						}
						// Stored before the event fires, so onSuccess and onFailure handlers can
						// already read getResponseText.
						responseText = ret;
						// Only status 200 counts as success; any other code goes to onFailure with
						// the code and the processed body.
						if (result.getCode() == HttpStatus.SC_OK) {
							String args = EventManager.getArgs(ret);
							EventManager.callBack(context, getModelId() + "onSuccess", args);
						} else {
							EventManager.callBack(context, getModelId() + "onFailure", result.getCode(), ret);
						}
					}
				}
			}
		});
	}

	/**
	 * 获取响应结果
	 */
	public String getResponseText() {
		return responseText;
	}

	public String getResult() {
		return responseText;
	}

	private ArrayList<NameValuePair> encode(ArrayList<NameValuePair> params) {
		if (ChannelConfig.isUseChannel()) {
			ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
			StringBuffer sb = new StringBuffer();
			for (NameValuePair p : params) {
				sb.append(p.getName()).append("=").append(p.getValue()).append("&");
			}
			String enc = SecurityMananger.encode(sb.toString());
			ret.add(new BasicNameValuePair("data", enc));
			params = ret;
		}
		return params;
	}
	/**
	 * Unlike the list version, this one tests only the secured flag, not whether the channel is in
	 * use.
	 */
	private ArrayList<NameValuePair> encode(String params) {
		ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
		if (secured) {
			String enc = SecurityMananger.encode(params);
			ret.add(new BasicNameValuePair("data", enc));
		} else {
			ret.add(new BasicNameValuePair("eos-ext", params));
		}
		return ret;
	}

	private String decode(byte[] message) {
		return SecurityMananger.decode(message);
	}
}
