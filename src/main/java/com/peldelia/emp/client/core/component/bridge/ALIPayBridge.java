package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 支付宝支付（bridge名 aliPayBridge）
 * <p>
 * 工程中没有支付宝SDK，也没有页面调用它的方法，这里只有 EmpBridgeManager 使用的构造函数
 */
public class ALIPayBridge extends BaseBridge {

	/**
	 * Only passes the activity to BaseBridge. The class declares no methods of its own.
	 */
	public ALIPayBridge(BaseActivity context) {
		super(context);
	}
}
