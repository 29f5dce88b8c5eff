package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 原生接口返回接口
 */
public class Result {
	
	/**
	 * JSON object sent back to the script side; toString returns its text.
	 */
	JSONObject result=null;
	public Result(){
		result=JSONObject.parseObject("{}");
	}
	
	/**
	 * 设置返回结果状态
	 * @param status true,false
	 */
	public void setStatus(boolean status){
		// The status is stored as the string "true" or "false", not as a JSON boolean.
		result.put("status", ""+status);
	}
	/**
	 * 设置返回错误信息
	 * @param errorMsg 错误信息
	 */
	public void setErrorMsg(String errorMsg){
		result.put("errorMsg", errorMsg);
	}
	
	/**
	 * 设置返回数据   在js中为对象
	 * @param data  数据内容 字符串
	 */
	public void setData(String data){
		// All setData overloads write the same "data" key, so the last call wins.
		result.put("data", data);
	}
	
	/**
	 * 设置返回数据   在js中为对象
	 * @param data  数据内容 Json
	 */
	
	public void setData(JSONObject data){
		result.put("data", data);
	}
	
	/**
	 * 设置返回数据   在js中为数组
	 * @param data  数据内容 Json数组
	 */
	
	public void setData(JSONArray data){
		result.put("data", data);
	}
	
	/**
	 * 返回最终结果 字符串 
	 */
	public String toString(){
		return result.toJSONString();
	}
}
