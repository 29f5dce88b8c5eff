package com.peldelia.emp.client.core.component.net.imple;

/**
 * 网络请求结果回调
 */
public interface NetCallBack {

	/**
	 * 请求结束时在主线程调用
	 * 
	 * @param result 请求结果，没有得到响应时为null
	 */
	void callBack(NetResult result);
}
