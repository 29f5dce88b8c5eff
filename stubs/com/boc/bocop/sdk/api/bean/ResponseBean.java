// Stand-in for the Bank of China open platform SDK's answer base (com.boc.bocop.sdk.api.bean.ResponseBean).
package com.boc.bocop.sdk.api.bean;

public class ResponseBean {
}
