/*
 * Pulls changed files from the debug server in two ways and installs them through
 * Downloader.updateFile. UpdateAllFile sends every configured app's id with its stored debug time
 * in one getUpdateFileList request and downloads each listed file per app; waitingUpdateFile sends
 * getModifyFileList and handles the single app named in the reply. Both go through httpSend, which
 * posts the JSON as a data= form field to the hotdeployment URL and rejects any reply whose status
 * is not success. After an app's files are downloaded, the server's lastUpdateTime is saved as
 * that app's debug time, so the next full sync asks only for newer changes. When the top page is
 * the portal menu script, message 1 is posted to the app handler.
 */
package com.peldelia.emp.client.debug;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeployInfo {
	/**
	 * 更新本地上次处理时间之后，到目前时间为止，服务器最新更新的文件。<br>
	 * 如果通信过程发生错误：网络异常| 通信协议错误| 其他异常：均抛出，不做任何处理。
	 * 
	 * @throws Throwable
	 */
	public static void UpdateAllFile() throws Throwable {
		// With no app configs loaded, no request is sent at all.
		HashMap<String, AppConfig> appMap = ConfigManager.getAppConfigs();
		if (appMap != null) {
			JSONArray apps = new JSONArray();
			Iterator<Map.Entry<String, AppConfig>> iter = appMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, AppConfig> entry = iter.next();
				AppConfig config = entry.getValue();

				JSONObject postData = new JSONObject();
				postData.put("appId", config.getAppId());
				// The debug time is the value saved by updateConfigTime from an earlier reply,
				// telling the server since when changes are wanted.
				postData.put("lastUpdateTime", config.getDebugTime());
				apps.add(postData);
			}
			JSONObject pkg = new JSONObject();
			pkg.put("funcId", "getUpdateFileList");
			pkg.put("postData", apps);

			Log.d("DebugServices", "开始获取全部更新文件列表...");
			pkg = httpSend(pkg);
			Log.d("DebugServices", "获取全部更新文件列表...." + pkg);
			// Expected reply: an updateFiles array whose entries carry appId, updateFilesPath and
			// lastUpdateTime.
			apps = pkg.getJSONArray("updateFiles");
			if (apps == null || apps.size() == 0)
				return;

			for (int i = 0; i < apps.size(); i++) {
				JSONObject app = apps.getJSONObject(i);
				String appId = app.getString("appId");
				JSONArray files = app.getJSONArray("updateFilesPath");
				if (files == null || files.size() == 0)
					continue;

				for (int j = 0; j < files.size(); j++) {
					// A download failure throws out of this method, leaving that app's stored time
					// unchanged so its files are requested again on the next sync.
					Downloader.updateFile(appId, files.getString(j));
				}
				// Saved only after every listed file of this app has been downloaded; apps with an
				// empty list keep their old time.
				updateConfigTime(appId, app.getString("lastUpdateTime"));
			}
			try {
				App app = AppManager.getApp();
				String topURL = app.getTop().getPageUrl();
				// A missing app, top page or handler throws and is only logged, so the downloaded
				// files still count as synced.
				if (topURL.contains("/portal/src/_emp__menu.js")) {
					Handler handler = AppManager.getHandel();
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
			}
		}
	}

	/**
	 * 等待服务器更新文件
	 * 
	 * @throws Exception
	 */
	public static void waitingUpdateFile() throws Exception {
		JSONObject pkg = new JSONObject();
		pkg.put("funcId", "getModifyFileList");
		Log.d("DebugServices", "等待文件更新......");
		// Blocks until the server reports changes or the request fails; failures reach
		// DebugServices.run, which sleeps and calls again.
		JSONObject app = httpSend(pkg);
		Log.d("DebugServices", "开始文件更新......");
		// The reply names one appId with its modifyFilesPath and lastUpdateTime.
		String appId = app.getString("appId");
		JSONArray files = app.getJSONArray("modifyFilesPath");
		// An empty or missing list returns without changing the stored time.
		if (files == null || files.size() == 0)
			return;
		for (int j = 0; j < files.size(); j++) {
			Downloader.updateFile(appId, files.getString(j));
		}
		try {
			App app1 = AppManager.getApp();
			String topURL = app1.getTop().getPageUrl();
			if (topURL.contains("/portal/src/_emp__menu.js")) {
				Handler handler = AppManager.getHandel();
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
		}
		// Unlike UpdateAllFile, the time is saved after the refresh attempt.
		updateConfigTime(appId, app.getString("lastUpdateTime"));// 更新配置文件时间
	}

	/**
	 * Uses a fresh client per call; returns null when the response has no body, and throws when
	 * status is missing or not "success", compared case-insensitively.
	 */
	private static JSONObject httpSend(JSONObject pkg) throws Exception {
		HttpClient httpClient = new HttpClient();
		httpClient.setRequestURL(DebugServices.getDebugServerUrl());

		// The JSON is flattened to one line and sent as the data form parameter in UTF8.
		String data = "data=" + JsonUtil.toOneLineString(pkg);
		Log.d("DebugServices", DebugServices.getDebugServerUrl() + "?" + data);
		httpClient.setTimeout(60);
		httpClient.send(data, "UTF8");

		JSONObject ret = null;
		{// parse result
			if (httpClient.getOutputStream() == null)
				return ret;
			String result = httpClient.getOutputStream().toString("UTF8");
			ret = JSONObject.parseObject(result);
			if (!"success".equalsIgnoreCase(JsonUtil.getJsonString(ret, "status"))) {
				throw new RuntimeException("调试服务器处理错误");
			}
		}

		return ret;
	}

	private static void updateConfigTime(String appId, String time) {
		AppConfig config = ConfigManager.getAppConfig(appId);
		// An app not yet loaded is reloaded from its config before the time is written and saved.
		if (config == null)
			config = ConfigManager.reloadAppConfig(appId);
		config.setDebugTime(time);
		ConfigManager.saveAppConfig(config);
	}
}
