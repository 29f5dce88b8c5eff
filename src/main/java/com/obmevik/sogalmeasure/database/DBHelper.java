/*
 * SQLiteOpenHelper for the measure module; the first open creates one table with two text columns
 * and no key.
 */
package com.obmevik.sogalmeasure.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 测量模块的本地数据库
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sogalmeasure.db";
    /**
     * Raising this triggers onUpgrade, which leaves the schema as it is.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 待上传的照片记录
        db.execSQL("CREATE TABLE IF NOT EXISTS UPLOAD_PHOTO_LOG (THUMB_ID TEXT, CREATED_BY TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有第1版，没有需要升级的表
    }
}
