/*
 * Registers extension widgets found in the app's "plugins" asset folder into two static
 * collections. For each ".widget" XML file, it maps each entry's widgetType attribute to the class
 * named by its widgetModel attribute. For each ".js" file, it appends that asset's text to a list.
 * loadExtendWidget must run before readers of these collections see any entries. Each call adds
 * again: script text is appended once more, while widget types already mapped are overwritten.
 */
package com.peldelia.emp.client.extend;

import android.content.res.AssetManager;
import android.util.Xml;

import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtenedManager {
	
	/**
	 * Keyed by widgetType; a later entry with the same type replaces the earlier class.
	 */
	public static HashMap<String,Class> extendWidgetModel = new HashMap<String,Class>();
	/**
	 * One string per ".js" asset, in listing order; never cleared.
	 */
	public static ArrayList<String> extendWidgetJavascript = new ArrayList<String>();
	
	public static void loadExtendWidget(){
		AssetManager assetManager = AppManager.getApp().getAssets();
		try {
			String[] subDirs = assetManager.list("plugins");
			// Only files exactly one folder below "plugins" are examined; deeper folders are not
			// recursed.
			for(int subDirsIndex=0; subDirsIndex<subDirs.length; subDirsIndex++){
				String[] resourcePaths = assetManager.list("plugins/"+subDirs[subDirsIndex]);
				for(int resourcePathIndex=0; resourcePathIndex<resourcePaths.length; resourcePathIndex++){
					//解析.widget文件
					if(resourcePaths[resourcePathIndex].endsWith(".widget")){
						loadWidgetModel("plugins/"+subDirs[subDirsIndex]+"/"+resourcePaths[resourcePathIndex]);
					}
					//解析.js文件
					if(resourcePaths[resourcePathIndex].endsWith(".js")){
						loadWidgetJascript("plugins/"+subDirs[subDirsIndex]+"/"+resourcePaths[resourcePathIndex]);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Parse failures are printed rather than rethrown, so one bad widget file does not stop the
	 * scan of the others.
	 */
	private static void loadWidgetModel(String filepath){
		AssetManager assetManager = AppManager.getApp().getAssets();
		try {
			parse(assetManager.open(filepath));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	private static void loadWidgetJascript(String filepath){
		extendWidgetJavascript.add(FileUtil.getStringFromAssetsFile(filepath,AppManager.getApp()));
	}
	
	/**
	 * Every start tag after the first, at any depth, is read as an entry, e.g. <widgets><w
	 * widgetType="map" widgetModel="a.b.Map"/></widgets> registers "map" to class a.b.Map.
	 */
	public static Object parse(InputStream in) throws XmlPullParserException,IOException, IllegalAccessException, InstantiationException{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");

		Object root = null;
		// the first start tag is the root element and carries no widget
		boolean isRoot = true;
		int event = parser.getEventType();
		while(event!=XmlPullParser.END_DOCUMENT){
			switch(event){
			case XmlPullParser.START_TAG:
				if(isRoot){
					isRoot = false;
					break;
				}else{
					String widgetType = parser.getAttributeValue("","widgetType");
					String widgetModelFullPath = parser.getAttributeValue("","widgetModel");
					Class widgetModelClass;
					try {
						// A missing widgetModel attribute gives null here, and the resulting
						// NullPointerException reaches loadWidgetModel's catch; an unknown class
						// only skips this entry.
						widgetModelClass = Class.forName(widgetModelFullPath);
						extendWidgetModel.put(widgetType, widgetModelClass);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
			case XmlPullParser.END_TAG: 
				break;
			default:
				break;			
			}	
			event = parser.next();
		}
		return root;     		
	}
}
