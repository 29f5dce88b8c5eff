/*
 * Exchanges JSON with a script debug server at the path /jsdebug.debug on the host taken from the
 * client config. The constructor builds that URL once, so the config must be loaded before the
 * first getInstance call, which lazily creates the shared instance. getBreakPoint sends a RESUME
 * command through the app's HTTP client and returns the raw reply. It throws JSONException when
 * the reply or its BREAKPOINTS value is not a JSON object. debug posts the caller's JSON with
 * NEWSTACK forced to false over a plain URLConnection and returns the parsed reply.
 */
package com.peldelia.emp.client.uitl.debug;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugManager {
	String debugUrl = null;
	static DebugManager instance;
	Set lineList = new HashSet();
	String breakpointsStr = "";
	int currentLine = 0;
	Set dLineList = new HashSet();
	
	public static DebugManager getInstance(){
		if(instance == null)
		{
			instance = new DebugManager();
			return instance;
		}
		else
			return instance;
	}
	
	public DebugManager(){
		debugUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/jsdebug.debug";
	}
	
	public String getBreakPoint() throws IOException, JSONException
	{
		String jsonResume = "{\"COMMAND\":\"RESUME\"}";
		IHttpClient httpClient = HttpClientFactory.getHttpClient();
		httpClient.setRequestURL(debugUrl);
		httpClient.send(jsonResume);
		String responeText = new String(httpClient.getOutputStream().toByteArray(),Constants.ECNTYPE);
		JSONObject response = new JSONObject(responeText);
		response.get("BREAKPOINTS");
		new JSONObject(response.get("BREAKPOINTS").toString());
		return responeText;
	}
	
	public JSONObject debug(String postData) throws Exception
	{
		JSONObject post = new JSONObject();
		try {
			// If postData is not valid JSON, the error is printed and an empty object is sent,
			// without NEWSTACK.
			post = new JSONObject(postData);
			post.put("NEWSTACK", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		URL url = new URL(debugUrl);
		URLConnection connection = null;
		connection = url.openConnection();
		connection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(
		connection.getOutputStream(), "8859_1");
		out.write(URLEncoder.encode(post.toString()));
		out.flush();
		out.close();
		String sTotalString = "";
		String sCurrentLine = "";
		InputStream l_urlStream = connection.getInputStream();
		BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_urlStream));
		while ((sCurrentLine = l_reader.readLine()) != null) {
			sTotalString += sCurrentLine + "\r\n";
		}
		
		// Removing every CR and LF joins the reply's lines with no separator. For example,
		// "{\"a\":" and "1}" become "{\"a\":1}".
		sTotalString = sTotalString.replaceAll("\r|\n", "");
		System.out.println(sTotalString);
		JSONObject json = new JSONObject();
		try {
			// A reply that fails to parse yields an empty object instead of an exception.
			json = new JSONObject(sTotalString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
