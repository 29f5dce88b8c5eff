/*
 * Creates the SQLite schema used by DBAdapter and by the test activity: the download table
 * emp_downfile, the message table msginfo and the settings table msgconfig. Every constructor
 * chains to the four-argument one, and the one-argument form uses Constants.DATABASE_NAME and
 * version 1.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.uitl.Log4j;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * onUpgrade does nothing, so raising this value leaves installed databases with their old
	 * tables.
	 */
	private static final int VERSION = 1;
	private static final String DB_CREATE = "create table if not exists msginfo (_id integer primary key autoincrement, msgId varchar[20] not null, tokenId varchar[128] not null,"
			+ "alertMsg varchar[256] ,msg varchar[1024] ,type varchar[256] ,rcvTime datetime );";
	
	private static final String DB_MSG_CONFIG = "create table if not exists msgconfig(" +
			"_id integer primary key autoincrement," +
			"appId varchar(256) ," +
			"msgType varchar(128) ," +
			"url varchar(256)," +
			"audio varchar(128)," +
			"notifyType varchar(2))";

	public DatabaseHelper(Context context) {
		this(context, Constants.DATABASE_NAME, VERSION);
	}

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	public DatabaseHelper(Context context, String name, int version) {
		// A null factory makes SQLiteOpenHelper use its default cursor.
		this(context, name, null, version);
	}

	/**
	 * Runs only when the database file is first created, so emp_downfile needs no "if not exists";
	 * every database opened through this helper, test_db included, gets all three tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table emp_downfile(id integer primary key,url varchar(20),"
				+ "fileName varchar(20),toPath varchar(20),currentSize varchar(20),totalSize varchar(20),down_date varchar(20),state varchar(20))");
		Log4j.debug(DBAdapter.DB_TABLE, "创建数据库");
		db.execSQL(DB_CREATE);
		db.execSQL(DB_MSG_CONFIG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}
}
