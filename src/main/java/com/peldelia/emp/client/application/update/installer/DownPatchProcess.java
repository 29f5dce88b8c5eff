/*
 * Download callback for an app's patch package. It reports progress code 2 while downloading and 3
 * when done, then installs the patch through Install.patch and reports completion. Errors from the
 * download or the install reach the listener through pushFailure and are not thrown.
 */
package com.peldelia.emp.client.application.update.installer;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.io.File;

public class DownPatchProcess implements DownFileProcess {
	private ProgressListener listener;
	private JSONObject appInfo;
	private BaseActivity context;

	public DownPatchProcess(BaseActivity context,JSONObject appInfo,ProgressListener listener) {
		this.listener = listener;
		this.appInfo = appInfo;
		this.context = context;
	}
	/**
	 * 下载进度
	 */
	@Override
	public void loading(int totalSize, int currentSize) {
		listener.pushProcess(2, "正在下载补丁程序:"+totalSize+"/"+currentSize, null);
	}
	@Override
	public void onSuccess(File t) {
		try{
			listener.pushProcess(3, "补丁程序下载完毕", null);
			
			// The File argument is not used here, because Install.patch finds the package itself
			// from the appId and patch values in appInfo.
			Install.patch(context,appInfo, listener);
			
			// onComplete and message 1150 are reached only when the install did not throw.
			listener.onComplete(null);
			listener.sendAndroidMsg(1150);
		}catch (EmpException e) {
			listener.pushFailure(e.getMessage(), null);
			Log.e(e.getErrCode(), e.getMessage(),e.getCause());
		}catch (Exception e) {
			listener.pushFailure("应用更新失败", null);
			Log.e("DownVersionProcess", "应用更新失败", e);
		}
	}	
	@Override
	public void onFailure(int errorNo, String strMsg) {
		listener.pushFailure(errorNo+"", strMsg,null);
	}
	
}
