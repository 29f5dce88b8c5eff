/*
 * Handles the server's reply listing apps to update, read from the inherited result. A reply with
 * success false is passed to the listener as a failure with its errCode and errMsg. An empty or
 * missing clientApps array ends with only a debug log. Otherwise the apps are copied into a list
 * and dispatched by trigger. INIT starts ListByInit on the listener's Android handler, and any
 * other trigger goes to ListByPortal.
 */
package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取服务器应用列表信息
 */
public class AppListProcessor extends ChannelResultProcessor {
	
	private BaseActivity context;
	private ProgressListener listener;
	private Constants.UPDATE_TIGGER trigger ;
	
	public AppListProcessor(Constants.UPDATE_TIGGER tigger,BaseActivity context,ProgressListener listener){
		super(listener);
		this.trigger = tigger;
		this.context = context;
		this.listener = listener;
	}	
	@Override
	public void callbackChannelResult() throws Exception {
		try{
			JSONObject jsonObject = JSONObject.parseObject(result.getDataString("UTF8"));
			boolean success = JsonUtil.getBoolean(jsonObject, "success");
			if (!success) {
				listener.pushFailure(JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"), null);
			} else {
				JSONArray array = jsonObject.getJSONArray("clientApps");
				if (array == null || array.size() ==0){
					Log.d("AppListProcessor", "无应用更新");
					// The listener gets no callback here, so an empty list produces neither
					// completion nor failure.
					return ;
				}
				List<JSONObject> apps = new ArrayList<JSONObject>();
				for (int i=0;i<array.size();i++){
					apps.add(array.getJSONObject(i));
				}
				if (Constants.UPDATE_TIGGER.INIT.equals(trigger)){
					ListByInit processor = new ListByInit();
					processor.setApps(apps);
					processor.setContext(context);
					processor.setListener(listener);
					// The same ListByInit instance is registered with the listener and posted, and
					// its index carries over between runs.
					listener.setRunner(processor);
					listener.getAndroiHandler().post(processor);
				}else{
					ListByPortal processor = new ListByPortal();
					processor.process(apps, context, listener);
				}
			}
		}catch (Exception e) {
			// Parse errors, a malformed payload and exceptions from the dispatch are all reported
			// with a null error code.
			Log.e("AppListProcessor", "处理应用列表结果错误", e);
			listener.pushFailure(null, "处理应用列表结果错误", null);
		}
	}
	public Constants.UPDATE_TIGGER getTrigger() {
		return trigger;
	}
	public void setTrigger(Constants.UPDATE_TIGGER trigger) {
		this.trigger = trigger;
	}
}
