/*
 * Opens and versions the database file for DatabaseHandler. onCreate creates the locker table. Any
 * version change, up or down, drops the table and recreates it, which discards the stored rows.
 * The get-database overrides only log before delegating.
 */
package com.dravilix.socialnetworklocker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        // The factory parameter is not passed on; the superclass always receives null, so the
        // default cursor is used.
        super(context, name, null, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DatabaseHelper", "OnCreate");
        db.execSQL(QueryConstants.CREATE_TABLE_SOCIALNETWORK);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // A failure here, such as the table being absent, is swallowed so that the create
            // statement still runs.
            db.execSQL(QueryConstants.DROP_TABLE_SOCIALNETWORK);
        } catch (Exception e) {
        }
        db.execSQL(QueryConstants.CREATE_TABLE_SOCIALNETWORK);
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);

    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        Log.i("DatabaseHelper", "In getReadableDatabase method");
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        Log.i("DatabaseHelper", "In getWritableDatabase method");
        return super.getWritableDatabase();
    }
}
