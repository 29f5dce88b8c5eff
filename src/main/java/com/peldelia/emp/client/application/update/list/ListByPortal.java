/*
 * Receives the app list for every trigger other than INIT; process takes the apps, activity and
 * listener and returns without acting on them.
 */
package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;

import java.util.List;

public class ListByPortal {
	/**
	 * 批量更新应用（当前为空实现）
	 */
	public void process(List<JSONObject> apps,final BaseActivity context,final ProgressListener listener) {
	}
}
