package com.torrorex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent string cache: values are kept in a private preferences file, optionally with a
 * lifetime in seconds after which they read as absent.
 */
public class CacheManager {
    private static final String FILE_NAME = "common_cache";
    private static final String EXPIRE_SUFFIX = "#expire";
    private static CacheManager instance;

    private final SharedPreferences prefs;

    private CacheManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /** The stored value, or null when there is none or it has expired. */
    public String get(String key) {
        if (key == null) {
            return null;
        }
        long expire = prefs.getLong(key + EXPIRE_SUFFIX, 0L);
        if (expire > 0 && System.currentTimeMillis() > expire) {
            prefs.edit().remove(key).remove(key + EXPIRE_SUFFIX).apply();
            return null;
        }
        return prefs.getString(key, null);
    }

    /** Stores a value that does not expire. */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        prefs.edit().putString(key, value).remove(key + EXPIRE_SUFFIX).apply();
    }

    /** Stores a value that reads as absent after the given number of seconds. */
    public void put(String key, String value, int seconds) {
        if (key == null) {
            return;
        }
        prefs.edit().putString(key, value)
                .putLong(key + EXPIRE_SUFFIX, System.currentTimeMillis() + seconds * 1000L).apply();
    }

    /** Drops a stored value. */
    public void remove(String key) {
        if (key == null) {
            return;
        }
        prefs.edit().remove(key).remove(key + EXPIRE_SUFFIX).apply();
    }
}
