/*
 * Downloads one file from the debug server into an installed app and triggers the reload that
 * file's type needs. updateFile sends a downloadFile request, writes the body to a temp file in
 * the update directory, checks that the target resolves inside the app's install directory, copies
 * it there and deletes the temp file. Only for the currently active app does it then react by file
 * type: CSS clears the style cache and refreshes, .prop reinitializes values and refreshes,
 * appConfig.xml reloads the app config, and JS either refreshes the current page or sends message
 * 2 with the path. The type tests are substring checks and not exclusive, so one path can trigger
 * several of them.
 */
package com.peldelia.emp.client.debug;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 文件从服务器到本地的复制，本类实现此功能，附加清理缓存等更新相关处理逻辑。
 * 
 */
public class Downloader {

	/**
	 * <code>
	 * updateFile			从服务器中覆盖单个文件<br>
	 *   appId,fileName		请求应用编号,文件路径
	 * </code>
	 * 
	 * @param appId
	 * @param fileName
	 * @throws Exception
	 */
	public static void updateFile(String appId, String fileName) throws Exception {
		JSONObject pkg = new JSONObject();
		pkg.put("funcId", "downloadFile");
		pkg.put("appId", appId);
		pkg.put("filePath", fileName);

		HttpClient httpClient = new HttpClient();
		httpClient.setRequestURL(DebugServices.getDebugServerUrl());// 设置URL地址
		// Allows a longer timeout than the 60 used by DeployInfo.httpSend, since this moves file
		// contents.
		httpClient.setTimeout(300);

		String data = "data=" + JsonUtil.toOneLineString(pkg);
		httpClient.send(data, "UTF8");// 处理请求
		Log.d("DebugServices", "开始文件更新：" + appId + "|" + fileName);
		// A failed request throws before anything is written, so the install directory is
		// untouched.
		if (!httpClient.isSuccess()) {
			throw new RuntimeException("网络请求异常，状态码：" + httpClient.getStatusCode());
		}
		// 下载数据到本地
		String tmpFile = ResourceManager.getUpdateDir() + "debugUpdateFile.tmp";
		// One fixed temp name serves every download; it is cleared before writing and removed
		// after copying or on rejection.
		FileUtil.deleteFile(tmpFile);
		FileUtil.write(tmpFile, httpClient.getOutputStream().toByteArray());

		// 更新到应用安装目录
		String s = fileName.replaceAll("\\\\", "/");
		String destFile = ResourceManager.getInstAppDir() + appId + s;
		File instDir = new File(ResourceManager.getInstAppDir());
		File appDir = new File(ResourceManager.getInstAppDir() + appId);
		// Canonical paths stop both appId and fileName from escaping, e.g. "/../other/x.js"
		// resolves outside the app directory and is rejected with the temp file removed.
		if (!isInside(instDir, appDir) || !isInside(appDir, new File(destFile))) {
			FileUtil.deleteFile(tmpFile);
			throw new RuntimeException("文件路径不在应用目录内：" + appId + "|" + fileName);
		}

		FileUtil.copyFile2File(tmpFile, destFile);
		FileUtil.deleteFile(tmpFile);

		// Files of inactive apps are only stored, with no cache clearing or refresh.
		if (!AppManager.getCurrentAppId().equals(appId))
			/* 如果应用未激活，不需要进行额外的处理。 */
			return;
		if (s.contains("_emp__debug__"))
			// debug的辅助调试文件更新忽略其他处理
			return;
		// Substring tests: "a.css.map" counts as CSS, ".properties" matches ".prop" and ".json"
		// matches ".js".
		if (s.indexOf(".css") != -1) {
			CssManager.clear();
			try {
				Handler handler = AppManager.getHandel();
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
			}
		}
		if (s.indexOf(".prop") != -1) {
			// 重新初始化国际化资源
			App app = AppManager.getApp();
			ValuesManager.initValues(app.getApplicationContext());
			try {
				Handler handler = AppManager.getHandel();
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
			}
		}
		// A failed reload is only logged; the file is already in place.
		if (s.indexOf("appConfig.xml") != -1) {
			try {
				ConfigManager.reloadAppConfig(appId);
			} catch (Exception e) {
				Log.d("refresh", "更新配置文件异常：" + e.getMessage());
			}
		}

		if (s.indexOf(".js") != -1) {
			// 获得当前程序正在运行的JS文件名
			try {
				App app = AppManager.getApp();
				String topFileName = app.getTop().getPageUrl();
				// Compares the last path segment including its slash, e.g. ".../list.js" gives
				// "/list.js", so a same-named file in another folder also counts as the current
				// page.
				topFileName = topFileName.substring(topFileName.lastIndexOf("/"));
				// 获得刚更新的文件名
				String downFileName = s.substring(s.lastIndexOf("/"));
				if (downFileName.equals(topFileName)) {// 如果是当前运行的页面的js就重新加载
					Handler handler = AppManager.getHandel();
					handler.sendEmptyMessage(1);
				} else {// 发消息给viewport该换载入哪个js
					Handler handler = AppManager.getHandel();
					Message msg = new Message();
					// Code 2 carries the slash-normalized path so the handler can load that
					// script; the other refresh cases send code 1.
					msg.what = 2;
					msg.obj = s;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links; the separator is appended so "/data/app1" is not
	 * counted as inside "/data/app", while equality with the base itself counts as inside.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
}
