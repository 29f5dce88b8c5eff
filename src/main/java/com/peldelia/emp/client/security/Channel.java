/*
 * Sends an asynchronous POST to the client config's app URL plus the given path. The caller's
 * parameters are copied first, with each value encoded in the safe variant, and then sent through
 * an HttpTask. When the reply arrives, the callback decodes the body in the safe variant and wraps
 * the status and bytes in a ChannelResult. It stores that result on the processor before calling
 * callbackChannelResult, which is the order the processor depends on.
 */
package com.peldelia.emp.client.security;

import android.content.Context;

import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import org.apache.http.HttpStatus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 向应用服务器(ClientConfig.getAppUrl() + path)异步POST，结果交给ChannelResultProcessor
 */
public class Channel {

	/**
	 * 经安全通道POST：参数值按SecurityMananger.encode加密，应答按SecurityMananger.decode解密
	 * (服务端未启用安全通道时两者都原样通过)
	 */
	public static void appPost(String path, PostParams params, Context context,
			ChannelResultProcessor processor) {
		post(path, params, context, processor, true);
	}

	/**
	 * 不经安全通道的明文POST
	 */
	public static void appPostunSafely(String path, PostParams params, Context context,
			ChannelResultProcessor processor) {
		post(path, params, context, processor, false);
	}

	private static void post(String path, PostParams params, Context context,
			final ChannelResultProcessor processor, final boolean safely) {
		String url = ConfigManager.getClientConfig().getAppUrl() + path;
		Log.d("Channel", "[post]" + url);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		for (NameValuePair p : params.getParams()) {
			if (safely) {
				list.add(new BasicNameValuePair(p.getName(), SecurityMananger.encode(p.getValue())));
			} else {
				// Plain mode reuses the caller's pair objects unchanged; safe mode builds new
				// pairs, and only their values are encoded, never the names.
				list.add(p);
			}
		}
		HttpTask task = new HttpTask(context, url);
		task.setParams(list);
		task.request(new NetCallBack() {
			@Override
			public void callBack(NetResult result) {
				// Completed only for a non-null result with HTTP 200; the body is still passed on
				// for other status codes so the processor can inspect it.
				boolean completed = result != null && result.getCode() == HttpStatus.SC_OK;
				byte[] data = result == null ? null : result.getBytes();
				if (safely && data != null) {
					try {
						// If the UTF8 charset is unsupported, the exception is logged and data
						// keeps the undecoded reply bytes, because the assignment never happens.
						data = SecurityMananger.decode(data).getBytes("UTF8");
					} catch (UnsupportedEncodingException e) {
						Log.e("Channel", "应答解码错误", e);
					}
				}
				processor.setResult(new ChannelResultProcessor.ChannelResult(completed, data));
				try {
					processor.callbackChannelResult();
				} catch (Exception e) {
					// Processor exceptions are only logged here, whereas AgreementKeyCallBack also
					// notifies its progress listener.
					Log.e("Channel", "处理通道应答错误", e);
				}
			}
		});
	}
}
