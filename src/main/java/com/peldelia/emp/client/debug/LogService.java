/*
 * Background thread that uploads buffered log entries to the debug server's /log endpoint. It
 * loops forever calling doSendLog, which takes the oldest entry from Log.logs, URL-encodes it,
 * posts it as the request body and reads the reply; after any failure it pauses 6 seconds. An
 * entry is removed before it is sent, so a failed send loses it. DebugServices creates one
 * instance and updates its URL through setLogUrl on reconnect.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LogService extends Thread {

	/**
	 * Set up with the initial URL in the constructor; doSendLog instead opens its own connection
	 * from logUrl.
	 */
	IHttpClient httpCliet = null;
	/**
	 * Built from config when the object is created; setLogUrl replaces it, taking effect at the
	 * next send.
	 */
	String logUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/log";
	OutputStreamWriter out = null;

	public LogService() {
		super();
		httpCliet = HttpClientFactory.getHttpClient();
		httpCliet.setRequestURL(logUrl);
	}

	@Override
	public void run() {
		super.run();
		// Never exits; with an empty buffer doSendLog returns at once and the loop repeats without
		// pausing.
		while (true) {
			try {
				doSendLog();
			} catch (Throwable e) {
				try {
					sleep(6000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}

	public void doSendLog() throws Throwable {
		if (Log.logs.size() > 0) {
			// URL-encoding leaves plain ASCII, so the 8859_1 writer below sends those bytes
			// unchanged.
			String str = URLEncoder.encode(Log.logs.get(0), "utf8");
			Log.logs.remove(0);
			URL url = new URL(logUrl);
			URLConnection connection = url.openConnection();
			// 5 * 60 * 1000 = 300000 ms, five minutes to connect.
			connection.setConnectTimeout(5 * 60 * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			// 获取URLConnection对象对应的输出流
			out = new OutputStreamWriter(connection.getOutputStream(), "8859_1");
			// 发送请求参数
			out.write(str);
			// flush输出流的缓冲
			out.flush();
			out.close();
			String sTotalString = "";
			// Reading the response completes the exchange; a connection error or error status
			// throws here and is handled by run's pause.
			InputStream l_urlStream = connection.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_urlStream));
			while (true) {
				String sCurrentLine = l_reader.readLine();
				if (sCurrentLine == null) {
					break;
				} else {
					sTotalString += sCurrentLine + "\r\n";
				}
			}
		}
	}
}
