/*
 * Walks the app list one entry per run. Each run moves index forward by one and starts the version
 * download for that app. The run after the last app sends Android message 1151 instead. Since
 * index starts at -1 and is kept, the same instance must be run again to advance.
 */
package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.util.List;

public class ListByInit implements Runnable {
	private List<JSONObject> apps;
	private BaseActivity context;
	private ProgressListener listener;
	
	private int index = -1;
	public List<JSONObject> getApps() {
		return apps;
	}

	public void setApps(List<JSONObject> apps) {
		this.apps = apps;
	}
	public BaseActivity getContext() {
		return context;
	}
	public void setContext(BaseActivity context) {
		this.context = context;
	}
	public ProgressListener getListener() {
		return listener;
	}
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	@Override
	public void run(){
		try {
			index ++ ;
			// For example, with two apps, runs one and two download apps 0 and 1, and run three
			// finds index 2 equal to the size and sends 1151.
			if (index == apps.size()){ //本次应用初始化已经结束
				listener.sendAndroidMsg(1151);
			}else{
				Updater.downVersion(context,apps.get(index) , listener);
				
			}
		}catch (EmpException e) {
			listener.pushFailure(e.getMessage(), null);
			Log.e(e.getErrCode(), e.getMessage(),e.getCause());
		}catch (Exception e) {
			listener.pushFailure("应用更新失败", null);
			Log.e("", "应用更新失败", e);
		}
	}
}
