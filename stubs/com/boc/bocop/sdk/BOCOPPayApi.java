// Stand-in for the Bank of China open platform SDK (com.boc.bocop.sdk.BOCOPPayApi), which no registry
// serves. There is no bank sign-in here: authorize() answers as for a user who is not signed in, with a
// BOCOPException to the listener's onException on the main looper; delOAuthorize has nothing to remove.
package com.boc.bocop.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.boc.bocop.sdk.api.event.ResponseListener;
import com.boc.bocop.sdk.api.exception.BOCOPException;

public class BOCOPPayApi {

	private BOCOPPayApi() {
	}

	public static BOCOPPayApi getInstance(Context context, String appKey, String appSecret) {
		return new BOCOPPayApi();
	}

	/**
	 * Sets the bank server address; there is no server to reach here.
	 * @param register    whether sign-in may offer registration
	 * @param registerUrl registration page
	 */
	public void initURLIPPort(Context context, String ip, int port, boolean register, String registerUrl) {
	}

	public void authorize(Context context, final ResponseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onException(new BOCOPException("401", "用户未登录"));
			}
		});
	}

	public void delOAuthorize(Context context) {
	}
}
