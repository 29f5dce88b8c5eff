/*
 * Handles push-message requests from the page layer. The network methods each build a request with
 * a funcId, a fixed platform value and the device tokenId, then send it through MsgUtil.pulish.
 * Each request carries a ChannelResultProcessor that turns the reply into an onSuccess or
 * onFailure callback named after the caller's id. The query, delete and config methods open a
 * DBAdapter, work on the local database, close it, and return a string. getNewMessageList joins
 * both sides: it sends the stored sequence number and saves the reply locally.
 */
package com.peldelia.emp.client.core.component.msg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.db.MsgInfo;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.List;

public class MsgModel extends AbilityNativeModel{

    private static final long serialVersionUID = 1L;

	/**
	 * Shared by every processor this singleton creates; each failed reply is also reported to it
	 * through pushFailure.
	 */
	private ProgressListener listener = new ProgressListener();

    private MsgModel() {
	}

    /**
     * The only instance, since the constructor is private.
     */
    public static final MsgModel instance = new MsgModel();

    /**
     * The caller's "id" prefixes the callback names: for id "r1", the page gets "r1onSuccess" with
     * the whole reply or "r1onFailure" with errCode and errMsg.
     */
    public void register(final JSONObject json, final BaseActivity context) throws Throwable{
    	final String id = json.getString("id");
    	ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
			@Override
			public void callbackChannelResult() throws Exception {
				// Replies that are not completed are ignored, so no callback fires for them.
				if (result.isCompleted()) {
					JSONObject jsonObject = JSONObject.parseObject(result
							.getDataString("UTF8"));
					// The reply body is decoded as UTF-8 JSON; a false "success" sends errCode and
					// errMsg both to the listener and to the page.
					boolean success = JsonUtil.getBoolean(jsonObject, "success");
					if (!success) {
						listener.pushFailure(JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"), null);
						EventManager.callBack(context,
								id + "onFailure", JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"));
						Log.d("pushservice_msginfo", "注册消息推送失败:"+MsgUtil.getTokenId(context));
					}else{
						Log.d("pushservice_msginfo", "注册消息推送成功:"+MsgUtil.getTokenId(context));
						EventManager.callBack(context,
								id + "onSuccess",
								EventManager.getArgs(jsonObject.toString()));
					}
				}
			}
		};
		JSONObject json1 = new JSONObject();
		json1.put("funcId", "register");
		// Every request in this class sends the same platform value together with the tokenId from
		// MsgUtil.
		json1.put("platform", "2");
		json1.put("tokenId", MsgUtil.getTokenId(context));
		Log.d("pushservice_msginfo", "注册消息推送，tokenId:"+MsgUtil.getTokenId(context));
		// The request goes out here; the processor above handles the reply when it arrives.
		MsgUtil.pulish(json1, processor,context);
    }

    public void subscribe(final JSONObject json, final BaseActivity context) throws Throwable {
    	final String id = json.getString("id");
    	String topic = json.getString("topic");
    	Log.d("pushservice_msginfo", "订阅主题：topic:"+topic);
		ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
			@Override
			public void callbackChannelResult() throws Exception {
				if (result.isCompleted()) {
					JSONObject jsonObject = JSONObject.parseObject(result
							.getDataString("UTF8"));
					boolean success = JsonUtil.getBoolean(jsonObject, "success");
					if (!success) {
						listener.pushFailure(JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"), null);
						EventManager.callBack(context,
								id + "onFailure", JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"));
						Log.d("pushservice_msginfo", "订阅主题失败:"+MsgUtil.getTokenId(context));
					}else{
						Log.d("pushservice_msginfo", "订阅主题成功:"+MsgUtil.getTokenId(context));
						EventManager.callBack(context,
								id + "onSuccess",
								EventManager.getArgs(jsonObject.toString()));
					}
				}
			}
		};
		// A missing or empty topic returns before anything is sent, so neither onSuccess nor
		// onFailure is called for that id.
		if(topic==null||"".equals(topic)){
			return ;
		}
		JSONObject json1 = new JSONObject();
		json1.put("funcId", "subscribe");
		json1.put("platform", "2");
		json1.put("tokenId", MsgUtil.getTokenId(context));
		json1.put("topic", topic);
		MsgUtil.pulish(json1, processor,context);
    }
    public void unSubscribe(final JSONObject json, final BaseActivity context) throws Throwable {
    	final String id = json.getString("id");
    	String topic = json.getString("topic");
    	Log.d("pushservice_msginfo", "退订主题：topic:"+topic);
		ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
			@Override
			public void callbackChannelResult() throws Exception {
				if (result.isCompleted()) {
					JSONObject jsonObject = JSONObject.parseObject(result
							.getDataString("UTF8"));
					boolean success = JsonUtil.getBoolean(jsonObject, "success");
					if (!success) {
						listener.pushFailure(JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"), null);
						EventManager.callBack(context,
								id + "onFailure", JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"));
						Log.d("pushservice_msginfo", "退订主题失败:"+MsgUtil.getTokenId(context));
					}else{
						Log.d("pushservice_msginfo", "退订主题成功:"+MsgUtil.getTokenId(context));
						EventManager.callBack(context,
								id + "onSuccess",
								EventManager.getArgs(jsonObject.toString()));
					}
				}
			}
		};
		// As in subscribe, an empty topic ends the call with no request and no callback.
		if(topic==null||"".equals(topic)){
			return ;
		}
		JSONObject json1 = new JSONObject();
		json1.put("funcId", "unSubscribe");
		json1.put("platform", "2");
		json1.put("tokenId", MsgUtil.getTokenId(context));
		json1.put("topic", topic);
		MsgUtil.pulish(json1, processor,context);
    }
    /**
     * Has no topic check: the server is asked to drop every subscription tied to this tokenId.
     */
    public void unSubscribeAll(final JSONObject json, final BaseActivity context) throws Throwable {
    	final String id = json.getString("id");
    	Log.d("pushservice_msginfo", "退订所有主题");
		ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
			@Override
			public void callbackChannelResult() throws Exception {
				if (result.isCompleted()) {
					JSONObject jsonObject = JSONObject.parseObject(result
							.getDataString("UTF8"));
					boolean success = JsonUtil.getBoolean(jsonObject, "success");
					if (!success) {
						listener.pushFailure(JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"), null);
						EventManager.callBack(context,
								id + "onFailure", JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"));
						Log.d("pushservice_msginfo", "退订所有主题失败:"+MsgUtil.getTokenId(context));
					}else{
						Log.d("pushservice_msginfo", "退订所有主题成功:"+MsgUtil.getTokenId(context));
						EventManager.callBack(context,
								id + "onSuccess",
								EventManager.getArgs(jsonObject.toString()));
					}
				}
			}
		};
		JSONObject json1 = new JSONObject();
		json1.put("funcId", "unSubscribeAll");
		json1.put("platform", "2");
		json1.put("tokenId", MsgUtil.getTokenId(context));
		MsgUtil.pulish(json1, processor,context);
    }
    public void getNewMessageList(final JSONObject json, final BaseActivity context) throws Throwable {
    	final String id = json.getString("id");
    	Log.d("pushservice_msginfo", "JS获取最新消息列表");
		ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
			@Override
			public void callbackChannelResult() throws Exception {
				if (result.isCompleted()) {
					JSONObject jsonObject = JSONObject.parseObject(result
							.getDataString("UTF8"));
					boolean success = JsonUtil.getBoolean(jsonObject, "success");
					if (!success) {
						listener.pushFailure(JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"), null);
						EventManager.callBack(context,
								id + "onFailure", JsonUtil.getJsonString(jsonObject, "errCode"),JsonUtil.getJsonString(jsonObject, "errMsg"));
						Log.d("pushservice_msginfo", "JS获取最新消息列表失败:"+MsgUtil.getTokenId(context));
					}else{
						
						// "total" is only logged, not passed on or stored.
						String  total= JsonUtil.getString(jsonObject, "total");//总数	
						Log.d("pushservice_msginfo", "JS请求得到总数："+total);
						String maxSeqId = jsonObject.getString("maxSeqId");
						Log.d("pushservice_msginfo", "JS请求得到MaxSeqId:"+maxSeqId);
						// The stored sequence number moves to the server's maxSeqId before the
						// records are inserted. The next call then sends this value and asks only
						// for newer messages.
						MsgUtil.setSeqId(maxSeqId);
						String recordstr = jsonObject.getString("record");
						MsgUtil.insertMsg(recordstr,context);
						Log.d("pushservice_msginfo", "JS获取最新消息列表成功:"+MsgUtil.getTokenId(context));
						// The page receives the same raw record string that was just inserted
						// locally.
						EventManager.callBack(context,
								id + "onSuccess",
								EventManager.getArgs(recordstr));
					}
				}
			}
		};
		Log.d("msginfo", "本地最大ID："+MsgUtil.getSeqId());
			JSONObject json1 = new JSONObject();
			json1.put("funcId", "getNewMessageList");
			json1.put("platform", "2");
			json1.put("tokenId", MsgUtil.getTokenId(context));
			// Sends the local maximum saved by the last successful fetch.
			json1.put("seqId", MsgUtil.getSeqId());
		    MsgUtil.pulish(json1, processor,context);
    }
    public void startPushMsg(BaseActivity context)  {
    }
    
   public void stopPushMsg(BaseActivity context){
    }
   /**
    * The type is passed as a bind argument to "type=?". A null list returns "", while an empty
    * list returns "[]".
    */
   public String queryByType(JSONObject json,BaseActivity context){
	   String type = json.getString("type");
	   Log.d("pushservice_msginfo", "根据消息类型 查找 查找:"+type);
	   DBAdapter dba = new DBAdapter(context);
	   dba.open();
	   List<MsgInfo> list = dba.getData("type=?", new String[]{type}, null,null);
	   // The adapter is closed before conversion; the rows are already held in the list.
	   dba.close();
	   if(list==null){
		   return "";
	   }
	   JSONArray jsonArray = new JSONArray();
	   // Each row becomes one JSON object through JsonUtil.toJSON, in the order getData returned
	   // them.
	   for(MsgInfo msg:list){
		   JSONObject object = JsonUtil.toJSON(msg);
		   jsonArray.add(object);
	   }
	  return jsonArray.toString();
   }
   
	/**
	 * The given seqId is matched against the msgId column, so it returns at most the rows stored
	 * under that one id.
	 */
	public String queryBySeqId(JSONObject json, BaseActivity context) {
		String seqId = json.getString("seqId");
		Log.d("pushservice_msginfo", "根据消息序列号查询消息记录:"+seqId);
		DBAdapter dba = new DBAdapter(context);
		dba.open();
		List<MsgInfo> list = dba.getData("msgId=?", new String[] { seqId },
				null, null);
		dba.close();
		if (list == null) {
			return "";
		}
		JSONArray jsonArray = new JSONArray();
		for (MsgInfo msg : list) {
			JSONObject object = JsonUtil.toJSON(msg);
			jsonArray.add(object);
		}
		return jsonArray.toString();
	}
   /**
    * The comparison is strict: rows whose msgId equals the given seqId are left out.
    */
   public String  queryByTypeUpSeqId(JSONObject json,BaseActivity context){
	   String type = json.getString("type");
	   String seqId = json.getString("seqId");
	   Log.d("pushservice_msginfo", "根据消息类型 查找 大于给定序号:"+seqId);
	   DBAdapter dba = new DBAdapter(context);
	   dba.open();
	   List<MsgInfo> list = dba.getData("type=? and msgId > ?", new String[]{type,seqId}, null,null);
	   dba.close();
	   if(list==null){
		   return "";
	   }
	   JSONArray jsonArray = new JSONArray();
	   for(MsgInfo msg:list){
		   JSONObject object = JsonUtil.toJSON(msg);
		   jsonArray.add(object);
	   }
	  return jsonArray.toString();
  }
   /**
    * Strictly below the given seqId, for the same type; the boundary row is again left out.
    */
   public String  queryByTypeLowerSeqId(JSONObject json,BaseActivity context){
	   String type = json.getString("type");
	   String seqId = json.getString("seqId");
	   Log.d("pushservice_msginfo", "根据消息类型 查找 小于给定序号:"+seqId);
	   DBAdapter dba = new DBAdapter(context);
	   dba.open();
	   List<MsgInfo> list = dba.getData("type=? and msgId < ?", new String[]{type,seqId}, null,null);
	   dba.close();
	   if(list==null){
		   return "";
	   }
	   JSONArray jsonArray = new JSONArray();
	   for(MsgInfo msg:list){
		   JSONObject object = JsonUtil.toJSON(msg);
		   jsonArray.add(object);
	   }
	  return jsonArray.toString();
  }
   public String  queryAllMsg(BaseActivity context){
	   Log.d("pushservice_msginfo", "查询所有消息并返回");
	   DBAdapter dba = new DBAdapter(context);
	   dba.open();
	   // Reads every message row in "asc" order, with no type or id filter.
	   List<MsgInfo> list = dba.getAllData("asc", null);
	   dba.close();
	   if(list==null){
		   return "";
	   }
	   JSONArray jsonArray = new JSONArray();
	   for(MsgInfo msg:list){
		   JSONObject object = JsonUtil.toJSON(msg);
		   jsonArray.add(object);
	   }
	  return jsonArray.toString();
  }
  /**
   * Returns the deleteOneData result as a decimal string, for example "1" after one row is
   * removed.
   */
  public String deleteMsg(JSONObject json,BaseActivity context){
	   String seqId = json.getString("seqId");
	   Log.d("pushservice_msginfo", "删除消息"+seqId);
	   DBAdapter dba = new DBAdapter(context);
	   dba.open();
	   long count = dba.deleteOneData(seqId);
	   dba.close();
	  return ""+count;
  }
  /**
   * The existing config is looked up by msgType alone, while the replacement below deletes by
   * appId and msgType. The result is insertConfig's return value, as a string.
   */
  public String insertMsgConfg(JSONObject json,BaseActivity context){
	  DBAdapter dba = new DBAdapter(context);
	  dba.open();
	  MsgConfig msgConfig = dba.getOneConfig(json.getString("msgType"));
	  String notifyType=json.getString("notifyType");
	  if(notifyType==null||"".equals(notifyType)){
		  // A missing or empty notifyType is stored as "2".
		  notifyType="2";
	  }
	   long count;
	  if(msgConfig==null){
		  Log.d("msginfo", "插入消息"+json.toJSONString());
		  msgConfig = new MsgConfig();
  		  msgConfig.setAppId(json.getString("appId"));
		  msgConfig.setUrl(json.getString("url"));
		  msgConfig.setMsgType(json.getString("msgType"));	  
		  msgConfig.setNotifyType(notifyType);
		  msgConfig.setAudio(json.getString("audio"));
		  count = dba.insertConfig(msgConfig);
	  }else{
		  Log.d("msginfo", "删除记录:"+msgConfig.toString()+",新记录："+json.toJSONString());
		  // A fresh object is filled only from the request, so no value from the old row carries
		  // into the new one.
		  MsgConfig msgConfig2 = new MsgConfig();
		  msgConfig2.setAppId(json.getString("appId"));
		  msgConfig2.setUrl(json.getString("url"));
		  msgConfig2.setMsgType(json.getString("msgType"));
		  msgConfig2.setNotifyType(notifyType);
		  msgConfig2.setAudio(json.getString("audio"));
		  // Any row of this appId and msgType is replaced by the new config; rows of other apps
		  // stay.
		  dba.deleteMsgConfigData(json.getString("appId"), json.getString("msgType"));
		  count = dba.insertConfig(msgConfig2);
	  }
	  dba.close();
	  return ""+count;
  }
  public String deleteOneMsgConfig(JSONObject json,BaseActivity context){
	   DBAdapter dba = new DBAdapter(context);
	   dba.open();
	   long count = dba.deleteMsgConfigData(json.getString("appId"), json.getString("msgType"));
	   dba.close();
	   // A result of 0 is only logged as an error; "0" is still returned to the caller.
	   if(count==0){
		   Log.e("msginfo", "删除消息失败:"+json.toJSONString());
	   }else{
		   Log.d("msginfo", "删除消息成功:"+count+","+json.toJSONString());
	   }
	   
	   return ""+count;
  }
  public String findAllMsgConfig(final JSONObject json,BaseActivity context){
	 
	  Log.d("pushservice_msginfo", "查询所有消息配置并返回");
	  DBAdapter dba = new DBAdapter(context);
	  dba.open();
	  // Only configs for the request's appId are read.
	  List<MsgConfig> list = dba.getAllConfig(json.getString("appId"));
	  dba.close();
	  // A null list gives "", while an empty list gives "[]", as in the message queries.
	  if(list==null){
		   return "";
	   }
		Log.d("pushservice_msginfo", "查到的消息:"+list.toString());
		JSONArray jsonArray = new JSONArray();
		for (MsgConfig msg : list) {
			JSONObject object = JsonUtil.toJSON(msg);
			jsonArray.add(object);
		}
		String  msgArray = jsonArray.toString();
		Log.d("pushservice_msginfo", "返回的消息:"+json);
		return msgArray;
	}
}
