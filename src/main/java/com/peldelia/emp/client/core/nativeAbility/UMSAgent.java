/*
 * Forwards analytics events and user binding from JSON parameters to UmsAgent, using the activity
 * stored by setContext.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.wbtech.ums.UmsAgent;

public class UMSAgent extends AbilityNativeModel {

	private static final long serialVersionUID = 1L;

	@Override
	public void setContext(BaseActivity context) {
		this.context = context;
	}

	public void postEvent(String parasms) {
		JSONObject argsJO = JSONObject.parseObject(parasms);
		String eventID = argsJO.getString("eventID");
		UmsAgent.onEvent(context, eventID);
	}

	public void bindUser(String parasms) {
		JSONObject argsJO = JSONObject.parseObject(parasms);
		String userID = argsJO.getString("userID");
		UmsAgent.bindUserid(context, userID);
	}
}
