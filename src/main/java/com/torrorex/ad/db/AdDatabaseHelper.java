/*
 * Base SQLiteOpenHelper that falls back to the writable database when opening a readable one
 * throws. It also replaces downgrade handling with a method that does nothing, so an older schema
 * version is accepted as it is.
 */
package com.torrorex.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AdDatabaseHelper extends SQLiteOpenHelper {

    public AdDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database;
        try {
            database = super.getReadableDatabase();
        } catch (Exception | Error e) {
            e.printStackTrace();
            // Catching Error as well as Exception sends every failure to the writable open. If
            // that open also fails, its exception reaches the caller.
            database = getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
