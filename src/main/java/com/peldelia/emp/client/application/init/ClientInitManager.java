/*
 * Performs a full client initialisation and detects when one is needed again. init clears the
 * installed apps directory and client config if they exist, then copies the directory template
 * from assets. It stores the APK file's last-modified date and time in the "_systemInit"
 * preferences under "lastmodifydate" and loads the configuration. isEmpClientNeedReInit compares
 * that stored stamp with the current APK's, so a replaced APK calls for a new init. installInitApp
 * installs the bundled app zips on its own and is not called by init.
 */
package com.peldelia.emp.client.application.init;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;
import com.obmevik.sogalmeasure.select.pics.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipException;

public class ClientInitManager {

    public static void init(Context cxt) {
    	if(isInited()){
    		//如果模板已经初始化了，则卸载，重新
    		String appsDir = ResourceManager.getInstAppDir();
    		String configDir = ResourceManager.getInstallRootPath() + "config/clientConfig.xml";
    		try {
				// Deletion failures are ignored, so init goes on with whatever files remain.
				FileUtil.deleteFile(appsDir);
				FileUtil.deleteFile(configDir);
			} catch (IOException e) {
				
			}
    	}
        // A copy failure throws a RuntimeException here, before the stamp is stored, so the next
        // isEmpClientNeedReInit check still reports that initialisation is needed.
        copyAppeTemplate(cxt);
        String appsDir = getSystemTemplateLastModifyDate(cxt);
        // The preferences are opened in private mode, which every Android version accepts.
        SharedPreferences sp = cxt.getSharedPreferences("_systemInit", Context.MODE_PRIVATE);
        // commit writes the stamp synchronously, so it is stored before the configuration is
        // loaded.
        sp.edit().putString("lastmodifydate",appsDir).commit();
        ConfigManager.init();//加载配置
    }
    
    private static String getSystemTemplateLastModifyDate(Context context){
    	// sourceDir is the path of the installed APK; its file modification time, formatted as
    	// date and time joined by a space, serves as the version stamp.
    	String pkname = context.getApplicationInfo().sourceDir;
    	File f = new File(pkname);
    	Date fileLastModifiedDate = new Date(f.lastModified());
    	return DateUtil.getDate(fileLastModifiedDate)+" "+DateUtil.getTime(fileLastModifiedDate);
    }
    
    /**
     * 客户端是否需要重新初始化
     * @param context
     * @return true:需要重新初始化 ； false:不需要
     */
    public static boolean isEmpClientNeedReInit(Context context){
    	 SharedPreferences sp = context.getSharedPreferences("_systemInit", Context.MODE_PRIVATE);
    	 // The empty default never equals a formatted stamp, which always contains a space, so a
    	 // launch with no stored value returns true.
    	 String modifyDate = sp.getString("lastmodifydate", "");
    	 // 判断安装包修改时间是否与记录的相同
    	 if(!getSystemTemplateLastModifyDate(context).equals(modifyDate)){
      	   	 //不相同，则需要重新初始化
      		 return true;
         }else{
        	 return false;
         }
    }
    
    /**
     * 判断是否初始化
     * @return true:已初始化 ； false:未初始化
     */
    public static boolean isInited(){
    	// Only whether the installed-apps directory exists counts; its contents are not checked.
    	String appsDir = ResourceManager.getInstAppDir();
    	return FileUtil.isFileExist(appsDir);
    }

    /**
     * 拷贝目录模板
     * @throws RuntimeException 拷贝失败时
     */
    public static void copyAppeTemplate(Context cxt){
        try {
            Assets.assetsToDataSpace(cxt, "systemTemplate/template", ResourceManager.getInstallRootPath());
        } catch (IOException e) {
            Log.e("selfCheck", "启动自检错误：拷贝目录模板错误", e);
            throw new RuntimeException("启动自检错误：拷贝目录模板错误", e);
        }
    }
    
    public static void installInitApp(Context cxt){
    	  // 安装初始应用
        String[] appNames = null;
		try {
			appNames = cxt.getAssets().list("systemTemplate/apps");
		} catch (IOException e) {
			e.printStackTrace();
		}
        Log.i("initClient","开始安装初始应用......");
        for (int i = 0; i < appNames.length; i++) {
        	Log.i("initClient","程序自带安装文件："+appNames[i]);
        	InputStream	is = null;
            String appId = null;
            try {
                // Zips are named by index as in the self-check, e.g. "1.zip" for the second asset,
                // and the app id read from its config/appConfig.xml tells AppInstallManager which
                // app to install.
                String zipFile = ResourceManager.getUpdateDir() + i + ".zip";
                Log.i("initClient","临时保存安装文件："+zipFile);
                Assets.assetsToDataSpace(cxt, "systemTemplate/apps" + File.separator + appNames[i], zipFile);
                ToastUtil.log(zipFile+"  config/appConfig.xml");
                is = ZipUtil.getStreamFromZipFile(zipFile, "config/appConfig.xml");
                AppConfig appConfig = (AppConfig) ConfigUtil.parse(is, AppConfig.class);
                appId = appConfig.getAppId();
                Log.i("initClient","安装初始应用["+i+"]" + appId);
                AppInstallManager.installApp(appId,zipFile);
                Log.i("initClient","安装初始应用["+i+"]" + appId + "完成");
            } catch (ZipException e) {
            	// Non-zip assets and failed installs are logged and skipped, so the remaining apps
            	// are still installed.
            	Log.e("initClient", "非zip压缩文件，忽略", e);
            } catch (Exception e) {
                // 安装应用错误
                Log.e("initClient", "安装初始应用错误["+i+"]" + appId, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("initClient","开始安装初始应用完成......");
    }
}
