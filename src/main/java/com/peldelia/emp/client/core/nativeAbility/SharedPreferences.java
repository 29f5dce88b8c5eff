/*
 * Wraps one Android SharedPreferences instance for script callers and answers each call
 * synchronously with a ResultUtil result string. open must run first, because put and get use the
 * sp field it sets. Calling them before open, or passing bad JSON, raises a RuntimeException that
 * is caught and returned as a failure result.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;

/**
 * SharedPreferences 能力，同步返回结果。
 */
public class SharedPreferences extends AbilityNativeModel {

    private static final long serialVersionUID = 1L;

    /**
     * Null until open succeeds. A later open with another name replaces it for all following
     * calls.
     */
    android.content.SharedPreferences sp = null;

    /**
     * 按 name 和 mode 打开 SharedPreferences
     * 
     * @param params
     *            参数字符串, 包含 name 和 mode
     * @return 成功或失败结果
     */
    public String open(String params) {
        try {
            JSONObject paramsJO = JSONObject.parseObject(params);
            String name = paramsJO.getString("name");
            // getInteger returns an Integer, so a missing mode unboxes to a NullPointerException,
            // which becomes a failure result.
            int mode = paramsJO.getInteger("mode");
            open_Impl(name, mode);
            return ResultUtil.getSuccessResult().toString();
        } catch (RuntimeException e) {
            return ResultUtil.getFailureResult(e.toString()).toString();
        }
    }

    private void open_Impl(String name, int mode) {
        sp = this.getContext().getSharedPreferences(name, mode);
    }

    public String put(String params) {
        try {
            JSONObject paramsJO = JSONObject.parseObject(params);
            String key = paramsJO.getString("key");
            String value = paramsJO.getString("value");
            put_Impl(key, value);
            return ResultUtil.getSuccessResult().toString();
        } catch (RuntimeException e) {
            return ResultUtil.getFailureResult(e.toString()).toString();
        }
    }

    private void put_Impl(String key, String value) {
        Log.d("put", "key:" + key);
        // commit writes synchronously, before put returns its success result.
        sp.edit().putString(key, value).commit();
        Log.d("put-get", "key:" + key);
    }

    public String get(String params) {
        try {
            String key = JSONObject.parseObject(params).getString("key");
            return get_Impl(key);
        } catch (RuntimeException e) {
            return ResultUtil.getFailureResult(e.toString()).toString();
        }
    }

    private String get_Impl(String key) {
        Log.d("get", "key:" + key);
        // A missing key reads as the empty string, so it cannot be told apart from a stored empty
        // value.
        return ResultUtil.getSuccessResult(sp.getString(key, "")).toString();
    }
}
