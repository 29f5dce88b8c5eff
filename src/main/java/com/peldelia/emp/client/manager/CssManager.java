/*
 * Builds style sheets per app, skin and DPI folder, caches them, and looks up CSS rules in them.
 * The short getCssRule form takes the current app id and its adapted skin and DPI from AppManager,
 * so AppManager.adapte must have run for that app. createSheet fills a single CssSheet from the
 * component CSS file and then the custom CSS file, taking each from disk or, failing that, from
 * bundled assets. methodToCss maps property-style names to CSS property names.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.manager.css.CssSheet;
import com.peldelia.emp.client.uitl.CssUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class CssManager {

	/**
	 * Entries never expire on their own, so clear() must be called for a changed skin or changed
	 * CSS files to take effect.
	 */
	private static Map<String, CssSheet> cssCache = new HashMap<String, CssSheet>();
	/**
	 * convertCssName returns null for any unmapped name. Several names share one CSS name:
	 * "textAlign" and "hAlign" both give "text-align".
	 */
	private static HashMap<String, String> methodToCss = new HashMap<String, String>();
	static {
		// 建立方法名与css的对应关系
		methodToCss.put("fontSize", "font-size");
		methodToCss.put("textAlign", "text-align");

		// 背景图
		methodToCss.put("backgroundColor", "background-color");
		methodToCss.put("backgroundImage", "background-image");
		methodToCss.put("backgroundImagePress", "background-image-press");
		methodToCss.put("focusBackgroundImage", "background-image-focus");

		// 字体
		methodToCss.put("fontFamily", "font-family");
		methodToCss.put("fontBold", "font-weight");
		methodToCss.put("verticalAlign", "vertical-align");

		// marginAndPadding
		methodToCss.put("marginTop", "margin-top");
		methodToCss.put("marginRight", "margin-right");
		methodToCss.put("marginLeft", "margin-left");
		methodToCss.put("marginBottom", "margin-bottom");

		methodToCss.put("paddingRight", "padding-right");
		methodToCss.put("paddingTop", "padding-top");
		methodToCss.put("paddingRight", "padding-right");
		methodToCss.put("paddingBottom", "padding-bottom");
		methodToCss.put("paddingLeft", "padding-left");

		// textalign
		methodToCss.put("hAlign", "text-align");
		methodToCss.put("vAlign", "vertical-align");

		// stretch
		methodToCss.put("stretchLeft", "stretch-left");
		methodToCss.put("stretchRight", "stretch-right");
		methodToCss.put("stretchTop", "stretch-top");
		methodToCss.put("stretchBottom", "stretch-bottom");

		// 背景图
		methodToCss.put("titleImage", "title-image");
		methodToCss.put("infoImage", "info-image");
		methodToCss.put("btnImage", "btn-image");
		methodToCss.put("btnPressImage", "btn-press-image");
		methodToCss.put("closeImage", "close-image");

	}

	public static void clear() {
		cssCache.clear();
	}

	public static CssRule getCssRule(String control, String className) {
		String appId = AppManager.getCurrentAppId();
		return getCssRule(appId, AppManager.getAdapteSkin(appId),
				AppManager.getAdapteDpi(appId), control, className);
	}

	public static CssRule getCssRule(String appId, String skinId,
			String dpiMode, String control, String className) {
		return getCssSheet(appId, skinId, dpiMode).getCssRule(control,
				className);
	}

	public static CssSheet getCssSheet(String appId, String skinId,
			String dipMode) {
		// For example, app "a", skin "default" and "drawable-hdpi" give the key
		// "a|default|drawable-hdpi". A null skin or DPI becomes the text "null" in the key.
		CssSheet cs = cssCache.get(appId + "|" + skinId + "|" + dipMode);
		if (cs == null) {
			cs = createSheet(appId, skinId, dipMode);
			cssCache.put(appId + "|" + skinId + "|" + dipMode, cs);
		}
		return cs;
	}

	private static CssSheet createSheet(String appId, String skinId,
			String dipMode) {
		CssSheet cs = new CssSheet();
		String componentFileName = null;
		// Component rules are built first and custom rules second, both into the same sheet.
		try {
			componentFileName = ResourceManager.getResourceAbsPathFormRes(
					appId, skinId, dipMode, "/css/_emp__component.css");
			// When the file is not installed on disk, its bundled asset copy is read instead.
			if (!FileUtil.isFileExist(componentFileName)) {
				componentFileName = ResourceManager
						.convertToAssetPath(componentFileName);
			}
			CssUtil.buildSheet(cs, componentFileName);
		} catch (Throwable e) {
			Log.e("CssManager", "加载资源" + componentFileName + "出错." + e);
		}
		String customFileName = null;
		try {
			customFileName = ResourceManager.getResourceAbsPathFormRes(appId,
					skinId, dipMode, "/css/_emp__custom.css");
			if (!FileUtil.isFileExist(customFileName)) {
				customFileName = ResourceManager
						.convertToAssetPath(customFileName);
			}
			CssUtil.buildSheet(cs, customFileName);
		} catch (Throwable e) {
			Log.e("CssManager", "加载资源" + customFileName + "出错." + e);
		}

		return cs;
	}

	public static String convertCssName(String name) {
		return methodToCss.get(name);
	}
}
