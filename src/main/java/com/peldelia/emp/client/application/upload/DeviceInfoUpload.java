/*
 * Gathers device identifiers and client details into a shared JSON object and wraps it in an
 * "uploadDeviceInfo" operation envelope. It posts that envelope as a form field named "data" to
 * the remote device endpoint. uploadInfo must call init first so the object is filled, then hands
 * off to pulish, which sends the request asynchronously through HttpTask. The callback stores an
 * "isUpload" flag in shared preferences only when the server answers 200 and its JSON body reports
 * success. Anything thrown while starting the request is logged and swallowed.
 */
package com.peldelia.emp.client.application.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Mobile;

import java.util.ArrayList;
import org.apache.http.HttpStatus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceInfoUpload {

	/**
	 * Shared by all calls; each init puts the same keys again, so the values from the latest call
	 * win.
	 */
	private static JSONObject json = new JSONObject();

	private static void init(Context context) {
		json.put("imsi", Mobile.getImsi(context));
		json.put("imei", MsgUtil.getTokenId(context));
		json.put("clientVersion", ConfigManager.getClientConfig()
				.getClientversion());
		json.put("os", "android");
		json.put("model", android.os.Build.MODEL);
		json.put("brand", android.os.Build.BRAND);
		// A null phone number becomes an empty string, so the "phone" key is still present in the
		// payload.
		String phone = Mobile.getPhoneNumber(context) == null ? "" : Mobile
				.getPhoneNumber(context);
		json.put("phone", phone);
		json.put("mac", Mobile.getMacAddress(context));
		json.put("esn", Mobile.getEsn(context));
	}

	public static void uploadInfo(Context context) {
		init(context);
		JSONObject body = new JSONObject();
		body.put("operation", "uploadDeviceInfo");
		body.put("param", json);

		// The endpoint is resolved from a relative path by ResourceManager, so the host comes from
		// its configuration.
		String url =  ResourceManager.getRemoteSrc("/mobile/device");
		
		try {
			pulish(body.toString(), url, context);
		} catch (Throwable e) {
			Log4j.debug("deviceinfo", "设备信息上传出错！");
			e.printStackTrace();
		}
	}

	/**
	 * The response is handled in the callback later, so this method returns before the upload
	 * outcome is known.
	 */
	public static void pulish(String param, String url, final Context context)
			throws Throwable {

		HttpTask task = new HttpTask(context, url);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("data", param));
		task.setParams(list);
		
		task.request(new NetCallBack() {
			@Override
			public void callBack(NetResult result) {
				if (result == null) {
					Log.e("deviceinfo", "设备信息上传,通信失败！");
					return;
				}
				if (result.getCode() == HttpStatus.SC_OK) {
					
					String ret= result.getStringData();
					// success stays false when parsing the reply throws, which sends that case
					// into the failure branch below.
					boolean success = false;
					try {
						JSONObject json = JSONObject.parseObject(ret);
						success = JsonUtil.getBoolean(json,"success");
					} catch (Exception e) {
						Log.e("deviceinfo", "设备信息上传失败");
					}
					if (success) {
						Log4j.debug("deviceinfo", "设备信息上传成功!");
						SharedPreferences userInfo = context
								.getSharedPreferences("uploadDeviceInfo",
										Context.MODE_PRIVATE);
						// This is the only place the "isUpload" flag in the "uploadDeviceInfo"
						// preferences is written; commit writes it synchronously.
						userInfo.edit().putBoolean("isUpload", true).commit();
					} else {
						Log.e("deviceinfo", "设备信息上传失败");
					}
				} else {
					Log.e("deviceinfo", "设备信息上传请求出错!");
				}

			}
		});

	}
}
