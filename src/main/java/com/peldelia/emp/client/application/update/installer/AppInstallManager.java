/*
 * Installs application packages from zip files into the installed-apps directory. The one-argument
 * installApp reads config/appConfig.xml from inside the zip to learn the app ID, then hands off to
 * the two-argument form. Any failure there becomes a false return and a log entry. A full install
 * replaces the app directory. installAppPatch copies over the existing directory instead, so files
 * the patch does not contain stay in place. Both stamp a time into the reloaded app config.
 */
package com.peldelia.emp.client.application.update.installer;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/**
 * 安装管理器
 */

public class AppInstallManager{
	/**
	 * 安装应用到本地目录(版本更新可以覆盖数据文件)
	 * @param appId 应用ID
	 */
	public static void installApp(String appId,String fromZipFile){
		try{
			checkName(appId);
			String dir = ResourceManager.getUpdateDir();
			String unzipDir = dir +appId+"_dir";
			// The zip is unpacked before the old app directory is deleted, so a zip that cannot be
			// read leaves the installed version untouched.
			ZipUtil.unzip(fromZipFile,unzipDir);
			FileUtil.deleteFile(fromZipFile);
			
			//删除旧版本
			String appDir = ResourceManager.getInstAppDir()+appId;
			// Deleting first means files dropped from the new version do not linger beside the new
			// ones.
			FileUtil.deleteFile(appDir);
			//复制到应用运行目录
			FileUtil.copyFile(unzipDir, appDir);
			FileUtil.deleteFile(unzipDir);
			
			AppConfig config = ConfigManager.reloadAppConfig(appId);
			config.setUpdateTime(DateUtil.getSysTime());
			ConfigManager.saveAppConfig(config);
		}catch (Exception e) {
			// The method declares no throws clause, so this wrapper must be an unchecked exception
			// that reaches the caller.
			throw new EmpException("", "应用更新失败appId:"+appId, e);
		}
	}
	/**
	 * 安装应用
	 * @param formZipFile 安装包路径
	 */
	public static boolean installApp(String formZipFile){
		InputStream is = null;
		boolean flag = true;
		try {
			is = ZipUtil.getStreamFromZipFile(formZipFile,"config/appConfig.xml");
			AppConfig appConfig = (AppConfig)ConfigUtil.parse(is, AppConfig.class);
			// An EmpException thrown by the install is caught by the generic handler below, so
			// callers only ever see false.
			AppInstallManager.installApp(appConfig.getAppId(), formZipFile);
		} catch (ZipException e) {
			flag = false;
			Log.e("appUpdate", "非法的安装包！");
		} catch (Exception e) {
			flag = false;
			Log.e("appUpdate", "非法的安装包！");
		} finally {
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
	/**
	 * 安装应用Patch到本地目录(版本更新可以覆盖数据文件)
	 * @param appId 应用ID
	 */
	public static void installAppPatch(String appId,String fileName) {
		try{
			checkName(appId);
			String dir = ResourceManager.getUpdateDir();
			String unzipDir = dir +appId;
			ZipUtil.unzip(fileName,unzipDir);
			FileUtil.deleteFile(fileName);
			
			//复制到应用运行目录
			String appDir = ResourceManager.getInstAppDir()+appId;
			// Unlike a full install, the app directory is not deleted first, so the patch overlays
			// it.
			FileUtil.copyFile(unzipDir, appDir);
			FileUtil.deleteFile(unzipDir);
			
			AppConfig config = ConfigManager.reloadAppConfig(appId);
			config.setPatchUpdateTime(DateUtil.getSysTime());
			ConfigManager.saveAppConfig(config);
		}catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}

	/**
	 * Keeps the name a single path segment by rejecting null, empty, any '/' or '\\', and exactly
	 * "." or "..". For example "a..b" passes, while "../x" fails on its slash. The name is
	 * returned unchanged so it can be checked inline.
	 */
	private static String checkName(String name) {
		if (name == null || name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
				|| ".".equals(name) || "..".equals(name)) {
			throw new IllegalArgumentException("非法的文件名:" + name);
		}
		return name;
	}
}
