/*
 * Keeps one SQLite file whose three tables are all built from the tables array, with every column
 * except _id stored as TEXT. An instance must be opened before any query, insert, update or
 * delete; close only drops this instance's own reference. The table name and its index are passed
 * separately, so callers must keep both pointing at the same table.
 */
package com.app.pokktsdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite tables. Values are given without column names: they fill a table's columns in
 * the order of tables[index], after _id. One connection is shared by every instance, so closing
 * one instance never closes the database under another (several are open at once, on several
 * threads).
 */
public class DataBase {

    private static final String DATABASE_NAME = "pokkt.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Column names by table index: 0 tbl_transaction (status is [6]: "0" pending, "1" app
     * installed, "-1" rejected), 1 tbl_offer, 2 tbl_notification.
     */
    public static String[][] tables = {
            {"_id", "t_id", "points", "item_type", "app_installed_type", "package_name", "status"},
            {"_id", "offer_id", "use_date", "expiry_days", "url", "video_file_name", "image_file_name", "event_uri"},
            {"_id", "notification_id", "app_id", "header", "body", "image_url", "image_local_path", "uuid",
                    "timestamp", "update_time", "repeat_by", "frequency", "dates", "hour", "days"}
    };
    /**
     * Kept in the same order as tables: the name at index t goes with tables[t], and onCreate
     * relies on that pairing.
     */
    private static final String[] tableNames = {"tbl_transaction", "tbl_offer", "tbl_notification"};

    /**
     * The single helper for the process, guarded by the synchronized helper method.
     */
    private static Helper helper;
    private final Context context;
    private SQLiteDatabase db;

    public DataBase(Context context) {
        // Normalising to the application context gives every instance the same context, so the
        // identity check in helper keeps reusing one helper instead of creating a new one.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public DataBase open() throws SQLException {
        // On first use getWritableDatabase creates the file and its tables through onCreate; it
        // throws SQLiteException if the file cannot be opened.
        db = helper(context).getWritableDatabase();
        return this;
    }

    public void close() {
        db = null;
    }

    private static synchronized Helper helper(Context context) {
        if (helper == null || helper.context != context) {
            helper = new Helper(context);
        }
        return helper;
    }

    public Cursor query(String table, int tableIdx, String selection, String orderBy) {
        return db.query(table, tables[tableIdx], selection, null, null, null, orderBy);
    }

    public Cursor query(String table, int tableIdx, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return db.query(table, tables[tableIdx], selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, int tableIdx, String[] values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < values.length; i++) {
            // Column i+1 takes values[i]: for tbl_transaction, {"T1","50"} sets t_id and points.
            // An array as long as the column list throws ArrayIndexOutOfBoundsException.
            row.put(tables[tableIdx][i + 1], values[i]);
        }
        // Returns the new row id, or -1 when SQLite rejects the row.
        return db.insert(table, null, row);
    }

    public int update(String table, String[] columns, String[] values, String whereClause, String[] whereArgs) {
        ContentValues row = new ContentValues();
        // columns and values are paired by index, so values must be at least as long as columns.
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], values[i]);
        }
        return db.update(table, row, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Sets the status column of the rows that whereClause selects; opens the database itself.
     */
    public int updateStatus(DataBase dataBase, String table, int tableIdx, String whereClause, String value, Context context) {
        dataBase.open();
        // Column [6] is status only in tbl_transaction; for tbl_offer it is image_file_name.
        // whereArgs is null, so whereClause must hold its values literally.
        return dataBase.update(table, new String[]{tables[tableIdx][6]}, new String[]{value}, whereClause, null);
    }

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (int t = 0; t < tables.length; t++) {
                // AUTOINCREMENT keeps _id values from being reused after rows are deleted.
                StringBuilder sql = new StringBuilder("CREATE TABLE " + tableNames[t] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (int c = 1; c < tables[t].length; c++) {
                    sql.append(", ").append(tables[t][c]).append(" TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
