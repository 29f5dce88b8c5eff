/*
 * Holds the process-wide state for the running client: the current app id, the App object, a
 * Handler, and a per-app record of which skin and DPI folder to use. adapte fills that record by
 * looking for skin.xml, first on disk and then in the bundled assets, for three candidates in
 * turn: the client theme, the app's own theme, and finally "default". setCurrentSkinId saves a new
 * client theme and then re-runs adapte for the current app. CssManager and ResourceManager read
 * the result through getAdapteSkin and getAdapteDpi.
 */
package com.peldelia.emp.client.manager;

import android.os.Handler;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 解析应用皮肤信息，确定应用使用的皮肤和DPI
 * 
 */
public class AppManager {
	/**
	 * CssManager and ResourceManager resolve skin paths against this id, and setCurrentSkinId
	 * adapts it, so it must be set before either is used.
	 */
	private static String currentAppId = null; // app唯一标识，必须保证唯一
	/**
	 * Its assets are opened by adapte and by ConfigManager.loadAppsConfig, so it must be set
	 * before either runs.
	 */
	private static App app = null;
	private static Handler handel = null;

	public static Handler getHandel() {
		return handel;
	}

	public static void setHandel(Handler handel) {
		AppManager.handel = handel;
	}

	/**
	 * 当前操作的APP
	 */
	public static String getCurrentAppId() {
		return currentAppId;
	}

	public static App getApp() {
		return app;
	}

	public static void setApp(App app) {
		AppManager.app = app;
	}

	/**
	 *  切换当前应用
	 */
	public static void setCurrentAppId(String currentAppId) {
		AppManager.currentAppId = currentAppId;
	}

	public static void setCurrentSkinId(String currentSkinId) {
		// An empty id is only logged, and the config and adaptation stay as they were.
		if (Tools.isStrEmpty(currentSkinId)) {
			Log.e("app", "皮肤ID不能为空");
		} else {
			ClientConfig config = ConfigManager.getClientConfig();
			config.setTheme(currentSkinId);
			// saveClientConfig re-runs ConfigManager.init, so adapte below reads the new theme
			// back from the saved file.
			ConfigManager.saveClientConfig(config);
			adapte(currentAppId);
		}
	}

	public static List<App> getAppList() {

		return null;
	}

	/**
	 * Keys are the app id plus "_SKIN" or "_DPI", and every branch of adapte writes both together.
	 * Until adapte has run for an app, both getters return null.
	 */
	private static HashMap<String, String> appAdapte = new HashMap<String, String>();

	public static String getAdapteSkin(String appId) {
		return appAdapte.get(appId + "_SKIN");
	}

	public static String getAdapteDpi(String appId) {
		return appAdapte.get(appId + "_DPI");
	}

	/**
	 * 应用适应：依次尝试客户端主题、应用主题，都找不到skin.xml时使用default
	 */
	public static void adapte(String appId) {
		String fileName = ResourceManager.getResourceAbsPathFormRes(appId,
				ConfigManager.getClientConfig().getTheme(),
				GlobalManager.getDpiMode(), "/skin.xml");
		// The asset-form path lets a copy bundled in the APK stand in when the file is not
		// installed on disk.
		String fileName2 = ResourceManager.convertToAssetPath(fileName);
		if (FileUtil.isFileExist(fileName)) {
			appAdapte.put(appId + "_DPI", GlobalManager.getDpiMode());
			appAdapte.put(appId + "_SKIN", ConfigManager.getClientConfig()
					.getTheme());
		} else {
			try {

				// Opening the asset serves only as an existence test, and an IOException moves on
				// to the next candidate. For example, if client theme "blue" is missing and app
				// theme "red" exists only in assets, the stored skin becomes "red".
				AppManager.getApp().getAssets()
						.open(fileName2.replace("assets://", ""));
				appAdapte.put(appId + "_DPI", GlobalManager.getDpiMode());
				appAdapte.put(appId + "_SKIN", ConfigManager.getClientConfig()
						.getTheme());
			} catch (IOException e) {
				e.printStackTrace();
				// This is the second candidate: the theme named in the app's own config.
				String appSkin = ConfigManager.getAppConfig(appId).getTheme();
				fileName = ResourceManager.getResourceAbsPathFormRes(appId,
						appSkin, GlobalManager.getDpiMode(), "/skin.xml");
				fileName2 = ResourceManager.convertToAssetPath(fileName);
				if (FileUtil.isFileExist(fileName)) {
					appAdapte.put(appId + "_DPI", GlobalManager.getDpiMode());
					appAdapte.put(appId + "_SKIN", appSkin);
				} else {
					try {
						AppManager.getApp().getAssets()
								.open(fileName2.replace("assets://", ""));
						appAdapte
								.put(appId + "_DPI", GlobalManager.getDpiMode());
						appAdapte.put(appId + "_SKIN", appSkin);
					} catch (IOException e1) {
						e1.printStackTrace();
						// Neither theme has a skin.xml on disk or in assets, so "default" is
						// stored without being checked.
						appSkin = "default";
						appAdapte.put(appId + "_DPI", GlobalManager.getDpiMode());
						appAdapte.put(appId + "_SKIN", appSkin);
					}
				}
			}
		}
	}
}
