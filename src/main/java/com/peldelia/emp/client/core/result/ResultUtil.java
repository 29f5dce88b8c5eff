/*
 * Static factories for Result: a success has status true and either no data or a string or
 * JSON-array payload set through the same setData, while a failure has status false and carries an
 * error message.
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONArray;

/**
 * 构造原生接口返回结果(Result)，调用方用 toString() 得到返回给JS的JSON串
 */
public class ResultUtil {

	/**
	 * 成功，无数据
	 */
	public static Result getSuccessResult() {
		Result result = new Result();
		result.setStatus(true);
		return result;
	}

	/**
	 * 成功，数据为字符串
	 */
	public static Result getSuccessResult(String data) {
		Result result = getSuccessResult();
		result.setData(data);
		return result;
	}

	/**
	 * 成功，数据为数组
	 */
	public static Result getSuccessResult(JSONArray data) {
		Result result = getSuccessResult();
		result.setData(data);
		return result;
	}

	/**
	 * 失败
	 */
	public static Result getFailureResult(String errorMsg) {
		Result result = new Result();
		result.setStatus(false);
		result.setErrorMsg(errorMsg);
		return result;
	}
}
