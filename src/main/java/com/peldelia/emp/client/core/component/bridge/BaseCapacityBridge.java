/*
 * Starts camera, video capture, gallery pick, APK install and file viewing for the page, and
 * returns a ResultUtil JSON string for each call. The capture and pick methods store the page's
 * callback id and target path in instance fields, then start an activity for result; the host
 * reads them back through the getters when the result arrives. A new request overwrites the
 * previous callback id. Install requests take a fresh request code from a class-wide counter and
 * map it to the package name. A success result means only that the activity was launched.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.FileUtil;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 基础能力（bridge名 baseCapacityBridge）：拍照、相册、录像、安装apk、打开文件
 * <p>
 * 拍照、相册、录像用 startActivityForResult 启动，结果在 BaseActivity.onActivityResult 中
 * 读回本类记下的回调id和路径后回调给页面：
 * <ul>
 * <li>requestCode 0 拍照（存成文件），回调 funcId(路径)，取消时回调 failureStartCamera</li>
 * <li>requestCode 1 录像，回调 funcId(路径)</li>
 * <li>requestCode 2 相册选图，pwidth 大于0时按该宽度压缩，回调 funcId(路径)</li>
 * <li>requestCode 3 拍照（缩略图），回调 funcId(路径)</li>
 * <li>requestCode 大于1000 安装apk，回调 installSuccess/installFailure + requestCode</li>
 * </ul>
 * 页面参数 funcId 为回调id，回调的路径为 sd:// 开头
 */
public class BaseCapacityBridge extends BaseBridge {

	/** 拍照、录像文件的临时目录（相对 sd 卡目录） */
	private static final String TEMP_DIR = "mobile/temp/";

	/** 安装apk的 requestCode 与包名的对应，key 为 requestCode */
	public Map<String, String> packageNameMap = new HashMap<String, String>();

	/** 安装apk的 requestCode，从1001开始递增 */
	private static int installRequestCode = 1000;

	/** 回调id */
	private String seletePhotoId;
	/** 拍照保存的路径 */
	private String picturePath;
	/** 相册选图后的压缩宽度 */
	private String seletePhotoPwidth;
	/** 录像保存的路径 */
	private String videoPath;

	public BaseCapacityBridge(BaseActivity context) {
		super(context);
	}

