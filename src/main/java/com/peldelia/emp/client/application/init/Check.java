/*
 * Startup self-check that copies the directory template out of assets and builds the default
 * configuration. It then installs every app zip bundled under "systemTemplate/apps" and reloads
 * the configuration; when the install branch is skipped it only loads the configuration. Success
 * is reported to the listener as code 1100. A failed template copy or asset listing reports 9999
 * and returns early, so 1100 is not sent.
 */
package com.peldelia.emp.client.application.init;

import com.peldelia.emp.client.application.update.installer.Install;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

public class Check {

    // 启动自检
    public void selfCheck(ProgressListener listener) {
    	// With isDebug fixed to true, the install branch runs on every call, whether or not the
    	// apps directory exists.
    	boolean isDebug = true;
        String appsDir = ResourceManager.getInstAppDir();
        if (!FileUtil.isFileExist(appsDir)||isDebug) {
            // 目录不存在，是升级或者是第一次安装
            try {
                Assets.assetsToDataSpace(listener.getContext(), "systemTemplate/template", ResourceManager.getInstallRootPath());
            } catch (IOException e) {
                Log.e("selfCheck", "启动自检错误：拷贝目录模板错误", e);
                listener.sendAndroidMsg(9999);
                return;
            }

            // 生成默认配置文件
            ConfigManager.init();

            try {
                String[] appNames = listener.getContext().getAssets().list("systemTemplate/apps");
                for (int i = 0; i < appNames.length; i++) {
                    String appId = null;
                    // Each bundled asset is copied to a temporary zip named by its index, e.g. the
                    // first becomes "0.zip" in the update directory, and the finally block deletes
                    // it after each attempt.
                    String zipFile = ResourceManager.getUpdateDir() + i + ".zip";
                    Assets.assetsToDataSpace(listener.getContext(), "systemTemplate/apps" + File.separator + appNames[i], zipFile);
                    InputStream is = null;
                    try {
                        is = ZipUtil.getStreamFromZipFile(zipFile, "config/appConfig.xml");
                        AppConfig appConfig = (AppConfig) ConfigUtil.parse(is, AppConfig.class);
                        appId = appConfig.getAppId();
                        Log.d("selfCheck", "启动自检错误：安装初始应用["+i+"]" + appId);
                        Install.version(appId, zipFile, listener);
                        Log.d("selfCheck", "启动自检错误：安装初始应用["+i+"]" + appId + "完成");
                    } catch (ZipException e) {
                        // 非zip压缩文件
                    } catch (Exception e) {
                        // 安装应用错误
                        Log.e("selfCheck", "启动自检错误：安装初始应用错误["+i+"]" + appId, e);
                    } finally {
                        if (is != null) {
                            // An IOException from closing the stream or deleting the zip escapes
                            // to the outer catch, which stops the loop and reports 9999.
                            is.close();
                        }
                        FileUtil.deleteFile(zipFile);
                    }
                }
                // 刷新配置
                ConfigManager.init();
            } catch (IOException e) {
                Log.e("selfCheck", "启动自检错误：安装初始应用错误", e);
                listener.sendAndroidMsg(9999);
                return;
            }
        } else {
            // 加载配置
            ConfigManager.init();
        }
        listener.sendAndroidMsg(1100);
    }
}
