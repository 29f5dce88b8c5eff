/*
 * Sends device blacklist, bind and unbind requests to the server's /mobile/device endpoint and
 * reports each outcome to the page script under a caller-supplied backId. Each public method reads
 * backId, builds a param object holding the device IMEI (plus userid for bind and unbind), and
 * wraps it through generateParams. pulish then posts the result as the form field "data". The
 * NetCallBack routes the reply into dealResult, which reduces it to a boolean for
 * EventManager.callBack.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Mobile;

import java.util.ArrayList;
import org.apache.http.HttpStatus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设备黑名单及绑定相关操作
 */
public class ServerBridge extends BaseBridge {

    /**
     * Kept as BaseActivity so the same object can be passed to Mobile.getImei and to
     * EventManager.callBack.
     */
    private BaseActivity context;

    public ServerBridge(BaseActivity context) {
        super(context);
        this.context = context;
    }

    /**
     * 判断是否在黑名单中
     * @param jsonObject
     */
    public void checkInBlacklist(JSONObject jsonObject){
        // backId is final so the anonymous callback can capture it; it names the script callback
        // that receives the result.
        final String backId = jsonObject.getString("backId");

        NetCallBack callBack = new NetCallBack() {
            @Override
            public void callBack(NetResult result) {
                dealResult(result, backId, "设备在黑名单中", "设备不在黑名单");
            }
        };

        JSONObject json = new JSONObject();
        json.put("imei", Mobile.getImei(context));
        // If building or sending the request throws, the script receives the string "error"
        // instead of a boolean, so callers must handle both shapes.
        try {
            pulish(generateParams("isInBlacklist", json), context, callBack);
        } catch (Throwable e) {
            Log.e("deviceinfo", "判断黑名单出现异常，" +e.getMessage());
            EventManager.callBack(context, backId, "error");
            e.printStackTrace();
        }
    }

    /**
     * 绑定设备
     * @param jsonObject
     */
    public void bindDevice(JSONObject jsonObject){
        final String backId = jsonObject.getString("backId");

        NetCallBack callBack = new NetCallBack() {
            @Override
            public void callBack(NetResult result) {
                dealResult(result, backId, "绑定成功", "绑定失败");
            }
        };

        JSONObject json = new JSONObject();
        json.put("imei", Mobile.getImei(context));
        json.put("userid", jsonObject.getString("userId"));
        // A send failure here reports the string "false", unlike checkInBlacklist, which reports
        // "error".
        try {
            pulish(generateParams("bindDevice", json), context, callBack);
        } catch (Throwable e) {
            Log.e("deviceinfo", "绑定出现异常，" +e.getMessage());
            EventManager.callBack(context, backId, "false");
            e.printStackTrace();
        }
    }

    /**
     * 解绑设备
     * @param jsonObject
     */
    public void unbindDevice(JSONObject jsonObject){
        final String backId = jsonObject.getString("backId");

        NetCallBack callBack = new NetCallBack() {
            @Override
            public void callBack(NetResult result) {
                dealResult(result, backId, "解绑成功", "解绑失败");
            }
        };

        JSONObject json = new JSONObject();
        json.put("imei", Mobile.getImei(context));
        json.put("userid", jsonObject.getString("userId"));
        try {
            pulish(generateParams("unbindDevice", json), context, callBack);
        } catch (Throwable e) {
            Log.e("deviceinfo", "解绑出现异常，" +e.getMessage());
            EventManager.callBack(context, backId, "false");
            e.printStackTrace();
        }
    }

    /**
     * Creates an HttpTask for the remote /mobile/device URL, attaches one form parameter "data"
     * carrying the JSON string, and starts the request with the given callback.
     */
    private void pulish(String content, Context context, NetCallBack callBack) throws Throwable {
        HttpTask task = new HttpTask(context, ResourceManager.getRemoteSrc("/mobile/device"));
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("data", content));
        task.setParams(parameters);
        task.request(callBack);
    }

    /**
     * Wraps the payload in an outer object with the keys "operation" and "param". For example,
     * "bindDevice" with {"imei":..., "userid":"u1"} becomes an object whose operation is
     * "bindDevice" and whose param is that inner object.
     */
    private String generateParams(String operation, JSONObject jsonObject){
        JSONObject json = new JSONObject();
        json.put("operation", operation);
        json.put("param", jsonObject);
        return json.toString();
    }

    /**
     * A null result means no server reply and reports false. Otherwise the result is true only
     * when the HTTP code is 200, the body has success true, and data is exactly the string "1".
     * For example, {"success":true,"data":"0"} reports false. successInfo and errInfo only go to
     * the log.
     */
    private void dealResult(NetResult result, String backId, String successInfo, String errInfo){
        if(result == null){
            Log.e("deviceinfo", "与Server通信失败");
            EventManager.callBack(context, backId, false, "");
        } else {
            boolean resultParam;
            if(result.getCode() == HttpStatus.SC_OK){
                String ret = result.getStringData();
                boolean success = false;
                String data = "";
                // If the body is not valid JSON, success stays false, so the outcome falls through
                // to false.
                try {
                    JSONObject json = JSONObject.parseObject(ret);
                    success = JsonUtil.getBoolean(json, "success");
                    data = JsonUtil.getString(json, "data");
                } catch (Exception e) {
                    Log.e("deviceinfo", errInfo);
                }
                if(success){
                    if("1".equals(data)){
                        Log4j.debug("deviceinfo", successInfo);
                        resultParam = true;
                    } else{
                        Log4j.debug("deviceinfo", errInfo);
                        resultParam = false;
                    }
                } else {
                    Log4j.debug("deviceinfo", errInfo);
                    resultParam = false;
                }
            } else{
                Log4j.debug("deviceinfo", errInfo);
                resultParam = false;
            }
            EventManager.callBack(context, backId, resultParam, "");
        }
    }
}
