/*
 * Passes download requests to the DownFileManagerBridge instance obtained with this bridge's
 * current context on each call. Queries and single deletion return the manager's answer inside a
 * success result string; delete-all, pause and restart return nothing to the caller.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.result.ResultUtil;

public class DonwFileBridge extends BaseBridge {

	public DonwFileBridge(BaseActivity context) {
		super(context);
	}

	/**
	 * 连接池中当前下载的列表
	 * 
	 * @return
	 */
	public String getSystemTaskList() {
		return getSuccessResult(DownFileManagerBridge.getInstance(context)
				.getSystemTaskList());
	}

	/**
	 * 
	 * 获取所有任务的列表
	 * 
	 * @return
	 */
	public String getAllTaskList() {
		return getSuccessResult(DownFileManagerBridge.getInstance(context)
				.getAllTaskList());
	}

	public String getUserTaskList() {
		return getSuccessResult(DownFileManagerBridge.getInstance(context)
				.getUserTaskList());
	}

	/**
	 * 
	 * 获取任务
	 * 
	 * @param json
	 * @return
	 */
	public String getTask(JSONObject json) {
		// The file path comes from the JSON key path; fastjson yields null if the key is absent,
		// and that null is handed to the manager.
		return getSuccessResult(DownFileManagerBridge.getInstance(context)
				.getTask(json.getString("path")));
	}

	/**
	 * 
	 * 删除文件
	 * 
	 * @param json
	 */
	public String deleteDownFile(JSONObject json) {
		// Builds the same success wrapper as getSuccessResult, but calls ResultUtil directly with
		// deleteDownFile's return value.
		return ResultUtil.getSuccessResult(
				DownFileManagerBridge.getInstance(context).deleteDownFile(
						json.getString("path"))).toString();
	}

	public void deleteAllDownFile() {
		DownFileManagerBridge.getInstance(context).deleteAllDownFile();
	}

	/**
	 * 
	 * 暂停下载
	 * 
	 * @param toPath
	 */
	public void pauseDownFile(String toPath) {
		DownFileManagerBridge.getInstance(context).pauseDonwFile(toPath);
	}

	/**
	 * 重新执行该任务下载
	 * 
	 * @param toPath
	 * @param url
	 */
	public void reStartDownFile(String toPath, String url) {
		DownFileManagerBridge.getInstance(context).reStartDownFile(toPath, url);
	}

}
