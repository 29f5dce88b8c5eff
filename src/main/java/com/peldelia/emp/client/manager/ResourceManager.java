package com.peldelia.emp.client.manager;

import android.os.Environment;

import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 管理资源路径等静态数据
 * 
 */
public class ResourceManager {

	public static final String ASSETSPrefix = "assets://";// assets前缀
	public static final String WebviewASSETSPrefix = "file:/android_asset/";// webview用的
																			// assets
																			// 文件前缀
	public static final String SDPrefix = "sd://";// Sd卡前缀
	public static final String FILEPrefix = "file://";// 安装目录文件前缀
	public static final String PUSH_SERVICE_NAME = "com.peldelia.emp.client.core.component.msg.PushService";
	public static final String WATCHDOG_SERVICE_NAME = "com.peldelia.emp.client.core.component.msg.service.WatchDogService";

	private static String instRootpath = null;
	private static String instAppDir = null;
	private static String configDir = null;
	private static String docDir = null;
	private static String cacheDir = null;
	private static String logDir = null;
	private static String updateDir = null;
	private static String databaseDir = null;
	private static String downLoadDir = null;
	private static String sdcarDir = null;

	public static String getResourceAbsPathFormRes(String appid,
			String skinId, String dpiMode, String resourceUrl) {

		String path = resourceUrl;
		// An empty URL yields "" rather than null.
		if (Tools.isStrEmpty(resourceUrl)) {
			path = "";
		} else if (resourceUrl.startsWith(FileUtil.dataRoot)
				|| resourceUrl.contains(Environment
						.getExternalStorageDirectory().toString())) {
			// Paths already under the data root or external storage are passed through unchanged.
			return resourceUrl;
		} else if (resourceUrl.startsWith(SDPrefix)) {
			path = resourceUrl.replace(SDPrefix, sdcarDir);
		} else if (resourceUrl.startsWith(FILEPrefix)) {
			path = instRootpath + resourceUrl.replace(FILEPrefix, "");
		} else if (resourceUrl.startsWith("/")) {
			// The path is built from the current app id and skinId, and the appid and dpiMode
			// arguments play no part here. For example, "/skin.xml" with skin "blue" gives
			// instAppDir + current id + "/res/skins/blue/skin.xml".
			path = instAppDir + AppManager.getCurrentAppId()
					+ File.separator + "res/skins/" + skinId + resourceUrl;
		}
		return path;
	}

	// 获取安装目录下的res
	public static String getResourcePathFromInstallRoot(String resourceUrl) {
		String path = resourceUrl;
		if (Tools.isStrEmpty(resourceUrl)) {
			path = "";
		} else if (resourceUrl.startsWith(SDPrefix)) {
			path = resourceUrl.replace(SDPrefix, sdcarDir);
		} else if (resourceUrl.startsWith(FILEPrefix)) {
			path = instRootpath + resourceUrl.replace(FILEPrefix, "");
		} else if (resourceUrl.startsWith("/")) {
			// A leading "/" resolves against the current app's adapted skin.
			path = getResourcePathFormRes(resourceUrl);
		} else if (resourceUrl.startsWith(FileUtil.dataRoot)
				|| resourceUrl.contains(Environment
						.getExternalStorageDirectory().toString())) {
			return resourceUrl;
		}
		return path;
	}

	// 获取主题下的文件资源URL
	public static String getResourcePathFormRes(String resourceUrl) {
		String appId = AppManager.getCurrentAppId();
		return getResourceAbsPathFormRes(appId,
				AppManager.getAdapteSkin(appId),
				AppManager.getAdapteDpi(appId), resourceUrl);
	}

	public static String getResourcePathFormRes(String appId, String resourceUrl) {
		// This always points into the "default" skin, whatever skin is adapted.
		return instAppDir + appId + File.separator + "res/skins/default"
				+ resourceUrl;
	}

	public static String getValuesPathFormRes(String appId, String resourceUrl) {
		return instAppDir + appId + File.separator + "res/values/"
				+ resourceUrl;
	}

	// 获取SRC文件下的源码资源
	public static String getResourcePathFromSrc(String appid,
			String resourceUrl) {
		String path = resourceUrl;
		// The caller must pass a non-empty URL, because charAt(0) throws on an empty string.
		if (resourceUrl.charAt(0) == '/') {
			path = instAppDir + appid + "/src" + resourceUrl;
		}
		return path;
	}

	// 获取当前应用的src目录
	public static String getResourcePathFromSrc(String resourceUrl) {
		String path = resourceUrl;
		if (!Tools.isStrEmpty(resourceUrl) && resourceUrl.startsWith(SDPrefix)) {
			path = resourceUrl.replace(SDPrefix, sdcarDir);
		} else if (!Tools.isStrEmpty(resourceUrl)
				&& resourceUrl.startsWith("file://")) {
			path = "file:" + instAppDir + AppManager.getCurrentAppId()
					+ "/src" + resourceUrl.replace("file:/", "");
		} else if (!Tools.isStrEmpty(resourceUrl)
				&& resourceUrl.startsWith("sd://")) {
			path = resourceUrl.replace(SDPrefix, sdcarDir);
		} else if (resourceUrl.charAt(0) == '/') {
			path = instAppDir + AppManager.getCurrentAppId() + "/src"
					+ resourceUrl;
		}
		return path;
	}

