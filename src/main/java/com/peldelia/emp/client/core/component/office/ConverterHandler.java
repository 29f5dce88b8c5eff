/*
 * Starts a Converter on a new thread for a file id. When the GET_DOC_HTML_URL_OK message arrives
 * on this handler's thread, it opens the configured view activity with the url as the NextUrl
 * extra, then reports completion. The listener and the activity class name must be set first. The
 * converter posts through the listener's Android handler, so that handler must be this object for
 * handleMessage to run.
 */
package com.peldelia.emp.client.core.component.office;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.Tools;

public class ConverterHandler extends Handler {
	public static final int GET_DOC_HTML_URL_OK = 1000;

	private ProgressListener listener;
	private String viewActivityName;

	/**
	 * An empty id throws EmpException cov001 before any thread is created.
	 */
	public void requestHtmlUrl(String fileId) {
		if(Tools.isStrEmpty(fileId))
			throw new EmpException("cov001", "文件Id为空");
		Converter converter = new Converter();
		converter.setListener(listener);
		converter.setFileId(fileId);
		converter.start();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (GET_DOC_HTML_URL_OK == msg.what) {
			String url = (String) msg.obj;
			Intent intent = new Intent();
			intent.putExtra("NextUrl", url);
			intent.setClassName(listener.getContext().getApplicationContext(), viewActivityName);
			listener.pushProcess(0, "正在跳转文档页面", null);
			listener.getContext().startActivity(intent);
			listener.onComplete(null);
		}
	}

	public String getViewActivityName() {
		return viewActivityName;
	}

	public void setViewActivityName(String viewActivityName) {
		this.viewActivityName = viewActivityName;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
}
