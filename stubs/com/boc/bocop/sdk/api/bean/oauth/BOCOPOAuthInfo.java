// Stand-in for the Bank of China open platform SDK's sign-in answer
// (com.boc.bocop.sdk.api.bean.oauth.BOCOPOAuthInfo); the stand-in API never signs anyone in.
package com.boc.bocop.sdk.api.bean.oauth;

import com.boc.bocop.sdk.api.bean.ResponseBean;

public class BOCOPOAuthInfo extends ResponseBean {
}
