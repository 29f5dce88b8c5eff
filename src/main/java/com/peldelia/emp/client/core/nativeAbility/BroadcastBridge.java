/*
 * Bridge with no methods of its own; its constructor only passes the activity to BaseBridge.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;

/**
 * 广播能力（bridge名 broadcastBridge，每次调用新建）
 * <p>
 * 工程中没有页面调用它的方法，这里只有 EmpBridgeManager 使用的构造函数
 */
public class BroadcastBridge extends BaseBridge {

	public BroadcastBridge(BaseActivity context) {
		super(context);
	}
}
