/*
 * Installs a downloaded version or patch package for the app described by a JSON info object,
 * reporting progress codes 1–2 for a version and 3–4 for a patch. Each package is found in the
 * update directory under the app ID joined to the version or patch value. It is unzipped to a work
 * directory and copied into the installed-apps directory. The app config is then reloaded and
 * stamped with the time. A version replaces the app directory, while a patch overlays it.
 */
package com.peldelia.emp.client.application.update.installer;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

public class Install {
	/**
	 * 安装已下载的应用版本程序
	 */
	public static void version(BaseActivity context,JSONObject appInfo,ProgressListener listener) throws EmpException{
		String fileName = null;
		String dir = null;
		String appId = null;
		try{
			listener.pushProcess(1, "正在安装应用", null);
			appId = appInfo.getString("appId");
			
			dir = ResourceManager.getUpdateDir();
			checkName(appId);
			// For example, appId "crm" with version "1.2" gives the file "crm1.2" in the update
			// directory. The joined name is checked again because the version could bring in a
			// slash.
			fileName = dir+checkName(appId+appInfo.getString("version"));

			Install.version(appId, fileName,listener);
			
			listener.pushProcess(2, "安装应用完成", null);
		}catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}
	/**
	 * 解压版本程序替换旧版本，并重载应用配置文件
	 */
	public static void version(String appId,String fromZipFile,ProgressListener listener) throws EmpException{
		try{
			checkName(appId);
			String dir = ResourceManager.getUpdateDir();
			String unzipDir = dir +appId+"_dir";
			// The zip is unpacked before the old version is deleted, so a failed unzip keeps the
			// installed app.
			ZipUtil.unzip(fromZipFile,unzipDir);
			FileUtil.deleteFile(fromZipFile);
			//删除旧版本
			String appDir = ResourceManager.getInstAppDir()+appId;
			// Deleting before the copy keeps files removed in the new version from surviving.
			FileUtil.deleteFile(appDir);
			//复制到应用运行目录
			FileUtil.copyFile(unzipDir, appDir);
			FileUtil.deleteFile(unzipDir);
			
			AppConfig config = ConfigManager.reloadAppConfig(appId);
			config.setUpdateTime(DateUtil.getSysTime());
			ConfigManager.saveAppConfig(config);
		}catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}
	
	/**
	 * 安装应用补丁
	 */
	public static void patch(BaseActivity context,JSONObject appInfo,ProgressListener listener) throws EmpException{
		try{
			String dir ;
			String fileName;
			String appId;
			listener.pushProcess(3, "正在安装补丁", null);
			appId = appInfo.getString("appId");
			checkName(appId);
			//获取应用配置信息
			AppConfig config = ConfigManager.getAppConfig(appId);
			//解压已下载的补丁包
			dir = ResourceManager.getUpdateDir();
			fileName = dir+checkName(appId+appInfo.getString("patch"));
			// Patches unpack into a directory named by the bare app ID, while versions use appId
			// plus "_dir".
			String unzipDir = dir+appId;
			ZipUtil.unzip(fileName, unzipDir);
			FileUtil.deleteFile(fileName);
			//复制到应用运行目录
			String appDir = ResourceManager.getInstAppDir()+appId;
			// No delete comes first here, so files the patch lacks remain as installed.
			FileUtil.copyFile(unzipDir, appDir);
			FileUtil.deleteFile(unzipDir);
			config = ConfigManager.reloadAppConfig(appId);
			config.setPatchUpdateTime(DateUtil.getSysTime());
			ConfigManager.saveAppConfig(config);
			listener.pushProcess(4, "安装补丁完成", null);
		}catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}

	/**
	 * Rejects null, empty, any slash or backslash, and exactly "." or "..", so the name stays one
	 * path segment under its directory.
	 */
	private static String checkName(String name) {
		if (name == null || name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
				|| ".".equals(name) || "..".equals(name)) {
			throw new IllegalArgumentException("非法的文件名:" + name);
		}
		return name;
	}
}
