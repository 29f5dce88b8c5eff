/*
 * Delivers results from NativeInit's worker threads on the handler's thread as script callbacks
 * named after the model id plus the "function" entry.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.EventManager;

import java.util.HashMap;

public class NativeInitHelper extends Handler {
	private NativeInit initer;

	public NativeInitHelper(NativeInit initer) {
		this.initer = initer;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		@SuppressWarnings("unchecked")
		HashMap<String, String> info = (HashMap<String, String>) msg.obj;
		String params = info.get("params");
		// Text "true" or "false" is passed on as a boolean with the parsed "data" array or ""; any
		// other params, such as "[]" from sendEndMsg or "" from a failed check, go through
		// unchanged as text.
		if ("true".equals(params) || "false".equals(params)) {
			String data = info.get("data");
			if (data != null && !"".equals(data)) {
				JSONArray arr = JSONArray.parseArray(data);
				EventManager
						.callBack(initer.getContext(),
								initer.getModelId() + info.get("function"),
								Boolean.parseBoolean(params), arr);
			} else {
				EventManager.callBack(initer.getContext(),
						initer.getModelId() + info.get("function"),
						Boolean.parseBoolean(params), "");
			}
		} else {
			EventManager
					.callBack(initer.getContext(), initer.getModelId()
							+ info.get("function"), info.get("params"), "");
		}
	}
}
