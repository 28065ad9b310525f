/*
 * Opens the SQLite file history_db at schema version 1, with one table, tb_history, keyed by time
 * and holding the input expression and result as text.
 */
package com.cyvotor.calculator.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
    private String tag=Database.class.getName();

    public Database( Context context) {
        super(context, "history_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql="create table tb_history(time LONG PRIMARY KEY, inputExpr TEXT, result TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and rebuilds it empty, so all stored history is discarded.
        String sql="DROP TABLE IF EXISTS tb_history";
        db.execSQL(sql);
        onCreate(db);
    }
}
