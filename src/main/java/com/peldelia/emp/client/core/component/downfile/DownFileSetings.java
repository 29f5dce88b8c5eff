package com.peldelia.emp.client.core.component.downfile;

import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;

/**
 * 下载设置
 */
public class DownFileSetings {

	/**
	 * 系统下载目录(ResourceManager.getDownLoadDir())；路径中含有它的任务算作系统任务。
	 * ResourceManager 尚未初始化时退回到目录名片段 emp/downLoad/。
	 */
	public static String DONW_FILE_DIR = ResourceManager.getDownLoadDir() != null
			? ResourceManager.getDownLoadDir()
			: "emp" + File.separator + "downLoad" + File.separator;
}
