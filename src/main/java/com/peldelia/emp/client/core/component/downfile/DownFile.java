/*
 * Holds one download request (url, target file name and progress callback) and hands itself to the
 * singleton DownFileManagerBridge, which turns start, restart and stop into commands for
 * DownFileService. The file name is also the key the bridge uses to route service broadcasts back
 * to this object's DownFileProcess.
 */
package com.peldelia.emp.client.core.component.downfile;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 
 * 下载模块
 * 
 *<pre>
 * Description: 
 * 下载模块
 *</pre>
 *
 */
public class DownFile {
	private DownFileProcess process;
	private String url;
	private String fileName;
	private BaseActivity context;
	private DownFileManagerBridge manger;

	public DownFile(BaseActivity context, String url, String fileName,
			DownFileProcess process) {
		this.context = context;
		this.process = process;
		this.url = url;
		this.fileName = fileName;
	}
	
	/**
	 * Each call fetches the bridge singleton, so the first DownFile to call it decides which
	 * context the bridge keeps.
	 */
	public void start() {
		manger = DownFileManagerBridge.getInstance(context);
		manger.start(this);
	}
	public void reStart() {
		manger = DownFileManagerBridge.getInstance(context);
		manger.restart(this);
	}

	
	public void stop(){
		manger = DownFileManagerBridge.getInstance(context);
		manger.stop(this);
	}
	/**
	 * Replaces the callback before starting, so later broadcasts for this file name reach the new
	 * process.
	 */
	public void start(DownFileProcess process){
		manger = DownFileManagerBridge.getInstance(context);
		this.process = process;
		manger.start(this);
	}

	public DownFileProcess getProcess() {
		return process;
	}

	public void setProcess(DownFileProcess process) {
		this.process = process;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
