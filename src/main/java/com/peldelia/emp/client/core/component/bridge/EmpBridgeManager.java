/*
 * Maps a bridge name to a BaseBridge for the given activity. Five names (pageBridge,
 * baseCapacityBridge, donwFileBridge, globalDataBridge, empFileBridge) are built once and kept in
 * the static map, and later lookups rebind the cached object to the caller's activity. The other
 * built-in names get a new object on every call, and unknown names go to createBridge, whose
 * reflective result is not cached and may be null.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.BroadcastBridge;
import com.peldelia.emp.client.core.nativeAbility.ContactsBridge;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;

import java.util.HashMap;

public class EmpBridgeManager {
	/**
	 * Static and public, so it is shared across activities; a cached bridge keeps the last
	 * activity set on it until the next lookup rebinds it.
	 */
	public static HashMap<String, BaseBridge> bridges = new HashMap<String, BaseBridge>();

	public static BaseBridge getBridge(BaseActivity context, String bridgeName) {
		BaseBridge bridge = bridges.get(bridgeName);
		// Checked before the null test, so these two are rebuilt each time even when the map holds
		// an entry under their name.
		if ("broadcastBridge".equals(bridgeName)) {
			bridge = new BroadcastBridge(context);
		} else if ("serverBridge".equals(bridgeName)) {
			bridge = new ServerBridge(context);
		} else if (bridge == null) {
			if ("pageBridge".equals(bridgeName)) {
				bridge = new PageBridge(context);
				bridges.put(bridgeName, bridge);
			} else if ("baseCapacityBridge".equals(bridgeName)) {
				bridge = new BaseCapacityBridge(context);
				bridge.setContext(context);
				bridges.put(bridgeName, bridge);
			} else if ("donwFileBridge".equals(bridgeName)) {
				bridge = new DonwFileBridge(context);
				bridges.put(bridgeName, bridge);
			} else if ("globalDataBridge".equals(bridgeName)) {
				bridge = new GlobalDataBridge(context);
				bridges.put(bridgeName, bridge);
			} else if ("empFileBridge".equals(bridgeName)) {
				bridge = new EmpFileBridge(context);
				bridges.put(bridgeName, bridge);
			} else if ("contactsBridge".equals(bridgeName)) {
				bridge = new ContactsBridge(context);
			} else if ("shareBridge".equals(bridgeName)) {
				bridge = new ShareBridge(context);
			} else if ("wxPayshareBridge".equals(bridgeName)) {
				bridge = new WXPayBridge(context);
			}else if ("wxOAuthBridge".equals(bridgeName)) {
				bridge = new WXOAuthBridge(context);
			} else if ("aliPayBridge".equals(bridgeName)) {
				bridge = new ALIPayBridge(context);
			} else {
				bridge = createBridge(bridgeName, context);
			}
		} else {
			bridge.setContext(context);
		}
		return bridge;
	}

	public static BaseBridge createBridge(String bridgeName,
			BaseActivity context) {
		try {
			Class<?> clazz = ExtenedManager.extendWidgetModel.get(bridgeName);
			if (clazz == null) {
				clazz = Class.forName(bridgeName);
			}
			// Needs an accessible no-argument constructor, hence setContext afterwards; a class
			// that is not a BaseBridge fails the cast, and that exception is not caught here.
			BaseBridge bridge = (BaseBridge) clazz.newInstance();
			bridge.setContext(context);
			return bridge;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Log.e("create bridge", "create model error:" + bridgeName);
		return null;
	}
}
