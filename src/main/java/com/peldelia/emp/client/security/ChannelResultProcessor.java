/*
 * Base class for code that consumes an asynchronous channel reply. The sender first stores a
 * ChannelResult through the package-private setResult, then calls callbackChannelResult, where
 * subclasses read the protected result field. ChannelResult pairs a success flag with the reply
 * bytes.
 */
package com.peldelia.emp.client.security;

import com.peldelia.emp.client.core.component.progress.ProgressListener;

import java.io.UnsupportedEncodingException;

/**
 * 通道请求结果处理器：请求结束后(主线程)先填入result，再调用callbackChannelResult
 */
public abstract class ChannelResultProcessor {

	protected ProgressListener listener;

	/**
	 * 请求结果
	 */
	protected ChannelResult result;

	public ChannelResultProcessor(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Package-private, so only channel classes in this package, such as Channel and
	 * AgreementKeyCallBack, can set the result.
	 */
	void setResult(ChannelResult result) {
		this.result = result;
	}

	/**
	 * 处理请求结果
	 */
	public abstract void callbackChannelResult() throws Exception;

	/**
	 * 通道请求结果
	 */
	public static class ChannelResult {

		// 是否得到了正常应答
		private boolean completed;
		// 应答内容(已按安全通道解密)
		private byte[] data;

		ChannelResult(boolean completed, byte[] data) {
			this.completed = completed;
			this.data = data;
		}

		public boolean isCompleted() {
			return completed;
		}

		/**
		 * 按字符集取应答内容，没有内容时返回null
		 */
		public String getDataString(String charset) {
			if (data == null) {
				return null;
			}
			try {
				return new String(data, charset);
			} catch (UnsupportedEncodingException e) {
				// An unknown charset falls back to the platform default charset instead of
				// failing.
				return new String(data);
			}
		}
	}
}
