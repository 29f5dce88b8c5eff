package com.peldelia.emp.client.core.component.downfile;

import java.io.File;

/**
 * 文件下载过程回调
 */
public interface DownFileProcess {

	/**
	 * 下载进度
	 */
	void loading(int totalSize, int currentSize);

	/**
	 * 下载完成
	 */
	void onSuccess(File file);

	/**
	 * 下载失败
	 */
	void onFailure(int errorNo, String strMsg);
}
