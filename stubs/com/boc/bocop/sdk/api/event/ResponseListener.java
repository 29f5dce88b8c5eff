// Stand-in for the Bank of China open platform SDK's sign-in listener
// (com.boc.bocop.sdk.api.event.ResponseListener).
package com.boc.bocop.sdk.api.event;

import com.boc.bocop.sdk.api.bean.ResponseBean;

public interface ResponseListener {

	void onComplete(ResponseBean response);

	void onException(Exception exception);

	void onError(Error error);

	void onCancel();
}
