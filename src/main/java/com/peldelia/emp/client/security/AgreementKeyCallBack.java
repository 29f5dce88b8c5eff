/*
 * Handles the reply to the key-agreement request. A 200 reply has its text passed, together with
 * the RSA instance, to SecurityMananger.agreeKey. The outcome is wrapped in a ChannelResult and
 * handed to the processor. The processor is called on every path, including failures, so it has to
 * check isCompleted.
 */
package com.peldelia.emp.client.security;

import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.crypto.RSA;
import org.apache.http.HttpStatus;

/**
 * 安全通道协商(/mobile/shake)的异步应答：用本次RSA私钥解出通讯密钥并保存(SecurityMananger.agreeKey)，
 * 再把结果交给处理器；协商成功时result.isCompleted()为true。
 */
public class AgreementKeyCallBack implements NetCallBack {

	private RSA rsa;
	private ChannelResultProcessor processor;
	private ProgressListener listener;

	public AgreementKeyCallBack(RSA rsa, ChannelResultProcessor processor, ProgressListener listener) {
		this.rsa = rsa;
		this.processor = processor;
		this.listener = listener;
	}

	@Override
	public void callBack(NetResult result) {
		boolean done = false;
		byte[] data = null;
		if (result == null || result.getCode() != HttpStatus.SC_OK) {
			Log.e("ChannelAgreement", "安全通道协商无应答:" + (result == null ? "" : result.getCode()));
		} else {
			// The raw bytes are kept even if agreeKey throws afterwards, so the processor still
			// receives the body with completed set to false.
			data = result.getBytes();
			try {
				SecurityMananger.agreeKey(result.getStringData(), rsa);
				done = true;
			} catch (Exception e) {
				Log.e("ChannelAgreement", "安全通道协商处理错误", e);
			}
		}
		processor.setResult(new ChannelResultProcessor.ChannelResult(done, data));
		try {
			processor.callbackChannelResult();
		} catch (Exception e) {
			Log.e("ChannelAgreement", "安全通道协商处理错误", e);
			// Unlike a failed agreement, a failure inside the processor is also reported to the
			// progress listener with message code 9999.
			listener.sendAndroidMsg(9999);
		}
	}
}
