/*
 * Drives the listener-based update flow using fastjson types. getUpdateAppList posts the installed
 * apps' versions through Channel.appPost and gives the reply to an AppListProcessor tied to the
 * trigger and listener. downVersion and downPatch first check the client version, then start a
 * DownFile whose DownVersionProcess or DownPatchProcess carries the work on. Progress runs on a
 * scale of 4: 0 when the version download starts, 2 for the patch, 4 when done. downVersion moves
 * straight to downPatch when there is no version URL.
 */
package com.peldelia.emp.client.application.update;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.installer.DownPatchProcess;
import com.peldelia.emp.client.application.update.installer.DownVersionProcess;
import com.peldelia.emp.client.application.update.list.AppListProcessor;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.component.progress.ListenerResponser;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.Channel;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 更新器
 * 
 */
public class Updater {

	/**
	 * 获取待更新应用列表
	 * 
	 * @param listener
	 * @param trigger
	 */
	public static void getUpdateAppList(ProgressListener listener,
			Constants.UPDATE_TIGGER trigger) {
		
		// The listener supplies the activity used for both the post and the reply processor.
		BaseActivity context = listener.getContext();

		// 定制监听器
		if (Constants.UPDATE_TIGGER.INIT.equals(trigger)) {
			// For the INIT trigger, the listener's responser is replaced with one that only logs.
			// Its index counts finished updates starting from 1.
			listener.setResponser(new ListenerResponser(listener) {
				
				int index = 1;
				
				public void onProcess(Object paramObject) {
					Log.d("getUpdateAppList", listener.getInfo());
				}

				public void onComplete(Object paramObject) {
					Log.d("InitListener", "第" + index + "更新完成");
					index ++;
				}

				public void onFailure(Object paramObject) {
					Log.e("InitListener", listener.getErrCode() + ":" + listener.getInfo());
				}
			});
		} else if (Constants.UPDATE_TIGGER.PORTAL.equals(trigger)) {

		}

		// 构造POST参数对象
		try {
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
				// fastjson's JSONArray is a List, so entries are added with add rather than put.
				array.add(jsonObject);
			}

			JSONObject datagram = new JSONObject();
			datagram.put("funcId", "getUpdateAppList");
			datagram.put("clientApps", array);
			
			// 执行POST
			PostParams params = PostParams.create();
			params.addParams("data", JsonUtil.toOneLineString(datagram));
			AppListProcessor processor = new AppListProcessor(trigger,
					context, listener);
			// The reply is handled by the processor, so this method returns nothing and reports
			// results only through the listener.
			Channel.appPost("/mobile/appList", params, context,
					processor);
		} catch (JSONException e) {
			// Errors go to the listener instead of being thrown: "9998" for JSON errors and "9999"
			// for anything else.
			listener.pushFailure("9998", "报文处理错误",
					null);
		} catch (Throwable e) {
			listener.pushFailure("9999", "系统处理异常", null);
		}

	}

	/**
	 * 下载应用版本
	 * 
	 * @param appInfo
	 * @param listener
	 * @throws EmpException
	 */
	public static void downVersion(final BaseActivity context,
			final JSONObject appInfo, final ProgressListener listener)
			throws EmpException {
		try {
			// If the client is too old, the failure message is pushed without an error code and no
			// download starts.
			if (!canUpdate(appInfo)) {
				// 检查目标应用是否可以在当前客户端上安装。
				listener.pushFailure(
						"当前应用安装需要更新客户端版本，请升级最新的客户端程序。",
						null);
			} else {
				// The total of 4 matches the steps pushed later: 0 for the version, 2 for the
				// patch and 4 when done.
				listener.setScale(true);
				listener.setTotal(4);
				final String versionUrl = appInfo.getString("versionUrl");
				// An app with no version URL skips straight to its patch.
				if (!Tools.isStrEmpty(versionUrl)) {
					listener.pushProcess(0, "正在下载版本程序", null);

					// 保存地址
					String dir = ResourceManager.getUpdateDir();
					FileUtil.creatDir(dir);

					// 文件路劲
					final String fileName = dir
							+ appInfo.getString("appId")
							+ appInfo.getString("version");

					// Once the download finishes, DownVersionProcess carries the flow on, using
					// the same activity, app entry and listener.
					DownVersionProcess dfProcess = new DownVersionProcess(
							context, appInfo, listener);

					DownFile downFile = new DownFile(context, versionUrl,
							fileName, dfProcess);
					downFile.start();

				} else {
					// 直接下载补丁
					downPatch(context, appInfo, listener);
				}

			}
		} catch (Exception e) {
			// Any exception, including a missing JSON key, is wrapped in an EmpException with an
			// empty code.
			throw new EmpException("", "应用更新失败", e);
		}
	}

	/**
	 * 下载应用补丁
	 * 
	 * @param appInfo
	 * @param listener
	 * @throws EmpException
	 */
	public static void downPatch(final BaseActivity context,
			final JSONObject appInfo, final ProgressListener listener)
			throws EmpException {
		try {
			if (!canUpdate(appInfo)) {
				// 检查目标应用是否可以在当前客户端上安装。
				listener.pushFailure(
						"当前应用安装需要更新客户端版本，请升级最新的客户端程序。",
						null);
			} else {
				// appId is read before the empty-URL check, so it is required even when there is
				// no patch.
				final String patchUrl = appInfo.getString("patchUrl");
				final String appId = appInfo.getString("appId");
				if (!Tools.isStrEmpty(patchUrl)) {
					// Step 2 of 4 on the listener's scale.
					listener.pushProcess(2, "正在下载补丁程序", null);

					// 保存地址
					String dir = ResourceManager.getUpdateDir();
					FileUtil.creatDir(dir);
					// 文件路劲
					final String fileName = dir + appId
							+ appInfo.getString("patch");

					// DownPatchProcess receives the downloaded patch with the same activity, app
					// entry and listener.
					DownPatchProcess dfProcess = new DownPatchProcess(context,
							appInfo, listener);
					DownFile downFile = new DownFile(context, patchUrl,
							fileName, dfProcess);
					downFile.start();
				} else {
					// With no patch URL the update counts as complete: progress jumps to 4 and
					// message 1150 is sent.
					listener.pushProcess(4, "应用更新完成", null);
					// 应用下载完成。
					listener.sendAndroidMsg(1150);
				}

			}

		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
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
		// Same rule as the list check: a missing key throws, a missing config or empty client
		// version allows the update, and only a compare result of 1 blocks it.
		String needClientVersion = appInfo.getString("clientLowestVersion");
		ClientConfig config = ConfigManager.getClientConfig();
		if (config != null) {
			String currentClientVersion = config.getClientversion();
			if (!Tools.isStrEmpty(currentClientVersion)) {
				VersionStringComparator comparator = new VersionStringComparator();
				if (comparator.compare(needClientVersion, currentClientVersion) == 1) {
					updatable = false;
				}
			}
		}
		return updatable;
	}

}
