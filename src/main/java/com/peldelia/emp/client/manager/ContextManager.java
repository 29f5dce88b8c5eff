/*
 * Hands out one shared Context for the client and one Context per app id, creating each app's
 * Context the first time it is asked for.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.manager.context.Context;

import java.util.HashMap;

public class ContextManager {

	private static Context clientContext = null;
	private static HashMap<String, Context> appContexts = new HashMap<String, Context>();

	/**
	 * This is an instance method, and getClientContext returns null until it has been called.
	 */
	public void init() {
		clientContext = new Context();
	}

	public static Context getClientContext() {
		return clientContext;
	}

	public static Context getAppContext(String appId) {
		Context ctx = appContexts.get(appId);
		if (ctx == null) {
			ctx = new Context();
			appContexts.put(appId, ctx);
		}
		return ctx;
	}

}
