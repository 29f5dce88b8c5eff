/*
 * Static helpers for photo handling. The EXIF angle comes from FileUtil.getBitmapDegree. Rotation
 * draws through a rotated Matrix into a new bitmap, and saving writes JPEG into a directory
 * created on demand.
 */
package com.obmevik.sogalmeasure.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：读取拍照方向、旋转、保存
 */
public class ImageUtil {

	/**
	 * 读取图片EXIF中的旋转角度
	 *
	 * @param path 图片路径
	 * @return 90、180、270；无旋转、镜像或读取失败时为0
	 */
	public static int readPictureDegree(String path) {
		return path == null ? 0 : FileUtil.getBitmapDegree(path);
	}

	/**
	 * 按角度顺时针旋转图片
	 *
	 * @param angle  角度
	 * @param bitmap 原图，为null时返回null
	 * @return 旋转后的新图；内存不足时返回原图
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			// Filtering smooths the rotated pixels; the input bitmap is left as is, so the caller
			// owns both.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	/**
	 * 把图片以JPEG格式保存到指定目录，已存在的同名文件被覆盖
	 *
	 * @param dirPath  目录
	 * @param fileName 文件名（含扩展名）
	 * @param bitmap   图片，为null时不保存
	 * @param quality  压缩质量0-100
	 * @return 是否保存成功
	 */
	public static boolean saveImage(String dirPath, String fileName, Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// compress reports failure through its return value rather than an exception.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			os.flush();
			return ok;
		} catch (IOException e) {
			Log.d(PublicConfig.LOG_TAG, e.toString());
			return false;
		} finally {
			// Closed in finally, so the file handle is released on both success and failure.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.d(PublicConfig.LOG_TAG, e.toString());
				}
			}
		}
	}
}
