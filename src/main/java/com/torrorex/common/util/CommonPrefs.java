/*
 * Reads and writes typed values in the preferences file named "common", through getters and
 * setters over fixed or caller-given keys. Most accessors go through a read or write helper for
 * each type, which opens the file by name on every call, and each write helper commits
 * synchronously. A key that was never stored falls back to a default fixed by each accessor.
 */
package com.torrorex.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class CommonPrefs {
    /**
     * File name that every read and write helper here targets; it is the only value the readCommon
     * and writeCommon wrappers pass as prefsName.
     */
    public final static String COMMON_PREFS_NAME = "common";

    /**
     * In the shown code this is used only as the fallback value that getCurrentLanguage returns,
     * not as a file name.
     */
    public final static String DEVICE_PREFS_NAME = "device";

    /**
     * Opens the same "common" file as the helpers, but with mode 0 rather than the multi-process
     * flag the helpers request.
     */
    public static SharedPreferences getCommonPrefs(Context context) {
        return context.getSharedPreferences(COMMON_PREFS_NAME, 0);
    }

    private static boolean readBoolean(Context context, String prefsName, String key, boolean defValue) {
        // On API levels above 8 the file is opened with MODE_MULTI_PROCESS, which makes the
        // platform re-check the file on disk when it is reopened, so changes made by another
        // process are seen; level 8 and below use mode 0.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? android.content.Context.MODE_MULTI_PROCESS : 0);
        return prefs.getBoolean(key, defValue);
    }

    private static boolean readCommonBoolean(Context context, String key, boolean defValue) {
        return readBoolean(context, COMMON_PREFS_NAME, key, defValue);
    }


    private static int readInt(Context context, String prefsName, String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? android.content.Context.MODE_MULTI_PROCESS : 0);
        // getInt throws ClassCastException if the key holds a value of another type, so each key
        // must be written and read with one type.
        return prefs.getInt(key, defValue);
    }

    public static int readCommonInt(Context context, String key, int defValue) {
        return readInt(context, COMMON_PREFS_NAME, key, defValue);
    }


    private static long readLong(Context context, String prefsName, String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? android.content.Context.MODE_MULTI_PROCESS : 0);
        return prefs.getLong(key, defValue);
    }

    private static long readCommonLong(Context context, String key, long defValue) {
        return readLong(context, COMMON_PREFS_NAME, key, defValue);
    }


    private static String readString(Context context, String prefsName, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? android.content.Context.MODE_MULTI_PROCESS : 0);
        return prefs.getString(key, defValue);
    }

    private static String readCommonString(Context context, String key, String defValue) {
        return readString(context, COMMON_PREFS_NAME, key, defValue);
    }


    private static void writeBoolean(Context context, String prefsName, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? android.content.Context.MODE_MULTI_PROCESS : 0);
        // commit writes to disk before returning, so the caller blocks until the write is done.
        prefs.edit().putBoolean(key, value).commit();
    }

    private static void writeCommonBoolean(Context context, String key, boolean value) {
        writeBoolean(context, COMMON_PREFS_NAME, key, value);
    }


    private static void writeInt(Context context, String prefsName, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? android.content.Context.MODE_MULTI_PROCESS : 0);
        prefs.edit().putInt(key, value).commit();
    }

    public static void writeCommonInt(Context context, String key, int value) {
        writeInt(context, COMMON_PREFS_NAME, key, value);
    }


    private static void writeLong(Context context, String prefsName, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? android.content.Context.MODE_MULTI_PROCESS : 0);
        prefs.edit().putLong(key, value).commit();
    }

    private static void writeCommonLong(Context context, String key, long value) {
        writeLong(context, COMMON_PREFS_NAME, key, value);
    }


    private static void writeString(Context context, String prefsName, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? android.content.Context.MODE_MULTI_PROCESS : 0);
        prefs.edit().putString(key, value).commit();
    }

    private static void writeCommonString(Context context, String key, String value) {
        writeString(context, COMMON_PREFS_NAME, key, value);
    }

    public static String getCurrentLanguage(Context context) {
        // Passes DEVICE_PREFS_NAME as the default, so an unset "curlanguage" key yields the string
        // "device".
        return readCommonString(context, "curlanguage", DEVICE_PREFS_NAME);
    }

    public static int getIsFirstFlag(Context context) {
        // Returns 0 while the "isFirst" key has never been stored.
        return readCommonInt(context, "isFirst", 0);
    }

    public static long getActiveTime(Context context) {
        return readCommonLong(context, "activetime", 0);
    }

    public static void setActiveTime(Context context, long curent) {
        writeCommonLong(context, "activetime", curent);
    }

    /**
     * Pairs with setFlag as a 0/1 marker: it reads 0 until setFlag stores 1 under the same key.
     */
    public static int getIntFlag(Context context,String flag) {
        return readCommonInt(context, flag, 0);
    }

    public static void setFlag(Context context, String flag){
        writeCommonInt(context, flag, 1);
    }

    /**
     * Each of these three getters returns an empty string while its key is unset.
     */
    public static String getUdCountry(Context context) {
        return readCommonString(context, "UdCountry_20150113", "");
    }

    public static String getUdCamMain(Context context) {
        return readCommonString(context, "UdCamMain_20150113", "");
    }

    public static String getUdCamPre(Context context) {
        return readCommonString(context, "UdCamPre_20150113", "");
    }

    public static boolean isUdFirst(Context context) {
        // Defaults to true, so it reports true until a boolean is stored under this key.
        return readCommonBoolean(context, "UdFirst_20150113", true);
    }

    public static int getMusicVersion(Context context) {
        return readCommonInt(context, "music_v", 0);
    }

    public static void setMusicVersion(Context context,int musicversion) {
        writeCommonInt(context, "music_v", musicversion);
    }

    public static long getCheckTimeVersion(Context context) {
        // Reads 0 when no check time has been stored.
        return readCommonLong(context, "checktime_v", 0);
    }

    public static void setCheckTimeVersion(Context context,long chktne) {
        writeCommonLong(context, "checktime_v", chktne);
    }

    public static int getIsSupport(Context context) {
        return readCommonInt(context, "isSupport", 0);
    }

    public static void setIsSupport(Context context, int is) {
        writeCommonInt(context, "isSupport", is);
    }

    //读取配置的整数值，未设置时返回-1
    public static int getIntValue(Context context,String key){
        // The -1 default differs from the 0 that getIntFlag uses, so an unset key reads
        // differently through the two methods.
        return readCommonInt(context, key, -1);
    }

    public static void setIntValue(Context context, String key, int is) {
        writeCommonInt(context, key, is);
    }

    //FlashMode,闪光灯的模式，默认auto
    public static void setFlashMode(Context context,String mode){
        // putString with a null mode removes the key, after which getFlashMode falls back to its
        // default.
        writeCommonString(context, "FlashMode", mode);
    }

    public static String getFlashMode(Context context){
        return readCommonString(context, "FlashMode", "auto");
    }
}
