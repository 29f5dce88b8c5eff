/*
 * Stand-in for com.almetix.iappoffice.IAppOffice, the facade of the vendor office SDK that opens a
 * web document in WPS Office for reading and revision (not this project's code; the SDK is not in
 * the tree and no registry serves it). Only the members com.peldelia.iAppOffice.iAppOffice and the
 * handwriting classes use are here.
 *
 * Licence: the SDK works only after init() has accepted the registration key set with
 * setCopyRight. This stand-in has no means to verify a key, so it accepts none: init() answers
 * false and appOpen() refuses to open the document. isWPSInstalled() really asks the package
 * manager; the document settings are only stored.
 */
package com.almetix.iappoffice;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class IAppOffice {

	private static final String TAG = "IAppOffice";

	/** WPS Office的包名 */
	private static final String[] WPS_PACKAGES = {"cn.wps.moffice_eng", "cn.wps.moffice"};

	/** 授权码，手写控件的setAuthorization也使用它 */
	public static String copyRight;

	private final Activity activity;

	private String webUrl;
	private String recordId;
	private String fileType;
	private String userName;
	private String fileName;
	private String moduleType;
	private String text;
	private int editType;
	private boolean pgfType;
	private boolean reviseMode;

	public IAppOffice(Activity activity) {
		this.activity = activity;
	}

	public void setCopyRight(String copyRight) {
		IAppOffice.copyRight = copyRight;
	}

	/**
	 * 校验授权码并初始化。The stand-in cannot verify any key.
	 *
	 * @return always false (未授权)
	 */
	public boolean init() {
		Log.w(TAG, "授权码无法验证，iAppOffice不可用");
		return false;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setEditType(int editType) {
		this.editType = editType;
	}

	public void setPGFType(boolean pgfType) {
		this.pgfType = pgfType;
	}

	public void setIsReviseMode(boolean reviseMode) {
		this.reviseMode = reviseMode;
	}

	/**
	 * 判断手机中是否安装WPS Office
	 */
	public boolean isWPSInstalled() {
		PackageManager pm = activity.getPackageManager();
		for (String pkg : WPS_PACKAGES) {
			try {
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// 继续查下一个包名
			}
		}
		return false;
	}

	/**
	 * 打开文档。Refused unless init() accepted the licence, which the stand-in never does.
	 *
	 * @return whether the document was opened (always false here)
	 */
	public boolean appOpen(boolean arg0) {
		Log.w(TAG, "未授权，不能打开文档：" + fileName);
		return false;
	}

	/** Nothing was opened or bound, so there is nothing to release. */
	public void unInit() {
	}
}
