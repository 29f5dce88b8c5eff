/*
 * Static helpers around the local SQLite database reached through DBHelper: a single-row insert,
 * arbitrary SQL execution, and a log table of thumbnail ids waiting for upload. Each call opens
 * its own helper and database and closes it in finally, so no connection is held between calls.
 * Writes run inside a transaction. Failures come back as false or as a partly filled list rather
 * than as exceptions. Except for insertValues, the helpers take their context from
 * PublicConfig.PUB_CONTEXT, which must be set before they are called.
 */
package com.obmevik.sogalmeasure.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmevik.sogalmeasure.utils.PublicConfig;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * 插入表值
     */
    public static boolean insertValues(Context context, String tableName, ContentValues cv) {
        DBHelper _dbHelper;
        SQLiteDatabase _db = null;
        try {
            _dbHelper = new DBHelper(context);
            _db = _dbHelper.getWritableDatabase();
            _db.beginTransaction();
            _db.insert(tableName, null, cv);
            _db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // setTransactionSuccessful is only reached when insert does not throw, so an exception
            // makes endTransaction roll back. endTransaction must come before close.
            if (_db != null && _db.isOpen()) {
                _db.endTransaction();
                _db.close();
            }
        }
    }

    public static boolean excuteSQL(String sql) {
        return excuteSQL(sql, null);
    }

    public static boolean excuteSQL(String sql, Object[] args) {
        DBHelper _dbHelper;
        SQLiteDatabase _db = null;
        try {
            _dbHelper = new DBHelper(PublicConfig.PUB_CONTEXT);
            _db = _dbHelper.getWritableDatabase();
            _db.beginTransaction();
            // A null args array selects the execSQL overload without bind arguments.
            if(args == null) {
                _db.execSQL(sql);
            } else {
                _db.execSQL(sql, args);
            }
            _db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (_db != null && _db.isOpen()) {
                _db.endTransaction();
                _db.close();
            }
        }
    }

    public static List<String> queryNeedUploadData() {
        DBHelper _dbHelper;
        SQLiteDatabase _db = null;
        String sql = "select thumb_id from UPLOAD_PHOTO_LOG";
        List<String> result = new ArrayList<String>();
        try {
            _dbHelper = new DBHelper(PublicConfig.PUB_CONTEXT);
            _db = _dbHelper.getReadableDatabase();

            // Only the first column is read. If an error occurs, the method returns whatever ids
            // were collected before it, possibly none.
            Cursor cursor = _db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }

        } catch (Exception e) {
        } finally {
            if (_db != null && _db.isOpen()) {
                _db.close();
            }
        }
        return result;
    }

    public static boolean addNeedUpload(String thumbId) {
        String sql = "insert into UPLOAD_PHOTO_LOG(THUMB_ID,CREATED_BY) values(?,?)";
        // Tags the row with the current PublicConfig.USER_ID. removeNeedUpload matches on THUMB_ID
        // alone, so it deletes every row with that id whatever its CREATED_BY.
        return excuteSQL(sql, new String[]{thumbId, PublicConfig.USER_ID});
    }

    public static boolean removeNeedUpload(String thumbId) {
        String sql = "delete from UPLOAD_PHOTO_LOG where THUMB_ID=?";
        return excuteSQL(sql, new String[]{thumbId});
    }
}