	public String getSeletePhotoId() {
		return seletePhotoId;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public String getSeletePhotoPwidth() {
		return seletePhotoPwidth;
	}

	public String getVideoPath() {
		return videoPath;
	}

	/**
	 * 拍照，照片存为sd卡临时目录下的jpg文件（requestCode 0）
	 * 
	 * @param params
	 *            funcId 回调id
	 */
	public String startCamera(JSONObject params) {
		seletePhotoId = params.getString("funcId");
		File file = newTempFile(".jpg");
		picturePath = ResourceManager.SDPrefix + TEMP_DIR + file.getName();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return start(intent, 0);
	}

	/**
	 * 拍照，只取相机返回的缩略图（requestCode 3）
	 * 
	 * @param params
	 *            funcId 回调id
	 */
	public String takePhoto(JSONObject params) {
		seletePhotoId = params.getString("funcId");
		// No EXTRA_OUTPUT is set, so the camera returns only its small bitmap in the result
		// intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		return start(intent, 3);
	}

	/**
	 * 从相册选择图片（requestCode 2）
	 * 
	 * @param params
	 *            funcId 回调id，pwidth 压缩后的宽度（为空或0不压缩）
	 */
	public String selectCameraPhoto(JSONObject params) {
		seletePhotoId = params.getString("funcId");
		// Stored as the raw string; it is null when the page omits pwidth.
		seletePhotoPwidth = params.getString("pwidth");
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return start(intent, 2);
	}

	/**
	 * 录像，视频存为sd卡临时目录下的mp4文件（requestCode 1）
	 * 
	 * @param params
	 *            funcId 回调id
	 */
	public String startVideo(JSONObject params) {
		seletePhotoId = params.getString("funcId");
		File file = newTempFile(".mp4");
		videoPath = ResourceManager.SDPrefix + TEMP_DIR + file.getName();
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return start(intent, 1);
	}

	/**
	 * 安装apk，参数格式同 openFile
	 * <p>
	 * 返回的data为本次的 requestCode，安装结束后回调 installSuccess + requestCode 或
	 * installFailure + requestCode
	 * 
	 * @param params
	 *            {"file":{"filename":路径}}
	 */
	public String installApk(JSONObject params) {
		File file = getFile(params);
		// Fails before any launch when the parameters name no file or the resolved file is
		// missing.
		if (file == null || !file.exists()) {
			return ResultUtil.getFailureResult("文件不存在").toString();
		}
		// getPackageArchiveInfo parses the archive, and null means it is not an installable
		// package, such as a renamed zip.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				file.getAbsolutePath(), 0);
		if (info == null) {
			return ResultUtil.getFailureResult("不是有效的安装包").toString();
		}
		int requestCode;
		// Locked on the class because the counter is static and shared by every bridge instance:
		// the first install gets 1001, the next 1002.
		synchronized (BaseCapacityBridge.class) {
			requestCode = ++installRequestCode;
		}
		// Keyed by the decimal string of the code, so the result handler can find which package
		// the code belongs to.
		packageNameMap.put("" + requestCode, info.packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		try {
			context.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			Log.e("baseCapacity", "安装apk出错", e);
			// Removed when the launch fails, so the map holds only codes whose installer actually
			// started.
			packageNameMap.remove("" + requestCode);
			return ResultUtil.getFailureResult("安装出错").toString();
		}
		// The success data is the request code, which lets the page match the later installSuccess
		// or installFailure callback.
		return ResultUtil.getSuccessResult("" + requestCode).toString();
	}

	/**
	 * 用系统中能打开该类型的程序打开文件
	 * 
	 * @param params
	 *            {"file":{"filename":路径}}
	 */
	public String openFile(JSONObject params) {
		File file = getFile(params);
		if (file == null || !file.exists()) {
			Log.e("baseCapacity", "文件不存在！");
			return ResultUtil.getFailureResult("文件不存在").toString();
		}
		Log.d("baseCapacity", "打开文件 路径：" + file.getAbsolutePath());
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK opens the viewer in its own task; no result is expected back.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The MIME type from FileUtil decides which apps are offered to open the file.
			intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file));
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("baseCapacity", "打开文件出错...", e);
			return ResultUtil.getFailureResult("打开文件出错").toString();
		}
		return ResultUtil.getSuccessResult().toString();
	}

	/** 取参数 {"file":{"filename":路径}} 中的文件；路径可为本地绝对路径或 sd://、file:// 等资源路径 */
	private File getFile(JSONObject params) {
		JSONObject fileInfo = params.getJSONObject("file");
		if (fileInfo == null) {
			return null;
		}
		String filename = fileInfo.getString("filename");
		if (filename == null || filename.length() == 0) {
			return null;
		}
		// A literal path is tried first. Otherwise the resource path is returned even if that file
		// is also missing, which is why callers check exists().
		File file = new File(filename);
		if (!file.exists()) {
			file = new File(ResourceManager
					.getResourcePathFromInstallRoot(filename));
		}
		return file;
	}

	/** 在sd卡临时目录下新建一个文件名 */
	private File newTempFile(String suffix) {
		// The sdcard dir and TEMP_DIR are joined with no separator in between.
		File dir = new File(ResourceManager.getSdcarDir() + TEMP_DIR);
		if (!dir.exists()) {
			// Creates the directory, along with any missing parents, the first time it is needed.
			dir.mkdirs();
		}
		// The random UUID name keeps repeated captures from overwriting each other.
		return new File(dir, UUID.randomUUID() + suffix);
	}

	/**
	 * A launch error, such as no app handling the intent, becomes a failure result carrying the
	 * exception text.
	 */
	private String start(Intent intent, int requestCode) {
		try {
			context.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			Log.e("baseCapacity", "启动失败:" + requestCode, e);
			return ResultUtil.getFailureResult(e.toString()).toString();
		}
		return ResultUtil.getSuccessResult().toString();
	}
}
