/*
 * Looks up resource ids by name and type through Resources.getIdentifier within the context's own
 * package. Each public method fixes the type string; for example, getDrawableId(ctx, "icon") looks
 * up drawable/icon.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

/**
 * 按名称取资源id（不依赖 R 类）
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	// 找不到时返回0
	private static int getIdentifier(Context context, String name, String type) {
		// Lookup by name costs more than a compiled R constant, so an id used repeatedly can be
		// fetched once and kept.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
