/*
 * Opens a network document in an external office app, gated by a license check. The license code
 * lives in a static field shared by all instances. init() hands it to an AlmeTixView and keeps the
 * result per instance. Callers then fill the document fields through the setters and call appOpen.
 * It refuses without authorization or an installed app package, and otherwise sends an explicit
 * VIEW intent with the URL, open mode, user name and revise flag. unInit only clears the flag, so
 * opening again needs another init().
 */
package com.almetix.iappoffice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.almetix.kinggridsign.AlmeTixView;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 阅读批注：用WPS Office打开网络文档（修订模式、批注人），手写签批由handwrite包完成。
 * 授权码（copyRight）由金格手写控件AlmeTixView校验，校验未通过时不打开文档。
 */
public class IAppOffice {

	private static final String TAG = "IAppOffice";

	/** WPS Office的包名 */
	private static final String[] WPS_PACKAGES = {"cn.wps.moffice_eng", "cn.wps.moffice"};

	/** WPS接收第三方打开文档的界面 */
	private static final String WPS_OPEN_ACTIVITY = "cn.wps.moffice.documentmanager.PreStartActivity2";

	/** 授权码，手写控件的setAuthorization也使用它 */
	public static String copyRight;

	/**
	 * Serves as the context for the license check and the package lookup, and starts the viewer
	 * activity.
	 */
	private final Activity activity;

	/** init()校验授权码的结果 */
	private boolean authorized;

	private String webUrl;
	private String recordId;
	private String fileType;
	private String userName;
	private String fileName;
	private String moduleType;
	private String text;
	/**
	 * 0 opens the document editable and any other value opens it read-only; see appOpen.
	 */
	private int editType;
	private boolean pgfType;
	private boolean reviseMode;

	public IAppOffice(Activity activity) {
		this.activity = activity;
	}

	/**
	 * This writes the static field, so the code applies to every instance and must be set before
	 * init() to take effect.
	 */
	public void setCopyRight(String copyRight) {
		IAppOffice.copyRight = copyRight;
	}

	/**
	 * 校验授权码并初始化
	 *
	 * @return 授权码是否通过校验
	 */
	public boolean init() {
		authorized = new AlmeTixView(activity).setAuthorization(activity, activity, copyRight, "2", "", "");
		if (!authorized) {
			Log.w(TAG, "授权码校验未通过，iAppOffice不可用");
		}
		return authorized;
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
		return getWPSPackage() != null;
	}

	/**
	 * Tries the packages in array order and returns the first one reported installed, else null.
	 */
	private String getWPSPackage() {
		for (String pkg : WPS_PACKAGES) {
			if (Tools.isApkInstall(activity, pkg)) {
				return pkg;
			}
		}
		return null;
	}

	/**
	 * 用WPS打开文档地址webUrl；未授权或未安装WPS时不打开
	 *
	 * @return 是否已交给WPS打开
	 */
	public boolean appOpen(boolean arg0) {
		if (!authorized) {
			Log.w(TAG, "未授权，不能打开文档：" + fileName);
			return false;
		}
		String pkg = getWPSPackage();
		if (pkg == null) {
			Log.w(TAG, "未安装WPS Office，不能打开文档：" + fileName);
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(pkg, WPS_OPEN_ACTIVITY);
		intent.setData(Uri.parse(webUrl));
		// Example: editType 0 sends "Normal", while 1 or -1 sends "ReadOnly".
		intent.putExtra("OpenMode", editType == 0 ? "Normal" : "ReadOnly");
		intent.putExtra("UserName", userName);
		intent.putExtra("EnterReviseMode", reviseMode);
		intent.putExtra("SendCloseBroad", true);
		intent.putExtra("ThirdPackage", activity.getPackageName());
		// Starts the viewer in its own task rather than on this app's back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		return true;
	}

	/** 释放：之后须重新init()才能打开文档 */
	public void unInit() {
		authorized = false;
	}
}
