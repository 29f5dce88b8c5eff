/*
 * Downloads a remote file to a local path described by properties and relays progress, success and
 * failure to script callbacks named after the model id plus "onLoading", "onSuccess" and
 * "onFailure". start() validates and resolves the "remoteUrl" and "localPath" properties, while
 * reStart() takes its URL and path from a JSON argument. Both keep the created DownFile in a field
 * so that stop() can act on the download in progress.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

public class NativeDownFile extends BaseOtherNative {

	/**
	 * Set only through setRemoteUrl; stop() passes it when no download exists yet.
	 */
	private String url;
	private String fillName;
	private DownFile downFile;
	BaseActivity context;

	public NativeDownFile(BaseActivity context) {
		this.context = context;
	}

	public void start() {
		// A missing URL fails at once with error code "0"; a missing local path below fails with
		// code "1".
		String url = getProperty("remoteUrl");
		if (Tools.isStrEmpty(url)) {
			EventManager.callBack(context, getModelId() + "onFailure",
					"url不能为空!", "0");
			return;
		}

		url = ResourceManager.getRemoteSrc(url);

		String localPath = getProperty("localPath");
		if (Tools.isStrEmpty(localPath)) {
			EventManager.callBack(context, getModelId() + "onFailure",
					"localPath不能为空!", "" + 1);
			return;
		}

		if(!localPath.contains("data/data") && !localPath.contains(FileUtil.SDCardRoot)) {
			if(!Tools.isStrEmpty(localPath) && localPath.startsWith("sd://")) {
				localPath = localPath.replace("sd://", FileUtil.SDCardRoot);
			}else {
				localPath = ResourceManager.getDownLoadDir() + localPath;
			}
		}

		downFile = new DownFile(context, url, localPath, new DownFileProcess() {
			@Override
			public void onSuccess(File f) {
				// Only the file's name, not its full path, is passed to the script.
				EventManager.callBack(context, getModelId() + "onSuccess",
						EventManager.getArgs(f.getName()));
			}

			@Override
			public void onFailure(int errorType, String strMsg) {
				EventManager.callBack(context, getModelId() + "onFailure",
						strMsg, errorType);
			}

			@Override
			public void loading(int totalSize, int currentSize) {
				Log4j.debug("正在下载：" + totalSize + " " + currentSize);
				EventManager.callBack(context, getModelId() + "onLoading",
						totalSize, currentSize);
			}
		});

		downFile.start();
	}

	public void stop(String url) {
		// When nothing was started, a DownFile is built from the stored URL with the argument as
		// local path and silent success and failure handlers, so stop() still has an object to
		// stop.
		if (downFile == null) {
			downFile = new DownFile(context, this.url, url,
					new DownFileProcess() {

						@Override
						public void onSuccess(File f) {

						}

						@Override
						public void onFailure(int errorType, String strMsg) {

						}

						@Override
						public void loading(int totalSize, int currentSize) {
							Log4j.debug("正在下载：" + totalSize + " " + currentSize);
							EventManager.callBack(context, getModelId()
									+ "onLoading", totalSize, currentSize);
						}
					});
		}
		downFile.stop();
	}

	public void reStart(String args) {
		// Expects JSON with "url" and "localPath"; the call goes ahead only if the "remoteUrl"
		// property is also set, and the URL from the argument is the one that is resolved and
		// downloaded.
		JSONObject json = JSONObject.parseObject(args);
		String url = json.getString("url");
		String localPath = json.getString("localPath");

		String remoteUrl = getProperty("remoteUrl");
		if (Tools.isStrEmpty(remoteUrl)) {
			EventManager.callBack(context, getModelId() + "onFailure",
					"url不能为空!", "0");
			return;
		}

		url = ResourceManager.getRemoteSrc(url);

		if (Tools.isStrEmpty(localPath)) {
			EventManager.callBack(context, getModelId() + "onFailure",
					"localPath不能为空!", "" + 1);
			return;
		}
		
		if(!localPath.contains("data/data") && !localPath.contains(FileUtil.SDCardRoot)) {
			if(!Tools.isStrEmpty(localPath) && localPath.startsWith("sd://")) {
				localPath = localPath.replace("sd://", FileUtil.SDCardRoot);
			}else {
				localPath = ResourceManager.getDownLoadDir() + localPath;
			}
		}

		// Storing remoteUrl also writes it to the "url" property.
		this.setRemoteUrl(remoteUrl);
		downFile = new DownFile(context, url, localPath, new DownFileProcess() {

			@Override
			public void onSuccess(File f) {
				EventManager.callBack(context, getModelId() + "onSuccess",
						EventManager.getArgs(f.getName()));
			}

			@Override
			public void onFailure(int errorType, String strMsg) {
				EventManager.callBack(context, getModelId() + "onFailure",
						strMsg, errorType);
			}

			@Override
			public void loading(int totalSize, int currentSize) {
				Log4j.debug("正在下载：" + totalSize + " " + currentSize);
				EventManager.callBack(context, getModelId() + "onLoading",
						totalSize, currentSize);
			}
		});

		// Uses DownFile.reStart rather than start, on a new DownFile that replaces any earlier one
		// in the field.
		downFile.reStart();
	}

	public void setPro(String args) {
		// Merges the parsed JSON into the model's properties, so a later start() reads the new
		// values.
		JSONObject json = JSONObject.parseObject(args);
		super.setProperties(json);
	}

	public String getUrl() {
		return url;
	}

	public void setRemoteUrl(String url) {
		this.url = url;
		this.setProperty("url", url);
	}

	public String getFillName() {
		return fillName;
	}
}