	public static String getResourcePathFromSrcForWebview(String resourceUrl) {
		String path = resourceUrl;
		if (!Tools.isStrEmpty(resourceUrl)
				&& resourceUrl.startsWith("local://")) {
			path = "file:" + instAppDir + AppManager.getCurrentAppId()
					+ "/src/" + resourceUrl.replace("local://", "");
		} else if (!Tools.isStrEmpty(resourceUrl)
				&& resourceUrl.startsWith(SDPrefix)) {
			path = resourceUrl.replace(SDPrefix, sdcarDir);
		} else if (resourceUrl.charAt(0) == '/') {
			path = instAppDir + AppManager.getCurrentAppId() + "/src"
					+ resourceUrl;
		}
		return path;
	}

	public static String convertToAssetPath(String path) {
		return ASSETSPrefix
				+ path.replace(getInstAppDir(), "systemTemplate/apps/");
	}

	public static String convertWebviewHtmlToAssetPath(String path) {
		// The install directory is matched with its "file:" scheme here, as produced for webview
		// pages.
		return WebviewASSETSPrefix
				+ path.replace("file:" + getInstAppDir(), "systemTemplate/apps/");
	}

	public static String getRemoteSrc(String remoteUrl) {
		// A relative path is prefixed with the client config's app URL, and null is returned
		// unchanged.
		if (remoteUrl != null && remoteUrl.startsWith("/")) {
			return ConfigManager.getClientConfig().getAppUrl() + remoteUrl;
		} else {
			return remoteUrl;
		}
	}

	// 获取目录带后缀.js页面
	public static String convertHtmlFileName(String file) {
		String s;
		// When there is no "/", l is -1, so the prefix is empty and the whole name is used. For
		// example, "/a/page.html" gives "/a/_emp__page.js". replaceAll changes every "html" in the
		// name, so "htmlview.html" gives "_emp__jsview.js".
		int l = file.lastIndexOf("/");
		if (GlobalManager.isDebugMode && GlobalManager.isJSDebugEnable) {
			if (!GlobalManager.isConnectJSDebugServer) {
				s = file.substring(0, l + 1) + "_emp__"
						+ file.substring(l + 1).replaceAll("html", "js");
			} else {// 有没有这个文件
				// The debug variant is used only while connected to the JS debug server and only
				// if that file exists on disk. Otherwise the normal name is used.
				s = file.substring(0, l + 1) + "_emp__debug__"
						+ file.substring(l + 1).replaceAll("html", "js");
				File resfile = new File(s);

				if (!resfile.exists()) {
					s = file.substring(0, l + 1) + "_emp__"
							+ file.substring(l + 1).replaceAll("html", "js");
				}
			}
		} else {
			s = file.substring(0, l + 1) + "_emp__"
					+ file.substring(l + 1).replaceAll("html", "js");
		}
		return s;
	}

	private String convertToInitDir() {

		return null;
	}

	/**
	 * 获取应用根目录
	 */
	public static String getInstallRootPath() {
		return instRootpath;
	}

	/**
	 * 初始化应用静态变量
	 */
	public static void init(String clientId) {

		// For example, clientId "c1" gives dataRoot + "c1/empInstallRoot/", and every other
		// directory except the SD and download ones hangs off this root.
		instRootpath = FileUtil.dataRoot + clientId + File.separator
				+ "empInstallRoot" + File.separator;

		instAppDir = instRootpath + "apps" + File.separator;

		configDir = instRootpath + "config" + File.separator;

		logDir = instRootpath + "log" + File.separator;

		cacheDir = instRootpath + "temp/cache" + File.separator;

		docDir = instRootpath + "doc" + File.separator;

		updateDir = instRootpath + "update" + File.separator;

		databaseDir = instRootpath + "database" + File.separator;

		// Without an SD card, SD paths go into an "SDCARD" folder inside the install root, and the
		// download directory follows whichever base is chosen.
		sdcarDir = FileUtil.hasSdCard ? FileUtil.SDCardRoot : instRootpath
				+ "SDCARD" + File.separator;

		downLoadDir = sdcarDir + "emp" + File.separator + "downLoad"
				+ File.separator;

	}

	public static String getInstAppDir() {
		return instAppDir;
	}

	/**
	 * Setters change the paths seen by every later call, but ConfigManager's client config file
	 * path was captured when that class loaded and does not change.
	 */
	public static void setInstAppDir(String instAppDir) {
		ResourceManager.instAppDir = instAppDir;
	}

	public static String getConfigDir() {
		return configDir;
	}

	public static void setConfigDir(String configDir) {
		ResourceManager.configDir = configDir;
	}

	public static String getDocDir() {
		return docDir;
	}

	public static void setDocDir(String docDir) {
		ResourceManager.docDir = docDir;
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	public static void setCacheDir(String cacheDir) {
		ResourceManager.cacheDir = cacheDir;
	}

	public static String getLogDir() {
		return logDir;
	}

	public static void setLogDir(String logDir) {
		ResourceManager.logDir = logDir;
	}

	public static String getUpdateDir() {
		return updateDir;
	}

	public static void setUpdateDir(String updateDir) {
		ResourceManager.updateDir = updateDir;
	}

	public static String getDatabaseDir() {
		return databaseDir;
	}

	public static void setDatabaseDir(String databaseDir) {
		ResourceManager.databaseDir = databaseDir;
	}

	public static String getDownLoadDir() {
		return downLoadDir;
	}

	public static void setDownLoadDir(String downLoadDir) {
		ResourceManager.downLoadDir = downLoadDir;
	}

	public static String getSdcarDir() {
		return sdcarDir;
	}

}
