/*
 * Pulls new push messages from the app server into the local database, and starts the push service
 * when a message server is configured. serviceGetNewMessage builds a getNewMessageList request
 * from the stored token and sequence id. publishSelf posts that request to /mobile/pushRegister,
 * saves the returned maxSeqId so the next request continues from there, and passes the record
 * array to insertMsg, which writes each message not already stored. The token and sequence id live
 * in the shared ClientConfig and are saved through ConfigManager after each change.
 * startMsgService copies host, port and token into the "msgInfo" preferences before starting
 * PushService.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgInfo;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.Channel;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgUtil {
	/**
	 * Sends the JSON as a single-line "data" parameter to /mobile/pushRegister through Channel.
	 * The outcome goes to resultProcessor, and this method returns nothing.
	 */
	public static void pulish(JSONObject jsonObject,
			final ChannelResultProcessor resultProcessor, final Context context)
			throws Throwable {
		PostParams params = PostParams.create();
		params.addParams("data", JsonUtil.toOneLineString(jsonObject));
		Channel.appPostunSafely("/mobile/pushRegister", params, context,
				resultProcessor);

	}

	/**
	 * Returns the server's total of new messages. It returns 0 when the response is empty, is not
	 * valid JSON, or reports a total that is not positive.
	 */
	private static int publishSelf(Context context, JSONObject jsonObject) {
		List<NameValuePair> postList = new ArrayList<NameValuePair>();
		NameValuePair nvp = null;

		nvp = new BasicNameValuePair("data",
				JsonUtil.toOneLineString(jsonObject));
		postList.add(nvp);
		ClientConfig config = ConfigManager.getClientConfig();
		String url = config.getAppUrl() + "/mobile/pushRegister";
		HttpClient request = HttpClientFactory.getHttpClient();
		request.setRequestURL(url);
		// The body is the pair's string form, name and value joined by "=", as one form field.
		String dataValue = nvp.toString();
		request.send(dataValue);
		String result = new String(request.getOutputStream().toString());
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object = JSONObject.parseObject(result);
				// getIntValue gives 0 when "total" is absent, so a missing count takes the
				// no-messages branch.
				int total = object.getIntValue("total");
				Log.d("pushservice_msginfo", "Service请求得到 总条数:" + total);
				if (total > 0) {
					String maxSeqId = object.getString("maxSeqId");
					Log.d("pushservice_msginfo", "Service请求得到MaxSeqId:"
							+ maxSeqId);
					// Saved before the records are inserted, so the next request starts after this
					// id. A null or empty id leaves the previous one in place.
					setSeqId(maxSeqId);
					String record = object.getString("record");
					insertMsg(record, context);
				} else {
					Log.d("pushservice_msginfo", "Service获取消息列表结束！！！");
					return 0;
				}
				return total;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Log.d("pushservice_msginfo", "service请求获取列表失败！");
		}
		return 0;
	}

	/**
	 * Uses the saved notify token. When that is null or empty, it falls back to the device's
	 * ANDROID_ID and persists it, so later calls and the receiver reuse the same value.
	 */
	public static String getTokenId(Context context) {
		ClientConfig config = ConfigManager.getClientConfig();

		String token = config.getNotifyToken();
		if (token == null || "".equals(token)) {
			token = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			config.setNotifyToken(token);
			ConfigManager.saveClientConfig(config);
		}

		return token;

	}

	/**
	 * 写MaxSeqId到配置文件中，供下次查询时使用
	 */
	public static void setSeqId(String maxSeqId) {
		// Ignoring null or empty ids keeps the previous position when a response carries no
		// maxSeqId.
		if (maxSeqId == null || "".equals(maxSeqId))
			return;
		Log.d("pushservice_msginfo", "写入客户端消息maxSeqNo：" + maxSeqId);
		ClientConfig config = ConfigManager.getClientConfig();
		config.setSeqId(maxSeqId);
		ConfigManager.saveClientConfig(config);
	}

	public static String getSeqId() {
		ClientConfig config = ConfigManager.getClientConfig();

		String seqId = config.getSeqId();
		// Null becomes "", so the request always carries a seqId field; a first request sends an
		// empty one.
		if (seqId == null) {
			seqId = "";
		}
		Log.d("pushservice_msginfo", "获取客户端消息maxSeqNo：" + seqId);
		return seqId;

	}

	/**
	 * record must be a JSON array of objects with alert, body, seqId, msgTime and type fields.
	 * Each object becomes a MsgInfo tagged with this device's token. checkExist skips messages
	 * already stored, so a resent batch adds no duplicates. The database is opened here and closed
	 * only after the loop ends.
	 */
	public static void insertMsg(String record, Context context)
			throws JSONException {
		DBAdapter dba = new DBAdapter(context);
		dba.open();
		JSONArray array = JSONArray.parseArray(record);
		for (int i = 0; i < array.size(); i++) {
			MsgInfo info = new MsgInfo();
			JSONObject object = array.getJSONObject(i);
			info.setAlertMsg(object.getString("alert"));
			info.setMsg(object.getString("body"));
			info.setMsgId(object.getString("seqId"));
			info.setRcvTime(object.getString("msgTime"));
			info.setType(object.getString("type"));
			info.setTokenId(getTokenId(context));
			if(!dba.checkExist(info)){
			dba.insert(info);
			}
		}
		dba.close();
	}

	/**
	 * 获取最新消息列表
	 */
	public static int serviceGetNewMessage(Context context) {
		// Returns publishSelf's message count, or 0 when building or sending the request throws.
		Log.d("pushservice_msginfo", "Service请求最新消息列表");
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("funcId", "getNewMessageList");
			jsonObject.put("platform", "2");
			jsonObject.put("tokenId", getTokenId(context));
			jsonObject.put("seqId", getSeqId());
			return publishSelf(context, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * 检测，启动service
	 */
	public static void startMsgService(Context context) {
		// When no config has been loaded yet, ConfigManager is initialised and the config is read
		// again before use.
		ClientConfig config = ConfigManager.getClientConfig();
		if (config == null) {
			ConfigManager.init();
			config = ConfigManager.getClientConfig();
		}
		// Called for its side effect: it makes sure a token is saved before it is copied into
		// preferences below.
		getTokenId(context);
		String mqtthost = config.getMessageServerAddress();
		if (!Tools.isStrEmpty(mqtthost)) {
			// Host, port and token are copied into the private "msgInfo" preferences, each with
			// its own commit.
			SharedPreferences msgInfoCache = context.getSharedPreferences(
					"msgInfo", context.MODE_PRIVATE);
			msgInfoCache.edit()
					.putString("mqttHost", config.getMessageServerAddress())
					.commit();
			msgInfoCache.edit()
					.putString("mqttPort", config.getMessageServerPort())
					.commit();
			msgInfoCache.edit()
					.putString("tokenId", config.getNotifyToken()).commit();
			// The service is looked up by class name and started only if it is not running, so
			// repeated calls do not restart it.
			if (!Tools.isServiceWork(context,
					"com.peldelia.emp.client.core.component.msg.PushService")) {
				PushService.actionStart(context);
			} else {
				android.util.Log.e("msginfo", "service正在运行，不重新启动");
			}

		}

	}

}
