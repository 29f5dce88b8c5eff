/*
 * Exposes one SQLite database to script callers through JSON string parameters and JSON result
 * strings. openDatabase must run first, because every execute method uses the myDb field it sets,
 * and closeDatabase closes that handle. executeSql runs a single statement: DDL goes to execSQL,
 * and anything else runs as a parameterized query whose rows processResults turns into a JSON
 * array. executeBatchSql runs each statement of a JSON array. The asynchronous variants make the
 * same calls on a new thread and report back through EventManager callbacks posted by a Handler,
 * with query rows handed over through the shared result object.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.IOException;

public class Storage extends AbilityNativeModel {

	private static final long serialVersionUID = 1L;
	
	private static final String DROP = "drop";
	private static final String CREATE = "create";
	private static final String ALTER = "alter";
	private static final String TRUNCATE = "truncate";
	private static final String INSERT = "insert";
	
	/**
	 * Open database handle. It is null until openDatabase succeeds, and each later open closes the
	 * old handle and replaces it.
	 */
	SQLiteDatabase myDb = null;
	/**
	 * Scratch object where processResults stores the latest rows under data; asynExecQuery locks
	 * it to read the rows of its own query.
	 */
	private JSONObject result = JSONObject.parseObject("{}");

	/**
	 * Expects JSON such as {"dbName":"notes"}. Any runtime failure, including a rejected name, is
	 * returned as a failure result instead of being thrown.
	 */
	public String openDatabase(String params){
		String s = null;
		try {
			JSONObject paramsJO = JSONObject.parseObject(params);
			@SuppressWarnings("unused")
			Object dbName = paramsJO.get("dbName");
			openDatabase(paramsJO.getString("dbName"), null, null, 0);
			s = ResultUtil.getSuccessResult().toString();
		} catch (RuntimeException e) {
			s = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return s;
	}
	
	/**
	 * myDb keeps pointing at the closed handle, so execute calls after this fail until
	 * openDatabase runs again.
	 */
	public String closeDatabase(){
		try {
			if (myDb != null) {
				myDb.close();
			}
		} catch (RuntimeException e) {
			return ResultUtil.getFailureResult(e.toString()).toString();
		}
		return ResultUtil.getSuccessResult().toString();
	}
	
	/**
	 * Reads sql and a params array of bind values. A missing params key makes size() throw, and
	 * the catch turns that into a failure result.
	 */
	public String executeSql(String params){
		String s = null;
		try {
			JSONObject paramsJO = JSONObject.parseObject(params);
			// 变量sql语句
			String sql = paramsJO.getString("sql");
			JSONArray queryParams = paramsJO.getJSONArray("params");
			String[] paramsArray = new String[queryParams.size()];
			queryParams.toArray(paramsArray);
			s = executeSql(sql, paramsArray);
		} catch (Throwable e) {
			Log.e("excuteSql", e.toString());
			s = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return s;
	}

	@SuppressLint("HandlerLeak")
	public void asynExecQuery(final String params){
		final Handler myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Delivers the rows captured when this query finished.
					EventManager.callBack(getContext(), getModelId()
							+ "onSuccessAsynExecute", (JSONArray) msg.obj);
					break;
				// Both a failed status and any exception in the worker end here, with a fixed
				// failure message.
				case 2:
					String result = EventManager.getArgs("查询失败");
					EventManager.callBack(getContext(), getModelId()
							+ "onFailureAsynExecute", result);
					break;
				default:
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject paramsJO = JSONObject.parseObject(params);
					// 变量sql语句

					String sql = paramsJO.getString("sql");
					JSONArray queryParams = paramsJO.getJSONArray("params");
					String[] paramsArray = new String[queryParams.size()];
					queryParams.toArray(paramsArray);
					String resultString;
					JSONArray data;
					// Clearing data, running the query and reading data under one lock keeps
					// another async query from swapping in its rows. For DDL nothing is stored, so
					// data stays null and the success callback receives null.
					synchronized (result) {
						result.remove("data");
						resultString = executeSql(sql, paramsArray);
						data = result.getJSONArray("data");
					}
                    // Checks the status field of the result string that ResultUtil built.
                    if(JSONObject.parseObject(resultString).getString("status").equals("true")){
                    	myHandler.obtainMessage(1, data).sendToTarget();
                    }else{
                    	myHandler.sendEmptyMessage(2);
                    }
				} catch (Throwable e) {
					myHandler.sendEmptyMessage(2);
					Log.e("excuteSql", e.toString());
				}

				// This extra message has what 0, so handleMessage ignores it.
				Message msg = new Message();
				myHandler.sendMessage(msg);
			}
		}.start();

	}
	
	/**
	 * Takes the same parameter shape as executeSql, but sql holds a JSON array of statements and
	 * params is parsed without being used.
	 */
	public String executeBatchSql(String params){
		String s = null;
		try {
			JSONObject paramsJO = JSONObject.parseObject(params);
			// 变量sql语句
			String sql = paramsJO.getString("sql");
			JSONArray queryParams = paramsJO.getJSONArray("params");
			String[] paramsArray = new String[queryParams.size()];
			queryParams.toArray(paramsArray);
			s = executeBatchSql(sql, paramsArray);
		} catch (Throwable e) {
			Log.e("excuteSql", e.toString());
			s = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return s;
	}
	
	@SuppressLint("HandlerLeak")
	public void asynExecUpdateBatch(final String params){
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String result1 = EventManager.getArgs("插入成功");
					EventManager.callBack(getContext(), getModelId()
							+ "onSuccessAsynExecuteBatch", result1);
					break;
				case 2:
					String result2 = EventManager.getArgs("插入失败");
					EventManager.callBack(getContext(), getModelId()
							+ "onFailureAsynExecuteBatch", result2);
					break;
				default:
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject paramsJO = JSONObject.parseObject(params);
					// 变量sql语句
					String sql = paramsJO.getString("sql");
					JSONArray queryParams = paramsJO.getJSONArray("params");
					String[] paramsArray = new String[queryParams.size()];
					queryParams.toArray(paramsArray);
					String resultString = executeBatchSql(sql, paramsArray);
                    if(JSONObject.parseObject(resultString).getString("status").equals("true")){
                    	mHandler.sendEmptyMessage(1);
                    }else{
                    	mHandler.sendEmptyMessage(2);
                    }
				} catch (Throwable e) {
					mHandler.sendEmptyMessage(2);
					Log.e("excuteSql", e.toString());
				}
				// This trailing message has what 0 and falls to the default case.
				Message msg = new Message();
				mHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * version, display_name and size are not used; only db picks the file.
	 */
	public void openDatabase(String db, String version, String display_name,
			long size) {
		if (myDb != null) {
			myDb.close();
		}
		String dbdir;
		if (db.startsWith("sd://")) {
			dbdir = ResourceManager.getSdcarDir();
			db = db.substring(5);
		} else {
			dbdir = ResourceManager.getDatabaseDir();
		}
		// Creates the chosen directory (the internal database directory or the sd one).
		File dbDir = new File(dbdir);
		if (!dbDir.exists()) {
			dbDir.mkdir();
		}
		// The directory and the name are joined with no separator added between them, and .db is
		// appended.
		String dbPath = dbdir + db + ".db";
		// Rejects names that resolve outside the directory. For example, /data/db/../x.db
		// canonicalizes to /data/x.db, which lacks the /data/db/ prefix.
		if (!isInsideDir(dbdir, dbPath)) {
			throw new IllegalArgumentException("Invalid database name: " + db);
		}
		myDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}

	/**
	 * Compares canonical paths, so .. segments and symlinks are resolved first. The trailing
	 * separator stops /data/dbx from matching base /data/db. An empty or null dir means the
	 * working directory, and any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir == null || dir.length() == 0 ? "." : dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * SQLiteException is wrapped in RuntimeException so that the catch blocks of the string-level
	 * callers report it.
	 */
	public String executeSql(String query, String[] params) {

		Log.d("datbase", "Start open " + query);
		try {
			String s = null;
			// DDL returns no rows, so it goes to execSQL and ignores params. INSERT, UPDATE and
			// SELECT all go through rawQuery.
			if (isDDL(query)) {
				myDb.execSQL(query);
				s = ResultUtil.getSuccessResult().toString();
			} else {
				Cursor myCursor = myDb.rawQuery(query, params);
				s = processResults(myCursor);
				myCursor.close();
			}
			return s;
		} catch (SQLiteException ex) {
			throw new RuntimeException(ex);
		}

	}
	
	public String executeBatchSql(String query, String[] params) {
		
		Log.d("datbase", "Start open " + query);
		// query is a JSON array of statement strings. Each runs in order with no transaction, so
		// statements before a failing one stay applied.
		JSONArray array = JSONArray.parseArray(query);
		String[] sqls = new String[array.size()];
		array.toArray(sqls);
		try {
			for (String sql : sqls) {
				myDb.execSQL(sql);
			}
			Log.d("datbase", "execute finish, total: " + sqls.length);
			return ResultUtil.getSuccessResult().toString();
		} catch (SQLiteException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * 检测是否为数据库定义语句
	 */
	private boolean isDDL(String query) {

		// Matches only a leading keyword, so text that starts with whitespace or a comment is not
		// treated as DDL.
		String cmd = query.toLowerCase();

		return cmd.startsWith(DROP) || cmd.startsWith(CREATE)
				|| cmd.startsWith(ALTER) || cmd.startsWith(TRUNCATE);
	}

	/**
	 * Process query results.
	 * 
	 * @param cur
	 *            Cursor into query results
	 * @return results in string form
	 */
	public String processResults(Cursor cur) {

		// If query result has rows
		String s = null;
		// When moveToFirst returns false there are no rows, and the result is an empty data array.
		if (cur.moveToFirst()) {
			JSONArray fullresult = JSONArray.parseArray("[]");
			int colCount = cur.getColumnCount();

			// For each row add the column values
			do {
				// Get the next row
				JSONObject row = JSONObject.parseObject("{}");

				// Add each column
				for (int i = 0; i < colCount; ++i) {
					String key = cur.getColumnName(i);
					// Every column is read as text, and a repeated column name overwrites the
					// earlier value in the row.
					String value = cur.getString(i);
					row.put(key, value);
				}
				fullresult.add(row);
			} while (cur.moveToNext());
			// The rows are also kept in the shared result object so that asynExecQuery can pick
			// them up.
			result.put("status", true);
			result.put("data", fullresult);
			s = ResultUtil.getSuccessResult(fullresult).toString();
		} else {
			result.put("data", JSONArray.parseArray("[]"));
			s = ResultUtil.getSuccessResult(JSONArray.parseArray("[]")).toString();
		}
		return s;
	}
}
