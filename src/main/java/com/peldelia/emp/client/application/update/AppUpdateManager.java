package com.peldelia.emp.client.application.update;

import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用升级管理类
 *
 */
public class AppUpdateManager {

	/**
	 * 更新应用升级超时
	 */
	static public int updateAppTimeout = 10;

	/**
	 * 获取更新版本信息
	 *
	 * @return 服务器返回的字符串，出错时为null
	 *
	 */
	public static String getUpdateClient() {
		String result = null;
		try {
			// The request carries only the platform type; the reply is passed back as raw text,
			// not parsed.
			JSONObject datagram = new JSONObject();
			datagram.put("type", "android");
			// 执行POST
			PostParams params = PostParams.create();
			params.addParams("data", JsonUtil.toOneLineString(datagram));
			String str = JsonUtil.toOneLineString(datagram);
			str = "data=" + str;
			IHttpClient httpClient = HttpClientFactory.getHttpClient();
			httpClient.setRequestURL(ConfigManager.getClientConfig().getAppUrl() + "/mobile/clientUpdate");
			httpClient.setTimeout(updateAppTimeout);
			// The body is the literal "data=" followed by the one-line JSON, not the PostParams
			// object built above.
			httpClient.send(str, "UTF8");

			// The reply is read from the client's output stream and decoded as UTF-8.
			result = httpClient.getOutputStream().toString("utf-8");
			Log.d("httpClient", "recived:" + result);
		} catch (JSONException e1) {
			result = null;
		} catch (Throwable e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 获取待更新应用列表。
	 *
	 * @return
	 */
	public static String getUpdateAppList() {
		String result = null;
		try {
			// Every configured app is reported. Because HashMap order is not fixed, the array
			// order is not fixed either. With no apps, an empty clientApps array is still sent.
			HashMap<String, AppConfig> apps = ConfigManager.getAppConfigs();
			Iterator<AppConfig> itr = apps.values().iterator();
			JSONArray array = new JSONArray();
			while (itr.hasNext()) {
				JSONObject jsonObject = new JSONObject();
				AppConfig app = itr.next();
				jsonObject.put("appId", app.getAppId());
				jsonObject.put("version", app.getAppVersion());
				jsonObject.put("patch", app.getPatchVersion());
				jsonObject.put("updateTime", app.getUpdateTime());
				jsonObject.put("patchUpdateTime", app.getPatchUpdateTime());
				array.put(jsonObject);
			}

			JSONObject datagram = new JSONObject();
			datagram.put("funcId", "getUpdateAppList");
			datagram.put("clientApps", array);
			// 执行POST
			PostParams params = PostParams.create();
			params.addParams("data", JsonUtil.toOneLineString(datagram));
			String str = JsonUtil.toOneLineString(datagram);
			str = "data=" + str;
			IHttpClient httpClient = HttpClientFactory.getHttpClient();
			httpClient.setRequestURL(ConfigManager.getClientConfig().getAppUrl() + "/mobile/appList");
			httpClient.setTimeout(updateAppTimeout);
			httpClient.send(str, "UTF8");

			result = httpClient.getOutputStream().toString("utf-8");
			Log.d("httpClient", "recived:" + result);
		} catch (JSONException e1) {
			result = null;
		} catch (Throwable e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 往url地址下载文件
	 *
	 * @param strUrl
	 * @param destFile
	 * @throws IOException
	 */
	public static void downFile(String strUrl, File destFile) throws IOException {
		// Commons IO creates any missing parent directories and overwrites an existing destFile.
		// It throws IOException if the fetch fails.
		FileUtils.copyURLToFile(new URL(strUrl), destFile);
	}

	/**
	 * 判断是否有可用更新信息。
	 *
	 *
	 * @return 可更新的应用列表，无法获取时为null。
	 */
	public static JSONArray hasUpdatableApp() {
		// Returns null for a null or empty reply, or when the reply is not JSON or has no
		// "clientApps" array. Otherwise it returns that array, which may be empty.
		String appListStr = getUpdateAppList();
		JSONArray jsonArray = null;
		// 如果从服务器获取更新列表字符串不为空
		if (appListStr != null && !"".equals(appListStr)) {

			try {
				JSONObject appListJson = new JSONObject(appListStr);
				jsonArray = appListJson.getJSONArray("clientApps");
			} catch (JSONException e) {
				Log.d("updateApp", "更新应用发生错误");
				jsonArray = null;
			}
		}
		return jsonArray;
	}

	/**
	 * 更新应用。
	 *
	 * @param init
	 *            用于回调的原生初始化对象。
	 */
	public static void doUpdate(final NativeInit init) {
		String appListStr = getUpdateAppList();
		// 如果从服务器获取更新列表字符串不为空
		if (appListStr != null && !"".equals(appListStr)) {
			JSONArray appList = null;
			try {
				JSONObject appListJson = new JSONObject(appListStr);
				appList = appListJson.getJSONArray("clientApps");
			} catch (JSONException e) {
				Log.e("updateApp", "更新应用发生错误");
				return;
			}

			// Each entry is handled on its own, so a bad entry or a failed update only skips that
			// app.
			int length = appList.length();
			for (int i = 0; i < length; i++) {
				JSONObject appInfo = null;
				try {
					appInfo = appList.getJSONObject(i);
				} catch (JSONException e) {
					Log.e("updateApp", "解析应用更新列表发生错误");
					continue;
				}
				try {
					// canUpdate throws if "clientLowestVersion" is missing. The catch below then
					// logs that app's ID.
					if (!canUpdate(appInfo)) {
						continue;
					}
					updateAppVersion(appInfo, init);
					String versionUrl = appInfo.getString("versionUrl");
					if (Tools.isStrEmpty(versionUrl) || versionUrl.startsWith("http://")) {
						updateAppPatch(appInfo, init);
					}
				} catch (Throwable e) {
					// Reading appId for the log can throw too, so that error is swallowed.
					try {
						Log.e("updateApp", "更新应用失败，应用ID:" + appInfo.getString("appId"));
					} catch (JSONException e1) {
					}
				}
			}
		}
	}

	/**
	 * 更新应用未发布版本。
	 *
	 * @param appInfo
	 * @throws Throwable
	 */
	public static void updateAppVersion(final JSONObject appInfo, final NativeInit init)
			throws Throwable {
		// getString throws if the key is absent, which aborts this app in doUpdate.
		final String versionUrl = appInfo.getString("versionUrl");
		if (Tools.isStrEmpty(versionUrl)) {
			return;
		}
		String dir = ResourceManager.getUpdateDir();
		FileUtil.creatDir(dir);
		// The appId and version are appended straight onto dir, so appId "a1" with version "2.0"
		// gives dir + "a12.0".
		final String fileName = dir + appInfo.getString("appId") + appInfo.getString("version");
		// On this branch, download and install run on the caller's thread. Failures are logged and
		// swallowed, so doUpdate still goes on to the patch.
		if (versionUrl.startsWith("http://")) {
			try {
				Log.d("updateApp", "保存应用文件:" + fileName);
				downFile(versionUrl, new File(fileName));
				Log.d("updateApp", "保存应用文件成功");
				AppInstallManager.installApp(appInfo.getString("appId"), fileName);
				// The event name is the model ID with "onSuccess" appended, and the argument is an
				// empty JSON array.
				EventManager.callBack(init.getContext(), init.getModelId() + "onSuccess", "[]");
			} catch (Throwable e) {
				Log.e("updateApp", "下载文件" + versionUrl + "发生错误", e);
			}
		} else {
			DownFile downFile = new DownFile(init.getContext(), versionUrl, fileName, new DownFileProcess() {

				@Override
				public void onSuccess(File file) {

					Log.d("updateApp", "保存应用文件成功");
					try {
						// If appId cannot be read, only a stack trace is printed; the success
						// callback below still fires.
						AppInstallManager.installApp(appInfo.getString("appId"), fileName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EventManager.callBack(init.getContext(), init.getModelId() + "onSuccess", EventManager.getArgs(file.getName()));
					try {
						// The patch is chained here so that it runs only after this version has
						// been saved.
						updateAppPatch(appInfo, init);
					} catch (Throwable e) {
						Log.e("updateApp", "更新应用补丁失败", e);
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					// A failed download is only logged. No callback reaches init and no patch is
					// attempted.
					Log.d("updateApp", "下载文件" + versionUrl + "发生错误" + strMsg);
				}

				@Override
				public void loading(int total, int current) {
					Log4j.debug("正在下载：" + total + " " + current);
				}

			});
			downFile.start();
		}
	}

	/**
	 * 更新应用未发布补丁。
	 *
	 * @param appInfo
	 * @throws Throwable
	 */
	public static void updateAppPatch(final JSONObject appInfo, final NativeInit init)
			throws Throwable {
		// appId is read before the empty-URL check, so a missing appId throws even when there is
		// no patch.
		final String patchUrl = appInfo.getString("patchUrl");
		final String appId = appInfo.getString("appId");
		if (Tools.isStrEmpty(patchUrl)) {
			return;
		}
		String dir = ResourceManager.getUpdateDir();
		FileUtil.creatDir(dir);
		// The appId and patch number are concatenated the same way as version file names.
		final String fileName = dir + appId + appInfo.getString("patch");
		if (patchUrl.startsWith("http://")) {
			try {
				Log.d("updateApp", "保存补丁文件:" + fileName);
				downFile(patchUrl, new File(fileName));
				Log.d("updateApp", "保存补丁文件成功");
				AppInstallManager.installAppPatch(appInfo.getString("appId"), fileName);
				// Unlike the version path, the success callback passes an empty string as its
				// argument.
				EventManager.callBack(init.getContext(), init.getModelId() + "onSuccess", "");
			} catch (Throwable e) {
				Log.e("updateApp", "下载文件" + patchUrl + "发生错误", e);
			}
		} else {
			DownFile downFile = new DownFile(init.getContext(), patchUrl, fileName, new DownFileProcess() {

				@Override
				public void onSuccess(File file) {
					Log.d("updateApp", "保存应用文件成功");
					try {
						AppInstallManager.installAppPatch(appInfo.getString("appId"), fileName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EventManager.callBack(init.getContext(), init.getModelId() + "onSuccess", EventManager.getArgs(file.getName()));
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					Log.d("updateApp", "下载文件" + patchUrl + "发生错误" + strMsg);
				}

				@Override
				public void loading(int total, int current) {
					Log4j.debug("正在下载：" + total + " " + current);
				}

			});
			downFile.start();
		}
	}

	/**
	 * 判断是否需要客户端更新。
	 *
	 * @param appInfo
	 * @return
	 * @throws JSONException
	 */
	private static boolean canUpdate(JSONObject appInfo) throws JSONException {

		// 判断是否需要升级客户端。
		boolean updatable = true;
		// getString throws if the key is absent, so every entry must carry a clientLowestVersion.
		String needClientVersion = appInfo.getString("clientLowestVersion");
		ClientConfig config = ConfigManager.getClientConfig();
		// With no client config or an empty client version, the check passes and the app counts as
		// updatable.
		if (config != null) {
			String currentClientVersion = config.getClientversion();
			if (!Tools.isStrEmpty(currentClientVersion)) {
				VersionStringComparator comparator = new VersionStringComparator();
				// Only a compare result of exactly 1 blocks the update; any other result leaves it
				// allowed.
				if (comparator.compare(needClientVersion, currentClientVersion) == 1) {
					updatable = false;
				}
			}
		}
		return updatable;
	}

}
