// Stand-in for the Bank of China open platform SDK's registration answer
// (com.boc.bocop.sdk.api.bean.oauth.RegisterResponse); the stand-in API never registers anyone.
package com.boc.bocop.sdk.api.bean.oauth;

import com.boc.bocop.sdk.api.bean.ResponseBean;

public class RegisterResponse extends ResponseBean {
}
