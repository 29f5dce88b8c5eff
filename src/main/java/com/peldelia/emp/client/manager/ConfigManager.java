/*
 * Loads and caches XML configuration: one client-wide config from the config directory, plus
 * per-app configs keyed by app id. init parses the client config, loads the app configs, and then
 * lets GlobalManager copy its flags from the client config. App configs come first from bundled
 * assets and then from the installed app folders. getAppConfig parses lazily on a cache miss, and
 * reloadAppConfig drops the entry first to force a reread. The directories come from
 * ResourceManager, and the assets come from AppManager.getApp().
 */
package com.peldelia.emp.client.manager;

import android.content.res.AssetManager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigManager {

	private static ClientConfig clientConfig = null;
	private static HashMap<String, AppConfig> appConfigs = new HashMap<String, AppConfig>();
	/**
	 * This is computed once when the class loads, so ResourceManager.init must already have run,
	 * or the path starts with "null".
	 */
	private static String clientConfigFile = ResourceManager.getConfigDir()
			+ "clientConfig.xml";
	final static String ROOT = "config";
	public final static String APP_CONFIG_FILE_NAME = "config/appConfig.xml";

	public static void init() {
		clientConfig = (ClientConfig) ConfigUtil.parse(clientConfigFile, ClientConfig.class);
		loadAppsConfig();
		GlobalManager.init();
	}

	public static ClientConfig getClientConfig() {
		if (clientConfig == null) {
			Log.d("ConfigManager", "应用未初始化");
		}
		return clientConfig;
	}

	public static void saveClientConfig(ClientConfig clientConfig) {
		ConfigUtil.saveXml(clientConfigFile, clientConfig, ROOT);
		// Re-running init reads the file just written, reloads all app configs and refreshes the
		// GlobalManager flags.
		init();
	}

	public static void saveAppConfig(AppConfig appConfig) {
		ConfigUtil.saveXml(getAppConfigFile(appConfig.getAppId()), appConfig,
				ROOT);
	}

	public static AppConfig getAppConfig(String appId) {
		AppConfig cfg = appConfigs.get(appId);
		if (cfg == null) {
			// On a miss, the file in the installed app folder is parsed and cached, so it is not
			// reread until reloadAppConfig or removeAppConfig drops the entry.
			cfg = (AppConfig) ConfigUtil.parse(getAppConfigFile(appId), AppConfig.class);
			appConfigs.put(appId, cfg);
		}
		return cfg;
	}

	// 刷新配置文件
	public static AppConfig reloadAppConfig(String appId) {
		appConfigs.remove(appId);
		return getAppConfig(appId);
	}

	public static void removeAppConfig(String appId) {
		appConfigs.remove(appId);
	}

	public static HashMap<String, AppConfig> getAppConfigs() {
		return appConfigs;
	}

	private static String getAppConfigFile(String appId) {
		String fileName = ResourceManager.getInstAppDir() + appId
				+ File.separator + APP_CONFIG_FILE_NAME;
		return fileName;
	}

	public static void loadAppsConfig() {

		ArrayList<String> list = FileUtil.getSubDirs(ResourceManager
				.getInstAppDir());

		// Bundled and installed configs are both loaded only when listing the installed app
		// directory returns non-null.
		if (list != null) {
			AssetManager assets = AppManager.getApp().getAssets();
			AppConfig appConfig = null;
			try {
				// Bundled configs go in first, and installed configs parsed afterwards replace any
				// entry with the same app id, so the installed copy wins.
				String[] appNames = assets.list("systemTemplate/apps");
				for (int i = 0; i < appNames.length; i++) {
					String configPath = "systemTemplate/apps/" + appNames[i]
							+ "/config/appConfig.xml";
					appConfig = (AppConfig) ConfigUtil.parse(
							ResourceManager.convertToAssetPath(configPath),
							AppConfig.class);
					appConfigs.put(appConfig.getAppId(), appConfig);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			for (int i = 0; i < list.size(); i++) {
				try {
					appConfig = (AppConfig) ConfigUtil.parse(list.get(i) + File.separator
							+ ConfigManager.APP_CONFIG_FILE_NAME,
							AppConfig.class);
					appConfigs.put(appConfig.getAppId(), appConfig);
				} catch (Throwable e) {
					Log.e("configManager", "加载应用失败" + ConfigManager.APP_CONFIG_FILE_NAME);
				}
			}
		}

	}

	public String getOrientation() {
		return clientConfig.getOrientation();
	}

}
