/*
 * Base type for bridges: holds the activity a bridge works against and wraps result data as a
 * string in ResultUtil's success form.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;

public class BaseBridge {

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	protected BaseActivity context;

	/**
	 * Used by reflective creation, which sets the context afterwards.
	 */
	public BaseBridge() {
	}

	public BaseBridge(BaseActivity context) {
		this.context = context;
	}

	public String getSuccessResult(String data) {
		return ResultUtil.getSuccessResult(data).toString();
	}

}
