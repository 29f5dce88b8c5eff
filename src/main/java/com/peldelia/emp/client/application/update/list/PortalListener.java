/*
 * Progress listener that only logs. Progress info and completion go out at debug level, and
 * failures at error level as the error code and info joined by a colon, all under one tag. Scaling
 * is turned off in the constructor.
 */
package com.peldelia.emp.client.application.update.list;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;

public class PortalListener extends ProgressListener {
	public PortalListener(BaseActivity context){
		super();
		this.setScale(false);
		this.setContext(context);
	}
	@Override
	public void onProcess(Object param) {
		Log.d("InitListener", getInfo());
	}

	@Override
	public void onComplete(Object param) {
		Log.d("InitListener", "更新完成");
	}

	@Override
	public void onFailure(Object param) {
		Log.e("InitListener", getErrCode() + ":" + getInfo());
	}
}
