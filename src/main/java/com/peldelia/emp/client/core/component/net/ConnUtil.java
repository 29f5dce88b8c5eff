/*
 * Static helpers for HTTP request handling. They look up parameters in a list or a URL query
 * string, and split a query string into name/value pairs. They escape bare '&' characters in XML
 * text, derive a URL's directory base, and log the headers of a response.
 */
package com.peldelia.emp.client.core.component.net;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnUtil {

	/**
	 * 获取参数，先从参数集合中找，如果没有，再从URL的GET参数中找
	 * @param url 地址
	 * @param params 参数集合
	 * @param paramName 参数名称
	 * @return 值字符串
	 */
	public static String getParam(URL url,List<NameValuePair> params,String paramName){
		if (!Tools.isStrEmpty(paramName)){
			// params must be non-null. The first case-insensitive name match wins; only when none
			// matches is the URL query searched.
			for(int i = 0;i< params.size() ; i++){
				NameValuePair param = params.get(i);
				if(param.getName().equalsIgnoreCase(paramName)){
					return param.getValue();
				}
			}
			return ConnUtil.getParam(url, paramName);
		}else{
			return "";
		}
	}
	
	/**
	 * 从URL中获取参数。如 http://localhost:8080/demo/a.page?a=1&b=2
	 * @param url 地址
	 * @param name 参数名称
	 * @return 值字符串
	 */
	public static String getParam(URL url, String name){
		String value = "";
		if (!Tools.isStrEmpty(name)){
			String query = url.getQuery();
			if (!Tools.isStrEmpty(query)){
				String[] params = query.split("&");
				for(int i=0 ; i< params.length ; i++){
					int pos = params[i].indexOf('=');
					if (pos >= 0){
						String paramName = params[i].substring(0,pos).trim();
						if (paramName.equalsIgnoreCase(name)){
							// The value is returned as written, without URL decoding. For the
							// query "a=1&B=2" and name "b" the result is "2". Pieces without '='
							// are skipped.
							value = params[i].substring(pos+1);
							break;
						}
					}
				}
			}
		}
		return value;
	}

	/**
	 * 从GET方法中获得参数列表
	 * @param strQuery 参数字符串,如 a=1&b=2
	 * @return 参数列表
	 */
	public static List<NameValuePair> getParamsFromQuery(String strQuery){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!Tools.isStrEmpty(strQuery)){
			String[] parts = strQuery.split("&");
			for(int i=0;i<parts.length;i++){
				String part = parts[i];
				int pos = part.indexOf('=');
				// Pieces without '=' are dropped and names are not trimmed. For example,
				// "a=1&flag&b=" gives (a,1) and (b,"").
				if (pos>=0){
					String name = part.substring(0, pos);
					String value = part.substring(pos+1);
					
					params.add(new BasicNameValuePair(name, value));					
				}
				
			}
		}
				
		return params;
	}

	/**
	 * xml字串校正，将未转义的 '&' 替换为 "&amp;"
	 * @param strXml xml字符串
	 * @return 校正后的字符串
	 */
	public static String xmlCorrect(String strXml){
		int charTarget = '&';
		String strNew = "&amp;";

		final String XML_SPLIT = ",";

		String strAvoids = "&#"+XML_SPLIT+"&lt;"+XML_SPLIT+"&gt;"+XML_SPLIT+
		"&amp;"+XML_SPLIT+"&apos;"+XML_SPLIT+"&quot;"+XML_SPLIT+"&nbsp;";
		// "&#" covers numeric character references of any length, so "&#38;" is left unchanged.
		String[] avoids = strAvoids.split(XML_SPLIT);
		
		String strTarget = "";
		int copyStart = 0;
		int findStart = 0;
		boolean isCorrect = false;
		
		while (true){
	        int pos = strXml.indexOf(charTarget, findStart);
	        if (pos < 0){
	        	// No more '&' remain, so the uncopied tail is appended and the result is returned.
	        	strTarget += strXml.substring(copyStart);
	    		if (isCorrect){
	    			Log4j.debug("correct xml by \"&\"");
	    		}	        	
	        	return strTarget;
	        }
	        
	        //exclude the avoids
	        for(int i=0;i < avoids.length ; i++){
	        	if (strXml.startsWith(avoids[i], pos)){
	        		findStart = pos + avoids[i].length();
	        		break;
	        	}
	        }
	        // findStart moves past pos only when an escape matched, so a match is skipped
	        // unchanged; otherwise this '&' is replaced, e.g. a&b&lt; becomes a&amp;b&lt;.
	        if (findStart > pos){
	        	continue;
	        }

	        isCorrect = true;
	        
	        // Copies the text between the last copy point and this '&', then the replacement, and
	        // moves both cursors past the '&'.
	        strTarget += strXml.substring(copyStart,pos) + strNew;
	       	copyStart = pos+1;
	        findStart = pos+1;
		}
	}

	/**
	 * 获得url路径，最后一项为目录名
	 * 
	 * @param url 地址
	 */
	public static String getBaseUrl(URL url) {
		if (url == null)
			return null;
		String strUrl = url.toString();
		if (strUrl.startsWith("file:///")) {
			// 本地文件
			int pos = strUrl.lastIndexOf('/');
			return strUrl.substring(0, pos + 1);
		}

		String strPort = "";
		int port = url.getPort();
		// -1 means the URL has no explicit port, so none is written.
		if (port != -1) {
			strPort = ":" + port;
		}

		String strPath = url.getPath();
		// /evdc_dc_process_mdemo/mdemo/resources/index.page
		int pos = strPath.lastIndexOf("/");

		strPath = strPath.substring(0, pos + 1);
		return String.format("%s://%s%s%s", url.getProtocol(), url.getHost(),
				strPort, strPath);
	}

	public static void getHttpHead(HttpResponse httpResponse) {
		// Only logs each header with its elements and parameters; nothing is returned.
		Log4j.debug("*** HTTP HEAD BEGIN ***");
		Header[] headers = httpResponse.getAllHeaders();
		Log4j.debug(headers.toString());
		for (int i = 0; i < headers.length; i++) {
			Log4j.debug("header name: " + headers[i].getName());
			HeaderElement[] elements = headers[i].getElements();

			for (int j = 0; j < elements.length; j++) {
				Log4j.debug("element name: " + elements[j].getName());
				NameValuePair[] pairs = elements[j].getParameters();
				for (int k = 0; k < pairs.length; k++) {
					Log4j.debug(pairs[k].getName() + "=" + pairs[k].getValue());
				}
			}

			Log4j.debug("---");
		}
		Log4j.debug("*** HTTP HEAD END ***");
	}
}
