/*
 * Background service that downloads with FinalHttp and records each download in the emp_downfile
 * table. Each start intent carries an integer code: 0 starts fresh, 1 pauses, 2 resumes. Running
 * handlers are kept in items by target path, which blocks duplicates and lets pause stop them.
 * Callbacks update the row's sizes and state and broadcast JSON on "emp.down.files.": 102 started,
 * 103 progress, 104 done, 105 failed, 100 duplicate.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.peldelia.emp.client.core.component.db.DatabaseHelper;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DownFileService extends Service {
	/**
	 * Running handlers keyed by toPath, in start order; success, failure and pause remove entries.
	 */
	private Map<String, HttpHandler<File>> items;
	private DatabaseHelper dbHelper = null;
	/**
	 * Shared by all callbacks; each callback opens the database and closes it again before
	 * returning.
	 */
	private Cursor cursor;
	private SQLiteDatabase db = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DatabaseHelper(this);
		items = new LinkedHashMap<String, HttpHandler<File>>();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (null != intent) {
			// With -1 as default, an intent without a code matches no case and does nothing.
			int code = intent.getIntExtra("code", -1);
			switch (code) {
			case 0:
				String file_name = intent.getStringExtra("fileName");
				String file_url = intent.getStringExtra("file_url");
				start(file_url, file_name);
				break;
			case 1:
				String file_name_1 = intent.getStringExtra("fileName");
				// The row's state is set to 0 whether or not a handler is running, so pausing an
				// unknown or finished path still writes.
				HttpHandler<File> handler = items.get(file_name_1);
				db = dbHelper.getReadableDatabase();
				ContentValues values = new ContentValues();
				values.put("state", "0");
				db.update("emp_downfile", values, "toPath=?",
						new String[] { file_name_1 });
				db.close();
				Log.d("zxf", "暂停下载文件" + file_name_1);
				if (null != handler) {
					handler.stop();
				}
				items.remove(file_name_1);
				break;
			case 2:
				String file_name_2 = intent.getStringExtra("fileName");
				String file_url_2 = intent.getStringExtra("file_url");
				restart(file_url_2, file_name_2);
			}

		}
	}

	@Override
	public void onDestroy() {
		items.clear();
		super.onDestroy();
	}

	/**
	 * The path must contain '/': "/sdcard/d/a.zip" splits into fileDir "/sdcard/d" and fileName
	 * "a.zip".
	 */
	public void start(final String url, final String saveFileName) {
		final String toPath = saveFileName;
		final String fileDir = toPath.substring(0, toPath.lastIndexOf("/"));
		final String fileName = toPath.substring(toPath.lastIndexOf("/") + 1);
		File file = new File(saveFileName);
		// An existing file is deleted only when no download for it is running, so a fresh start
		// begins with an empty file and an active one is left alone.
		if (file.exists() && file.isFile() && !items.containsKey(toPath)) {

			file.delete();
		}
		FileUtil.creatDir(fileDir);
		// A failure to create the file is swallowed here.
		try {
			FileUtil.createFile(toPath);
		} catch (IOException e1) {
		}

		if (items.containsKey(toPath)) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("code", 100);
				jsonObj.put("toPath", toPath);
				jsonObj.put("result", "正在下载，不能重复下载");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendBroadcast("emp.down.files.", jsonObj.toString());
		} else {
			FinalHttp http = createHttp(url, toPath);
			if (http == null) {
				return;
			}
			// The boolean is FinalHttp's resume flag; in start the old file was deleted first.
			HttpHandler<File> handler = http.download(url, null, toPath, true,
					new AjaxCallBack<File>() {

						public void onStart() {
							db = dbHelper.getReadableDatabase();
							// If a row exists it is reset to zero sizes, state 0 and a new
							// down_date; otherwise a row is inserted. Either way 102 is broadcast
							// after.
							cursor = db.query("emp_downfile",
									new String[] { "toPath" }, "toPath=?",
									new String[] { toPath }, null, null, null);
							if (null != cursor && cursor.moveToFirst()) {
								cursor.close();
								db.close();
								db = dbHelper.getReadableDatabase();

								ContentValues values = new ContentValues();
								values.put("url", url);
								values.put("fileName", fileName);
								values.put("toPath", toPath);
								// Sizes are stored as text, which the bridge reads back with
								// getString and getDouble.
								values.put("currentSize", "0");
								values.put("totalSize", "0");
								values.put("state", "0");
								values.put(
										"down_date",
										DateUtil.DateToString(new Date(),
												DateStyle.YYYY_MM_DD_HH_MM_SS));
								db.update("emp_downfile", values, "toPath=?",
										new String[] { toPath });
								db.close();
							} else {
								cursor.close();
								db.close();
								db = dbHelper.getReadableDatabase();
								ContentValues values = new ContentValues();
								values.put("url", url);
								values.put("fileName", fileName);
								values.put("toPath", toPath);
								values.put("currentSize", "0");
								values.put("totalSize", "0");
								values.put("state", "0");
								values.put(
										"down_date",
										DateUtil.DateToString(new Date(),
												DateStyle.YYYY_MM_DD_HH_MM_SS));
								db.insert("emp_downfile", null, values);
								db.close();
							}
							sendBroadcast("emp.down.files.",
									"{code:'102',toPath:'" + toPath
											+ "',result:'开始下载'}");
						}

						public void onLoading(long count, long current) {
							db = dbHelper.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("currentSize", current + "");
							values.put("totalSize", count + "");
							// State 1 means transferring; success, failure and pause all write 0.
							values.put("state", "1");
							db.update("emp_downfile", values, "toPath=?",
									new String[] { toPath });
							db.close();

							// Built by hand, e.g.
							// {code:'103',toPath:'/d/a.zip',result:{currentSize:512,totalSize:2048}};
							// Android's org.json accepts single quotes and unquoted names.
							sendBroadcast("emp.down.files.",
									"{code:'103',toPath:'" + toPath
											+ "',result:{currentSize:"
											+ current + ",totalSize:" + count
											+ "}" + "}");
						}

						public void onSuccess(File t) {

							Log4j.debug(t.getName());
							// Removed first, so a new start for the same path is accepted once
							// this one finishes.
							items.remove(toPath);
							db = dbHelper.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("state", "0");
							db.update("emp_downfile", values, "toPath=?",
									new String[] { toPath });
							db.close();
							Log4j.debug("zxf", "保存路径：" + toPath);

							sendBroadcast("emp.down.files.",
									"{code:'104',toPath:'" + toPath
											+ "',result:'success'}");
						}

						// Sets state 0, broadcasts 105 with the throwable's text and removes the
						// handler so the path can be started again.
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {

							super.onFailure(t, errorNo, strMsg);
							db = dbHelper.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("state", "0");
							db.update("emp_downfile", values, "toPath=?",
									new String[] { toPath });
							db.close();

							sendBroadcast("emp.down.files.",
									"{code:'105',toPath:'" + toPath
											+ "',result:'" + t.toString() + "'}");
							items.remove(toPath);
							return;
						}
					});
			// Stored after download returns, so the check at the top sees it for later intents on
			// the same path.
			items.put(toPath, handler);

		}

	}

	/**
	 * A FinalHttp for url; HTTPS needs the shared SSL factory. If it cannot be set up, code 105 is
	 * broadcast, nothing is queued and null is returned.
	 */
	private FinalHttp createHttp(String url, String toPath) {
		FinalHttp http = new FinalHttp();
		// Only a url that starts with "https" gets the shared factory; others use FinalHttp's
		// defaults.
		if (url.startsWith("https")) {
			try {
				http.configSSLSocketFactory(HttpUtil.getSSLSocketFactory());
			} catch (Exception e2) {
				sendBroadcast("emp.down.files.",
						"{code:'105',toPath:'" + toPath + "',result:'"
								+ e2.getMessage() + "'}");
				return null;
			}
		}
		return http;
	}

	/**
	 * Resume keeps the existing file and row (no delete, no insert); onStart only broadcasts.
	 * Like start, it sets up the SSL factory for HTTPS.
	 */
	public void restart(final String url, final String saveFileName) {
		final String toPath = saveFileName;

		// Same duplicate check and code 100 reply as start, but no file is deleted or created.
		if (items.containsKey(toPath)) {
			Log.d("zxf", "正在下载，不能重复下载！>>>>>>>>>>>>>>>" + toPath);
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("code", 100);
				jsonObj.put("toPath", toPath);
				jsonObj.put("result", "正在下载，不能重复下载");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendBroadcast("emp.down.files.", jsonObj.toString());
		} else {
			FinalHttp http = createHttp(url, toPath);
			if (http == null) {
				return;
			}

			HttpHandler<File> handler = http.download(url, null, toPath, true,
					new AjaxCallBack<File>() {

						// Unlike start, no row is written here; the first onLoading sets the sizes
						// and state 1.
						public void onStart() {
							sendBroadcast("emp.down.files.",
									"{code:'102',toPath:'" + toPath
											+ "',result:'开始下载'}");
						}

						public void onLoading(long count, long current) {
							Log.d("zxf", "重新下载" + count + " " + current);
							db = dbHelper.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("currentSize", current + "");
							values.put("totalSize", count + "");
							values.put("state", "1");
							db.update("emp_downfile", values, "toPath=?",
									new String[] { toPath });
							db.close();
							Log4j.debug("正在下载:" + toPath);
							sendBroadcast("emp.down.files.",
									"{code:'103',toPath:'" + toPath
											+ "',result:{currentSize:"
											+ current + ",totalSize:" + count
											+ "}" + "}");
						}

						public void onSuccess(File t) {
							Log4j.debug(t.getName());
							items.remove(toPath);
							db = dbHelper.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("state", "0");
							db.update("emp_downfile", values, "toPath=?",
									new String[] { toPath });
							db.close();

							sendBroadcast("emp.down.files.",
									"{code:'104',toPath:'" + toPath
											+ "',result:'success'}");
						}

						// Same as start's failure: state 0, a 105 broadcast, and the handler is
						// removed so the path can be retried.
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.d("zxf", "重复下载失败：" + strMsg);
							db = dbHelper.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("state", "0");
							db.update("emp_downfile", values, "toPath=?",
									new String[] { toPath });
							db.close();

							sendBroadcast("emp.down.files.",
									"{code:'105',toPath:'" + toPath
											+ "',result:'" + t.toString() + "'}");
							items.remove(toPath);
							return;
						}
					});
			items.put(toPath, handler);

		}
	}

	/**
	 * setPackage limits delivery to receivers in this app; the bridge's receiver listens on the
	 * same action.
	 */
	public void sendBroadcast(String action, String data) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(getPackageName());
		intent.putExtra("broadCastData", data);
		sendBroadcast(intent);
	}
}
