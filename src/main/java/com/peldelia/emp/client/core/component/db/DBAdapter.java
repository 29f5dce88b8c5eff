/*
 * Stores and reads pushed messages in the msginfo table, and per-app message settings in the
 * msgconfig table, through one SQLiteDatabase handle kept in the field db. Callers must call
 * open() before any other method, because every query uses db, and call close() afterwards.
 * close() clears the handle, so later calls need another open(). Private converters walk each
 * cursor, build MsgInfo or MsgConfig objects and close the cursor on every path, returning null
 * instead of an empty list when no row matches. Write methods are synchronized on the adapter
 * instance, but the query methods are not.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

	/**
	 * Column names of msginfo; they must match the schema in DatabaseHelper.onCreate, because
	 * every query and every ContentValues key uses them.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_MSG_ID = "msgId";
	public static final String KEY_ALERT_MSG = "alertMsg";
	public static final String KEY_MSG = "msg";
	public static final String KEY_TYPE = "type";
	public static final String KEY_RCVTIME = "rcvTime";
	public static final String KEY_TOKEN_ID = "tokenId";

	public static final String DB_TABLE = "msginfo";

	private Context context;
	/**
	 * Null until open() and again after close(); every other method uses it without a null check.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new helper on each call and falls back to a readable database if the writable one
	 * cannot be opened; an SQLiteException from that second attempt goes up to the caller.
	 */
	public void open() throws SQLiteException {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Copies the six message fields but not _id, which SQLite assigns; the result is the new row
	 * id, or -1 as SQLiteDatabase.insert reports when the row could not be inserted.
	 */
	public synchronized long insert(MsgInfo msg) {
		ContentValues newValues = new ContentValues();

		newValues.put(KEY_MSG_ID, msg.getMsgId());
		newValues.put(KEY_ALERT_MSG, msg.getAlertMsg());
		newValues.put(KEY_MSG, msg.getMsg());
		newValues.put(KEY_RCVTIME, msg.getRcvTime());
		newValues.put(KEY_TYPE, msg.getType());
		newValues.put(KEY_TOKEN_ID, msg.getTokenId());
		return db.insert(DB_TABLE, null, newValues);
	}

	/**
	 * Removes every msginfo row and returns how many went; msgconfig is left as it is.
	 */
	public synchronized long deleteAllData() {
		return db.delete(DB_TABLE, null, null);
	}

	/**
	 * Matches on msgId, not on _id, so all rows sharing that msgId are removed; a null id becomes
	 * the text "null" through String.valueOf.
	 */
	public synchronized long deleteOneData(String id) {
		return db.delete(DB_TABLE, KEY_MSG_ID + "=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 检测信息是否已经提交入库
	 * @param msg
	 * @return
	 */
	public boolean checkExist(MsgInfo msg){
        // A message counts as stored only when both msgId and tokenId match, so the same msgId
        // under another token is treated as new.
        String where =  KEY_MSG_ID + "=? and " + KEY_TOKEN_ID + "=?";
        String[] args = { String.valueOf(msg.getMsgId()), String.valueOf(msg.getTokenId()) };
        Cursor cursor =db.query(DB_TABLE, null, where, args, null, null, null);
        // Only the row count is needed, so the cursor is closed without reading any column.
        boolean exist = (cursor.getCount() != 0) ? true : false;
        cursor.close();
        return exist;
	}

	/**
	 * Selects the row by the autoincrement _id, unlike deleteOneData, which uses msgId; all six
	 * fields are overwritten and the number of updated rows is returned.
	 */
	public synchronized long updateOneData(long id, MsgInfo msg) {
		ContentValues updateValues = new ContentValues();

		updateValues.put(KEY_MSG_ID, msg.getMsgId());
		updateValues.put(KEY_ALERT_MSG, msg.getAlertMsg());
		updateValues.put(KEY_MSG, msg.getMsg());
		updateValues.put(KEY_RCVTIME, msg.getRcvTime());
		updateValues.put(KEY_TYPE, msg.getType());
		updateValues.put(KEY_TOKEN_ID, msg.getTokenId());

		return db.update(DB_TABLE, updateValues, KEY_ID + "=" + id, null);
	}

	/**
	 * Reads the id from column index 0 and every other field by name, so _id must be the cursor's
	 * first column; getOneData lists it first in its projection, and queries with a null
	 * projection get it first from the table definition.
	 */
	private List<MsgInfo> ConvertToMsgInfo(Cursor cursor) {
		int resultCounts = cursor.getCount();
		// An empty result gives null, not an empty list, so callers must check for null; the
		// cursor is closed on this path too.
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		List<MsgInfo> mes = new ArrayList<MsgInfo>();

		cursor.moveToFirst();
		MsgInfo msg;
		// The loop runs exactly getCount() times and moves forward one row on each pass.
		for (int i = 0; i < resultCounts; i++) {
			msg = new MsgInfo();
			msg.setId(cursor.getInt(0));
			msg.setAlertMsg(cursor.getString(cursor.getColumnIndex("alertMsg")));
			msg.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
			msg.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
			msg.setRcvTime(cursor.getString(cursor.getColumnIndex("rcvTime")));
			msg.setType(cursor.getString(cursor.getColumnIndex("type")));
			msg.setTokenId(cursor.getString(cursor.getColumnIndex("tokenId")));
			mes.add(msg);
			cursor.moveToNext();
		}

		cursor.close();
		return mes;
	}

	/**
	 * Returns every row with that msgId as a list, or null when none exists.
	 */
	public List<MsgInfo> getOneData(String seqId) {
		Cursor results = db.query(DB_TABLE, new String[] { KEY_ID, KEY_ALERT_MSG, KEY_MSG, KEY_MSG_ID, KEY_RCVTIME,
				KEY_TYPE, KEY_TOKEN_ID }, KEY_MSG_ID + " =?", new String[] { String.valueOf(seqId) }, null, null, null);
		return ConvertToMsgInfo(results);
	}

	public List<MsgInfo> getAllData(String order, String limitT) {
		
		// The order argument is only a direction appended to msgId, so "desc" gives "msgId desc";
		// msgId is a varchar column and compares as text, so "10" sorts before "9" in ascending
		// order.
		String orderStr = null;
		if(order!= null && !"".equals(order)){
			orderStr = KEY_MSG_ID + " " + order;
		}
		
		// A null or empty limit becomes null, which means no LIMIT clause; "20" returns at most 20
		// rows.
		String limit = null;
		if(limitT!= null && !"".equals(limitT)){
			limit = limitT;
		}
		
		Cursor results = db.query(DB_TABLE, null, null, null, null, null, orderStr, limit);
		return ConvertToMsgInfo(results);
	}

	/**
	 * selection and selectionArgs go to the query unchanged, and order is handled as in
	 * getAllData; limit is passed as it is, so an empty string is not turned into null here.
	 */
	public List<MsgInfo> getData(String selection, String selectionArgs[], String order, String limit) {
		String orderStr = null;
		if(order!= null && !"".equals(order)){
			orderStr = KEY_MSG_ID + " " + order;
		}
		
		Cursor results = db.query(DB_TABLE, null, selection, selectionArgs, null, null, orderStr, limit);
		return ConvertToMsgInfo(results);
	}
	
	public MsgConfig getOneConfig(String appId,String msgType){
		String where =  "appId=? and msgType=?";
		// String.valueOf on a null String yields "null", so a null appId or msgType matches rows
		// whose column holds that text instead of failing.
		String[] args = { String.valueOf(appId), String.valueOf(msgType) };
		Cursor cursor =db.query("msgconfig", null, where, args, null, null, null);
		return ConvertToMsgConfig(cursor);
	}
	
	/**
	 * Looks up by msgType alone; if several apps share the type, ConvertToMsgConfig returns the
	 * last row the cursor delivers.
	 */
	public MsgConfig getOneConfig(String msgType){
		String sql = "select * from msgconfig where msgType=?";
		String cond[] = {msgType};
		Cursor cursor =db.rawQuery(sql, cond);
		return ConvertToMsgConfig(cursor);
	}
	
	/**
	 * Writes the five settings columns; SQLite assigns _id and returns it, or -1 if the insert
	 * fails.
	 */
	public synchronized long insertConfig(MsgConfig config){
		ContentValues newValues = new ContentValues();

		newValues.put("appId", config.getAppId());
		newValues.put("msgType", config.getMsgType());
		newValues.put("url", config.getUrl());
		newValues.put("audio", config.getAudio());
		newValues.put("notifyType", config.getNotifyType());
		return db.insert("msgconfig", null, newValues);
	}
	
	/**
	 * 删除应用信息
	 * @param appId
	 * @param msgType
	 * @return
	 */
	public synchronized long deleteMsgConfigData(String appId, String msgType) {
		// Both values are bound as arguments, so a row is removed only when appId and msgType both
		// match.
		String[] args = {appId,msgType};
		return db.delete("msgconfig", "appId=? and msgType=?", args);
	}
	
	/**
	 * 转换查询结果到MsgConfig对象
	 * @param cursor
	 * @return
	 */
	private MsgConfig ConvertToMsgConfig(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		// Each pass overwrites config, so when several rows match, only the last one is returned.
		MsgConfig config = null;
		cursor.moveToFirst();
		for (int i = 0; i < resultCounts; i++) {
			config = new MsgConfig();
			config.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			config.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
			config.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
			config.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			config.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
			config.setNotifyType(cursor.getString(cursor.getColumnIndex("notifyType")));
			cursor.moveToNext();
		}
		cursor.close();
		return config;
	}
	
	/**
	 * Returns all settings rows for one app, or null when it has none.
	 */
	public  List<MsgConfig> getAllConfig(String appId){
		String sql = "select * from msgconfig where appId=?";
		String args[] = {appId};
		Cursor results = db.rawQuery(sql, args);
		return convertToMsgConfig(results);
	}
	
	/**
	 * 转换查询结果到MsgConfig列表
	 * @param cursor
	 * @return
	 */
	private List<MsgConfig> convertToMsgConfig(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		// Unlike ConvertToMsgConfig, which keeps only the last row, this collects every row; the
		// two names differ only in the case of their first letter.
		List<MsgConfig> mes = new ArrayList<MsgConfig>();
		cursor.moveToFirst();
		MsgConfig msg;
		for (int i = 0; i < resultCounts; i++) {
			msg = new MsgConfig();
			msg.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			msg.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
			msg.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
			msg.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
			msg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			msg.setNotifyType(cursor.getString(cursor.getColumnIndex("notifyType")));
			mes.add(msg);
			cursor.moveToNext();
		}
		cursor.close();
		return mes;
	}
}
