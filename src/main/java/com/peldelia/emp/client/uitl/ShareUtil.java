/*
 * Two independent static helpers: one reads a value from the application's manifest meta-data, the
 * other encodes a bitmap as PNG bytes.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/**
 * 分享工具类
 */
public class ShareUtil {

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data 值，不存在返回 null
	 */
	public static String getMetaInfo(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || !metaData.containsKey(key)) {
				return null;
			}
			// Any stored type comes back as its toString text, so an integer meta-data value of 42
			// is returned as "42".
			Object value = metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			Log4j.debug(e);
			return null;
		}
	}

	/**
	 * 图片转 PNG 字节数组
	 * 
	 * @param recycle
	 *            转换后是否回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has written every byte, so the returned array
		// stays valid, but the caller must not draw the bitmap afterwards.
		if (recycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
