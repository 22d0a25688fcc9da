/*
 * Opens the SQLite database for DNSQLManager and, on first open, creates the dn_statistics table
 * with an autoincrement id, event_key and event_values.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DatabaseHelper(Context context, String name, int version, SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
    }

    /**
     * Runs only when the database file is first created, not on later opens.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 创建数据库表 id 自增
        sqLiteDatabase.execSQL("create table dn_statistics(id integer primary key autoincrement, event_key text , event_values text)");
    }

    /**
     * Does nothing on a version change; DNSQLManager opens version 1, so the schema from onCreate
     * is the only one defined here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
