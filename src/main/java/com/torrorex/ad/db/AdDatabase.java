/*
 * Opens one shared SQLite database for ad statistics through a lazily built singleton and builds
 * its schema by replaying numbered migrations. onCreate runs every migration from 1 up to VERSION.
 * onUpgrade runs only the migrations after the stored version. A new table therefore goes in a new
 * case of runMigration, with VERSION raised to that case's number.
 */
package com.torrorex.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AdDatabase extends AdDatabaseHelper {

    public static final String DB_NAME = "ads_statistics.db";
    public static final int VERSION = 1;

    /**
     * Every getInstance call reuses this helper, so the context passed on the first call is the
     * one kept.
     */
    private static AdDatabase instance = null;

    private AdDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * helpers.
     */
    public static AdDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDatabase.class) {
                if (instance == null) {
                    instance = new AdDatabase(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, oldVersion 0 and newVersion 1 run migration 1 only, which creates the
        // statistics table. Equal versions run nothing.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            runMigration(db, version);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    private void runMigration(SQLiteDatabase db, int version) {
        switch (version) {
            case 1: {
                createTables(db);
            }
            break;
            default:
                break;
        }
    }

    private void createTables(SQLiteDatabase db) {
        AdStatsDao.createTable(db);
    }
}
