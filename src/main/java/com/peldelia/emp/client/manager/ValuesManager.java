/*
 * Loads each app's localized text table at startup and looks up display strings in it. initValues
 * first stores the context, then asks ConfigManager for every app config. For each app it picks a
 * properties file that matches the device locale, falls back to values-zh.prop, and prefers a file
 * in the resource directory over the assets copy. It then loads the file into valuesList under the
 * app id. initValues must run before any lookup, because the locale check and asset loading both
 * read the stored context.
 */
package com.peldelia.emp.client.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class ValuesManager {
	/**
	 * Only initValues fills this map. Apps whose file was not found or could not be read get no
	 * entry, and a repeated init overwrites entries with the same id without clearing the others.
	 */
	public static HashMap<String, Properties> valuesList = new HashMap<String, Properties>();//key:app, value2:properties对象
	private static Context context;
	public static void initValues(Context appContext) {
		context = appContext;
		JSONArray apps = getAllApps();
		for (int i = 0; i < apps.size(); i++) {
			JSONObject json = apps.getJSONObject(i);
			Properties properties = loadProperties(json.getString("valuesPath"));
			if(properties != null) {
				valuesList.put(json.getString("appId"), properties);
			}
		}
	}
	
	// 获取所有应用
	private static JSONArray getAllApps() {
		HashMap<String, AppConfig> list = ConfigManager.getAppConfigs();
		Object[] key_arr = list.keySet().toArray();
		// The keys are sorted so the apps are processed in a stable order.
		Arrays.sort(key_arr);
		String languagePropertyPath = getCurrentLanguageProperties();
		JSONArray array = new JSONArray();
		for (Object key : key_arr) {
			JSONObject json = new JSONObject();
			AppConfig app = list.get(key);
			json.put("appId", app.getAppId());
			dealPropertiesPath(app, json,languagePropertyPath);
			
			//如果不存在指定language对应的properties文件，则使用默认的values-zh.prop;
			if(!json.containsKey("valuesPath")){
				dealPropertiesPath(app,json,"values-zh.prop");
			}
			// Apps with neither the locale file nor the zh fallback are left out of the array, so
			// they never get a table.
			if(json.containsKey("valuesPath")){
				array.add(json);
			}
			
		}
	
		return array;
		
	}
	
	/**
	 * valuesPath is put on json only when a file exists, so the caller can test for the missing
	 * key to learn that neither location had the file.
	 */
	private static void dealPropertiesPath(AppConfig app,JSONObject json ,String languagePropertyPath){
			String resourcePath = ResourceManager.getValuesPathFormRes(app.getAppId(),languagePropertyPath);
			//资源目录下文件存在则直接使用，否则使用Assets下的路径
			if(ifFileExits(resourcePath)){
				json.put("valuesPath", resourcePath);
			}else {
			    String assetsPath = ResourceManager.convertToAssetPath(resourcePath);
			    if (FileUtil.isFileExist(assetsPath)) {
			    	json.put("valuesPath", assetsPath);
			    }
			}
		
		
	}
	
	
	private static boolean ifFileExits(String path) {
	    File file = new File(path);
	    return  file.exists();
	}
	
	/**
	 * 获取当前语言对应的多语言文件名
	 * 台湾、香港地区使用繁体多语言文件
	 */
	private static String getCurrentLanguageProperties(){
		
		Locale locale = context.getResources().getConfiguration().locale; 
	    String language = locale.getLanguage();
		String country = context.getResources().getConfiguration().locale.getCountry();
		// For example, language zh with country TW gives values-fan.prop, while en with US gives
		// values-en.prop.
		if("TW".equals(country)||"HK".equals(country)){
			language="fan";
		}
	    return "values-"+language+".prop";
	}
	
	public static Properties getValuesByAppId(String appId) {
		return valuesList.get(appId);
	}
	
	/**
	 * The lookup uses the table of the current app from AppManager, not the appId argument. The
	 * key is value without its first ten characters, so value must be at least ten characters
	 * long. The original value comes back when there is no table or no non-empty entry.
	 */
	public static String getLanguageValue(String appId, String value) {
		String result = value;
		Properties properties = getValuesByAppId(AppManager.getCurrentAppId());
		if(properties != null) {
			String languageValue = properties.getProperty(value.substring(10));
			if(!Tools.isStrEmpty(languageValue)) {
				result = languageValue;
			}
		}
		return result;
	}
	
	private static  Properties loadProperties(String path) {
		Properties prop;
		try { 
			prop = new Properties();
			File f = new File(path);
			if(f.exists()) {
				FileInputStream in = new FileInputStream(new File(path));
				BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			    prop.load(bf);
			} else {
				if(path.contains("assets://")) {
					InputStream in = context.getAssets().open(path.replace("assets://", ""));
					BufferedReader bf = new BufferedReader(new InputStreamReader(in));
				    prop.load(bf);
				} else {
					prop = null;
				}
			}
			
		} catch (Exception e) { 
			Log.d("values", "获取资源文件失败");
			prop = null;
		}
		return prop;
	}
	
}
