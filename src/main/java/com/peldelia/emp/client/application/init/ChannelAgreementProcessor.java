/*
 * Turns the secure-channel negotiation result into a message for the progress listener: 1110 on
 * completion, 9999 in every other case.
 */
package com.peldelia.emp.client.application.init;

import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.security.ChannelResultProcessor;

/**
 * 安全通道协商结果：成功通知InitHandler拉取更新列表(1110)，失败为9999
 */
public class ChannelAgreementProcessor extends ChannelResultProcessor {

	public ChannelAgreementProcessor(ProgressListener listener) {
		super(listener);
	}

	/**
	 * result and listener come from ChannelResultProcessor; any exception thrown here goes to
	 * whoever invokes the callback.
	 */
	@Override
	public void callbackChannelResult() throws Exception {
		if (result.isCompleted()) {
			Log.d("ChannelAgreement", "创建安全通道完成......");
			listener.sendAndroidMsg(1110);
		} else {
			listener.sendAndroidMsg(9999);
		}
	}
}
