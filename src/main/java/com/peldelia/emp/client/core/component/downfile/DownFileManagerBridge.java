/*
 * Singleton bridge between DownFile requests, the background DownFileService and the emp_downfile
 * table. Commands go out as service intents whose integer extra "code" selects start (0), stop (1)
 * or restart (2). The service answers with broadcasts on action "emp.down.files.", which the inner
 * receiver routes to the DownFile stored under the same path in downfiles. That map is the shared
 * state: start and restart add entries, and duplicate, failure, finish or delete messages remove
 * them. The query methods read the table and return task lists as JSON text.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.db.DatabaseHelper;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownFileManagerBridge {
	/**
	 * Active requests keyed by file name, which the service uses as toPath; only an entry here
	 * lets a broadcast reach a callback.
	 */
	private Map<String, DownFile> downfiles;
	static DownFileManagerBridge instance;
	public DatabaseHelper dbHelper;
	BaseActivity context;
	public FileReceiptBroadCast fileReceiptBroadCast;

	/**
	 * Lazily builds the singleton with the first context given; later contexts are ignored until
	 * setNULL clears it. Not synchronized.
	 */
	public static DownFileManagerBridge getInstance(BaseActivity context) {
		if (null == instance) {
			instance = new DownFileManagerBridge(context);
		}
		return instance;
	}

	/**
	 * Registers the receiver on the given context and marks "downfile" as available in the
	 * activity's function map.
	 */
	private DownFileManagerBridge(BaseActivity context) {
		this.context = context;
		downfiles = new HashMap<String, DownFile>();
		IntentFilter filter = new IntentFilter("emp.down.files.");
		fileReceiptBroadCast = new FileReceiptBroadCast();
		context.registerReceiver(fileReceiptBroadCast, filter);
		dbHelper = new DatabaseHelper(context);
		context.getFunctions().put("downfile", "yes");
	}

	/**
	 * A second start for a name already in the map never reaches the service; the caller's process
	 * gets onFailure with code 100 instead.
	 */
	public void start(DownFile downFile) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra("file_url", downFile.getUrl());
		intent.putExtra("fileName", downFile.getFileName());
		intent.putExtra("code", 0);

		if (downfiles.containsKey(downFile.getFileName())) {
			DownFileProcess process = downFile.getProcess();
			if (null != process) {
				process.onFailure(100, downFile.getFileName() + "正在下载...");
			}
		} else {
			downfiles.put(downFile.getFileName(), downFile);
			context.startService(intent);
		}

	}

	/**
	 * No map check here: any entry is overwritten and code 2 is always sent, leaving the duplicate
	 * check to the service.
	 */
	public void restart(DownFile downFile) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra("file_url", downFile.getUrl());
		intent.putExtra("fileName", downFile.getFileName());
		intent.putExtra("code", 2);
		downfiles.put(downFile.getFileName(), downFile);
		context.startService(intent);
	}

	/**
	 * Only the name and code 1 are sent; the map entry is not removed here.
	 */
	public void stop(DownFile downFile) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra("fileName", downFile.getFileName());
		intent.putExtra("code", 1);
		context.startService(intent);
	}

	public void addDownFile(String name, DownFile down) {
		downfiles.put(name, down);
	}

	/**
	 * The next getInstance then builds a new bridge, registering a new receiver on the context it
	 * is given.
	 */
	public static void setNULL(){
		instance = null;
	}

	/**
	 * Maps each row to JSON, renaming url to remoteUrl, fileName to name, toPath to localPath,
	 * currentSize to size and state to status. Progress is size/totalSize*100, e.g. 512 of 2048
	 * gives 25.0; a total of 0 reports 100. A JSONException on a row leaves that object partly
	 * filled, but it is still added.
	 */
	public JSONArray getDownFilesJsonString(String sql) {
		JSONArray res = new JSONArray();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				JSONObject obj = new JSONObject();

				try {
					obj.put("id", cursor.getString(cursor.getColumnIndex("id")));
					obj.put("remoteUrl",
							cursor.getString(cursor.getColumnIndex("url")));
					obj.put("name",
							cursor.getString(cursor.getColumnIndex("fileName")));
					obj.put("localPath",
							cursor.getString(cursor.getColumnIndex("toPath")));
					obj.put("size",
							cursor.getString(cursor.getColumnIndex("currentSize")));
					obj.put("totalSize",
							cursor.getString(cursor.getColumnIndex("totalSize")));
					obj.put("status",
							cursor.getString(cursor.getColumnIndex("state")));
					Log.d("zxf", obj.getString("size") + "    "
							+ obj.getString("totalSize"));
					if (obj.getDouble("totalSize") == 0) {
						obj.put("progress", 100);
					} else {
						obj.put("progress", (obj.getDouble("size") / obj
								.getDouble("totalSize") * 100));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				res.put(obj);
			}
		}
		cursor.close();
		db.close();
		return res;
	}
	
	/**
	 * Rows whose toPath starts with the download directory, newest down_date first.
	 */
	public String getSystemTaskList(){
		String sql = "select * from emp_downfile where topath like'"+ResourceManager.getDownLoadDir()+"%' order by down_date desc";
		return getInstance(this.context).getDownFilesJsonString(sql).toString();
	}

	public String getTask(String localPath) {
		if (localPath.startsWith("sd://")) {
			localPath = Environment.getExternalStorageDirectory().toString()
					+ "/" + localPath.substring("sd://".length());
		} else if (localPath.startsWith("file://")) {
			localPath = ResourceManager.getInstallRootPath()
					+ localPath.substring("file://".length());
		}
		// escape quotes so the path stays a single SQL string literal
		String sql = "select * from emp_downfile where topath='" + localPath.replace("'", "''")
				+ "'  order by down_date desc";
		return getInstance(context).getDownFilesJsonString(sql).toString();
	}

	public String getAllTaskList() {
		String sql = "select * from emp_downfile  order by down_date desc";
		return getInstance(context).getDownFilesJsonString(sql).toString();
	}

	/**
	 * Keeps only rows whose localPath does not contain DownFileSetings.DONW_FILE_DIR, in the
	 * query's down_date order.
	 */
	public String getUserTaskList() {
		String sql = "select * from emp_downfile  order by down_date desc";
		JSONArray jsons = getInstance(context).getDownFilesJsonString(sql);
		JSONArray usersTask = new JSONArray();
		for (int i = 0; i < jsons.length(); i++) {
			String localPath = null;
			try {
				localPath = jsons.getJSONObject(i).getString("localPath");
			} catch (JSONException e) {
			}
			if (!localPath.contains(DownFileSetings.DONW_FILE_DIR)) {
				try {
					usersTask.put(jsons.getJSONObject(i));
				} catch (JSONException e) {
				}
			}
		}
		return usersTask.toString();
	}

	/**
	 * Resolves the path as getTask does, asks the service to stop it, deletes its row, then the
	 * file. If deleting the file throws, "false" is returned and the map entry stays; otherwise
	 * the entry is removed and "true" returned.
	 */
	public String deleteDownFile(String toPath) {
		if (toPath.startsWith("sd://")) {
			toPath = Environment.getExternalStorageDirectory().toString() + "/"
					+ toPath.substring("sd://".length());
		} else if (toPath.startsWith("file://")) {
			toPath = ResourceManager.getInstallRootPath()
					+ toPath.substring("file://".length());
		}
		DownFile down = new DownFile(context, null, toPath, null);
		stop(down);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("delete from emp_downfile where topath = ?", new String[] { toPath });
		db.close();
		try {
			FileUtil.deleteFile(toPath);
		} catch (IOException e) {
			e.printStackTrace();
			return "false";
		}
		downfiles.remove(toPath);
		return "true";
	}

	/**
	 * Empties the table and the map but sends no stop to the service and deletes no files.
	 */
	public void deleteAllDownFile() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("delete from emp_downfile ");
		db.close();
		downfiles.clear();
	}

	/**
	 * The DownFile has no process, so the receiver ignores broadcasts for this path; progress
	 * shows only in the table.
	 */
	public void reStartDownFile(final String toPath, final String url) {
		DownFile down = new DownFile(context, url, toPath, null);
		down.reStart();
	}

	/**
	 * Sends code 1; the service sets the row's state to 0 and stops a running handler if there is
	 * one.
	 */
	public void pauseDonwFile(final String toPath) {
		DownFile down = new DownFile(context, null, toPath, null);
		down.stop();
	}

	/**
	 * Parses the broadcastData JSON, finds the DownFile by toPath and acts only when it has a
	 * process. Codes 100 and 105 call onFailure and drop the entry, 103 passes sizes to loading,
	 * 104 drops the entry and calls onSuccess; 102 is ignored.
	 */
	public class FileReceiptBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("broadCastData");
			
			try {
				JSONObject obj = new JSONObject(json);
				String fileName = obj.getString("toPath");
				String code = obj.getString("code");
				DownFile downFile = downfiles.get(fileName);
				
				DownFileProcess process = null;
				
				if (downFile != null) {
					process = downFile.getProcess();
				}
				
				if (null != downFile && null != process && null != code) {
					if (code.equals("100")) {
						if (null != process) {
							String strMsg = obj.getString("result");
							process.onFailure(Integer.parseInt(code), strMsg);
						}
						downfiles.remove(fileName);
					}
					if(code.equals("105")){
						String strMsg = obj.getString("result");
						if (null != process) {
							process.onFailure(Integer.parseInt(code), strMsg);
						}
						if(null!=fileName){
							downfiles.remove(fileName);
						}
					}
					if (code.equals("103")) {
						String strMsg = obj.getString("result");
						// result holds a nested object; it is read as text and parsed again to get
						// the two sizes.
						JSONObject re = new JSONObject(strMsg);
						int total = re.getInt("totalSize");
						int current = re.getInt("currentSize");
						if (null != process) {
							process.loading(total, current);
						}
					}
					if (code.equals("104")) {
						if(null!=fileName){
							downfiles.remove(fileName);
						}
						if (null != process) {
							process.onSuccess(new File(fileName));
						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
