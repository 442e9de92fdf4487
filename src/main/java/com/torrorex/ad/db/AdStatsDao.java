/*
 * Stores one row per ad event and moves rows through states: insertRecord writes state 0,
 * markReady turns every state 0 row into 1, queryReadyRecords reads the state 1 rows, and
 * deleteByState removes them. Each public call except createTable wraps its work in acquireLock
 * and releaseLock, which wait on the shared inUse flag. Insert, delete and query print their
 * exceptions and report -1 or an empty list. markReady lets its exception reach the caller, after
 * clearing the flag in finally.
 */
package com.torrorex.ad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AdStatsDao {
    /**
     * True while one DAO call is working. All locked methods share it.
     */
    private static boolean inUse;
    private static String idColumn = "_id";
    private static String adKeyColumn = "ad_key";
    private static String typeColumn = "type";
    private static String sourceColumn = "ads_source";
    private static String dateColumn = "date";
    private static String stateColumn = "state";
    private static String remarksColumn = "REMARKS";
    private static String tableName = "table_ads_statistics";
    /**
     * The remarks column holds each row's insertion time in milliseconds, stored as text.
     */
    private static final String createTableSql = "create table if not exists " + tableName + "(" +
            idColumn + " integer primary key autoincrement," +
            adKeyColumn + " text," +
            typeColumn + " integer," +
            sourceColumn + " integer," +
            dateColumn + " text," +
            stateColumn + " integer," +
            remarksColumn + " text)";

    /**
     * Called from the migration with the database that is being created, so it uses that handle
     * and not AdDatabase.getInstance.
     */
    public static synchronized void createTable(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    public static long insertRecord(Context context, String adKey, int type, int source, String date) {
        acquireLock();
        long result = -1;
        ContentValues values = new ContentValues();
        values.put(adKeyColumn, adKey);
        values.put(typeColumn, type);
        values.put(sourceColumn, source);
        values.put(dateColumn, date);
        values.put(stateColumn, 0);
        // The uploader sends this value as a group's datetime.
        values.put(remarksColumn, "" + System.currentTimeMillis());
        try {
            AdDatabase db = AdDatabase.getInstance(context);
            // insert returns the new row id, or -1 when SQLite rejects the row.
            result = db.getWritableDatabase().insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseLock();
        return result;
    }

    public static int deleteByState(Context context, int state) {
        acquireLock();
        int result = -1;
        try {
            AdDatabase db = AdDatabase.getInstance(context);
            // Returns the number of rows removed. The -1 stays only when opening the database or
            // deleting throws.
            result = db.getWritableDatabase().delete(tableName, stateColumn + "=?", new String[]{String.valueOf(state)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseLock();
        return result;
    }

    public static List<AdRecord> queryReadyRecords(Context context) {
        acquireLock();
        List<AdRecord> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            AdDatabase db = AdDatabase.getInstance(context);
            // The helper may hand back the writable database here if the readable open fails.
            cursor = db.getReadableDatabase().query(
                    tableName, null,
                    stateColumn + "=?", new String[]{String.valueOf(1)},
                    null, null, null);
            // With no matching rows the list stays empty, not null, so callers can test its size
            // directly.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long rowId = cursor.getLong(cursor.getColumnIndex(idColumn));
                    String adKey = cursor.getString(cursor.getColumnIndex(adKeyColumn));
                    int type = cursor.getInt(cursor.getColumnIndex(typeColumn));
                    int source = cursor.getInt(cursor.getColumnIndex(sourceColumn));
                    String date = cursor.getString(cursor.getColumnIndex(dateColumn));
                    int state = cursor.getInt(cursor.getColumnIndex(stateColumn));
                    String remarks = cursor.getString(cursor.getColumnIndex(remarksColumn));
                    list.add(new AdRecord(rowId, adKey, type, source, date, state, remarks));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        releaseLock();
        return list;
    }

    public static int markReady(Context context) {
        acquireLock();
        try {
            ContentValues values = new ContentValues();
            values.put(stateColumn, 1);
            AdDatabase db = AdDatabase.getInstance(context);
            // Only rows still in state 0 move to 1. Rows left at 1 by an earlier failed upload are
            // not counted in the result, but queryReadyRecords still reads them.
            return db.getWritableDatabase().update(tableName, values,
                    stateColumn + "=?", new String[]{String.valueOf(0)});
        } finally {
            releaseLock();
        }
    }

    /**
     * Sleeps in 500 ms steps until no other call holds the flag, then takes it.
     */
    private static void acquireLock() {
        while (inUse) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        inUse = true;
    }

    private static void releaseLock() {
        inUse = false;
    }

    /**
     * Tolerates a null or already closed cursor, so the finally block can call it whatever the
     * query did.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
