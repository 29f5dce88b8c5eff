/*
 * Runs client start-up tasks for scripts: opening the security channel, updating the app, checking
 * for newer client or resource versions, starting the message service, and installing or removing
 * offline packages. The long-running tasks each run on a new background thread and report through
 * a NativeInitHelper handler, which turns a map of "function" and "params", plus optional "data",
 * into a script callback named after the model id. Install and uninstall instead run on the
 * caller's thread and return "true" or "false" as text.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.AppUpdateManager;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class NativeInit extends BaseOtherNative {

	private static final long serialVersionUID = -2155155152902141124L;
	/**
	 * Created in the constructor, so its callbacks run on the thread that built this object.
	 */
	private NativeInitHelper handle;
	BaseActivity context;

	public NativeInit(BaseActivity context) {
		this.context = context;
		handle = new NativeInitHelper(this);
	}

	@Override
	public BaseActivity getContext() {
		return this.context;
	}

	/**
	 * 创建通信通道
	 */
	public void createSecurityChannel() {
		// The channel is opened off the calling thread; the result comes back as "onSuccess" or
		// "onFailure" with an empty JSON array as params.
		new Thread() {
			public void run() {
				super.run();
				boolean b = SecurityMananger.createSecurityChannel();
				if (b) {
					sendEndMsg("onSuccess", "[]");
				} else {
					sendEndMsg("onFailure", "[]");
				}
			};
		}.start();
	}

	public void appUpdate() {
		final NativeInit self = this;
		new Thread() {
			public void run() {
				super.run();
				// doUpdate receives this object so it can report back through it.
				AppUpdateManager.doUpdate(self);
			};
		}.start();
		
	}
	
	/**
	 * 
	 * @param jsonString  {"timeout":100}
	 * @category 检查客户端是否需要更新。
	 */
	public void hasUpdatableClient(final String jsonString) {
		new Thread() {
			public void run() {
				super.run();
				String functionId = "onFailureHasUpdateClient";
				String params = "false";
				HashMap<String, String> info = new HashMap<String, String>();
				JSONObject param = JSONObject.parseObject(jsonString);
				// A missing timeout reads as 0 and leaves the shared static timeout as it is; a
				// positive one changes it for all later update checks too.
				int timeout = param.getIntValue("timeout");
				if(timeout > 0) {
					AppUpdateManager.updateAppTimeout = timeout;
				}
				String appListStr = AppUpdateManager.getUpdateClient();
				JSONArray appList = null;
				org.json.JSONObject js = null;
				// Example: {"clientApps":[{"version":"2.0"}]} with local version "1.0" gives
				// onSuccessHasUpdateClient with "true"; an empty clientApps array gives
				// onSuccessHasUpdateClient with "false"; an empty reply keeps
				// onFailureHasUpdateClient with "false", and a JSONException also keeps the
				// failure name.
				if (appListStr != null && !"".equals(appListStr)) {
					try {
						org.json.JSONObject jsonObject = new org.json.JSONObject(appListStr);
						appList = jsonObject.getJSONArray("clientApps");
						if(appList.length() > 0){
							// Only the first entry's version is compared against the local client
							// version.
							js = appList.getJSONObject(0);
						}
						if(js == null){
							//当前是最新版本
							functionId = "onSuccessHasUpdateClient";
						} else {
							String remoteVersion = js.getString("version");
							ClientConfig clientConfig = ConfigManager.getClientConfig();
							String localVersion = clientConfig.getClientversion();
							if (new VersionStringComparator().compare(localVersion, remoteVersion) < 0) {//需要更新
								functionId = "onSuccessHasUpdateClient";
								params = "true";
							}else{
								functionId = "onSuccessHasUpdateClient";
							}
						}
					} catch (JSONException e) {
						Log.d("updateApp", "更新应用发生错误");
					}
				}
				info.put("function", functionId);
				info.put("params", params);
				if(js != null){
					// The whole array is sent whenever a first entry was read.
					info.put("data", appList.toString());//返回服务器的所有记录
				}
				Message msg = handle.obtainMessage(0, info);
				boolean b = handle.sendMessage(msg);
				if (!b) {
					Log.e(NativeInit.class.getSimpleName(), "手机操作系检查客户端更新出现问题");
				}
			};
		}.start();
	}
	
	/**
	 * 
	 * @param jsonString  {"timeout":100}
	 * @category 检查当前应用中所有资源是否都有最新版本。
	 */
	public void hasUpdatableApp(final String jsonString) {
		new Thread() {
			public void run() {
				super.run();
				String functionId;
				String params;
				HashMap<String, String> info = new HashMap<String, String>();
				JSONObject param = JSONObject.parseObject(jsonString);
				int timeout = param.getIntValue("timeout");
				if(timeout > 0) {
					AppUpdateManager.updateAppTimeout = timeout;
				}
				JSONArray result = AppUpdateManager.hasUpdatableApp();
				// A null result means the check failed and sends empty params; otherwise params
				// tell whether any resource needs an update and data carries the list.
				if (result == null) {
					functionId = "onFailureHasUpdate";
					params = "";
				} else {
					if (result.length() > 0) {
						functionId = "onSuccessHasUpdate";
						params = "true";
					} else {
						functionId = "onSuccessHasUpdate";
						params = "false";
					}
				}
				info.put("function", functionId);
				info.put("params", params);
				if(result != null){
					info.put("data", result.toString());
				}
				Message msg = handle.obtainMessage(0, info);
				boolean b = handle.sendMessage(msg);
				if (!b) {
					Log.e(NativeInit.class.getSimpleName(), "手机操作系统推送消息失败");
				}
			};
		}.start();
	}

	/**
	 * 开启消息服务
	 */
	public void startMsgService() {
		new Thread() {
			public void run() {
				super.run();
				MsgUtil.startMsgService(context);
				// Success is reported once startMsgService returns; this method sends no failure
				// callback.
				sendEndMsg("onSuccess", "[]");
			};
		}.start();
	}

	/**
	 * 服务完成之后发送回调消息
	 * 
	 * @param functionId
	 * @param params
	 */
	public void sendEndMsg(String functionId, String params) {
		// Callable from any thread, since the handler delivers the callback on its own thread.
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("function", functionId);
		info.put("params", params);
		Message msg = handle.obtainMessage(0, info);
		boolean b = handle.sendMessage(msg);
		if (!b) {
			Log.e(NativeInit.class.getSimpleName(), "手机操作系统推送消息失败");
		}
	}
	
	/**
	 * 安装离线包
	 * @param zipFileSrc
	 * @return
	 */
	public String install(String zipFileSrc) {
		// The path is resolved through ResourceManager before installing, and the boolean result
		// is returned as the text "true" or "false".
		boolean success = AppInstallManager.installApp(ResourceManager.getResourcePathFormRes(zipFileSrc));
		return success?"true":"false";
	}
	/**
	 * 卸载某个App
	 * @param appId
	 * @return
	 */
	public String uninstall(String appId) {
		boolean success = true;
		String instAppDir = ResourceManager.getInstAppDir();
		String appDir = instAppDir + appId;
		try {
			// Refuses any appId whose resolved directory is not strictly inside the install
			// directory, such as "../x", before deleting files or config.
			if (!isInsideDir(instAppDir, appDir)) {
				return "false";
			}
			FileUtil.deleteFile(appDir);
			ConfigManager.removeAppConfig(appId);
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}
		
		return success?"true":"false";
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; the base gets a
	 * trailing separator so "/apps" does not match "/apps2", and the length check rejects the base
	 * directory itself.
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String basePath = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		String targetPath = new File(path).getCanonicalPath();
		return targetPath.startsWith(basePath) && targetPath.length() > basePath.length();
	}
}
