/*
 * Static wrappers around SharedPreferences for typed reads and writes, a pipe-separated white list
 * and two identifier strings. Methods ending in 3 take the preferences file name, and those ending
 * in 2 pass PREFS_NAME. Each call reopens the file, adding MODE_MULTI_PROCESS on API 9 and later
 * so that values changed by another process are reloaded, and each write uses commit, which writes
 * to disk synchronously before returning.
 */
package com.torrorex.filter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PrefsHelper {

    public final static String PREFS_NAME = "ToolwizPHoto";
	public final static String KEY_DEVICE = "device";
	public final static String VALUE_TRUE = "true";
	public final static String VALUE_FALSE = "false";

    /**
     * Opens PREFS_NAME without MODE_MULTI_PROCESS, unlike the typed helpers below.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

	private static boolean getBoolean3(Context context,  String name, String key, boolean defaultVal){
		SharedPreferences sp;
		// The same file choice recurs in every helper here.
		if(Build.VERSION.SDK_INT > 8){
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}else{
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE );
		}
		// Returns defaultVal when the key is absent; a value stored under another type makes
		// SharedPreferences throw ClassCastException.
		return sp.getBoolean(key, defaultVal);
	}

	private static boolean getBoolean2(Context context,  String key, boolean defaultVal) {
		return getBoolean3(context, PREFS_NAME, key, defaultVal);
	}

	private static int getInt3(Context context,  String name, String key, int defaultVal){
		SharedPreferences sp;
		if(Build.VERSION.SDK_INT > 8){
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}else{
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE );
		}
		return sp.getInt(key, defaultVal);
	}

    public static int getInt2(Context context, String key, int defaultVal) {
        return getInt3(context, PREFS_NAME, key, defaultVal);
    }

	private static long getLong3(Context context, String name, String key, long defaultVal){
		SharedPreferences sp;
		if(Build.VERSION.SDK_INT > 8){
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}else{
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return sp.getLong(key, defaultVal);
	}

    private static long getLong2(Context context, String key, long defaultVal) {
        return getLong3(context, PREFS_NAME, key, defaultVal);
    }

	private static String getString3(Context context, String name, String key, String defaultVal){
		SharedPreferences sp;
		if(Build.VERSION.SDK_INT > 8){
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}else{
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return sp.getString(key, defaultVal);
	}

    private static String getString2(Context context, String key, String defaultVal) {
        return getString3(context, PREFS_NAME, key, defaultVal);
    }

	public static ArrayList<String> getWhiteList(Context context, String pre, boolean distinct) {
		return getWhiteList(context, PREFS_NAME, pre, distinct);
	}

	/**
	 * 获取白名单列表
	 */
	public static ArrayList<String> getWhiteList(Context context, String name, String pre, boolean distinct) {
		// The whole list is one string under pre + "_white_list"; with nothing stored it defaults
		// to empty, and an empty list is returned.
		String str = getString3(context, name, pre + "_white_list", "");
		ArrayList<String> list = new ArrayList<>();
		if (!TextUtils.isEmpty(str)) {
			// The separator is three pipes, escaped because split takes a regex; split drops
			// trailing empty pieces but keeps inner ones. E.g. "a|||b|||a" gives [a, b] when
			// distinct and [a, b, a] otherwise.
			String[] tmp = str.split("\\|\\|\\|");
			for (String s : Arrays.asList(tmp)) {
				// Distinct keeps the first occurrence and the original order; contains makes this
				// quadratic in list length.
				if(distinct){
					if (!list.contains(s))
						list.add(s);
				}else{
					list.add(s);
				}
			}
		}
		return list;

	}

	/**
	 * Overloads without the flag remove duplicates.
	 */
	public static ArrayList<String> getWhiteList(Context context, String name, String pre){
		return getWhiteList(context, name, pre, true);
	}
	public static ArrayList<String> getWhiteList(Context context, String pre){
		return getWhiteList(context, PREFS_NAME, pre);
	}

	private static void putBoolean3(Context context, String name, String key, boolean value){
		SharedPreferences sp;
		if(Build.VERSION.SDK_INT > 8){
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}else{
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		// Each put opens its own editor and commits a single key, so writing several values means
		// several disk writes.
		sp.edit().putBoolean(key, value).commit();
	}

	private static void putBoolean2(Context context, String key, boolean value) {
        putBoolean3(context, PREFS_NAME, key, value);
    }

	private static void putInt3(Context context, String name, String key, int value){
		SharedPreferences sp;
		if(Build.VERSION.SDK_INT > 8){
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}else{
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		sp.edit().putInt(key, value).commit();
	}

    public static void putInt2(Context context, String key, int value) {
        putInt3(context, PREFS_NAME, key, value);
    }

	private static void putLong3(Context context, String name, String key, long value){
		SharedPreferences sp;
		if(Build.VERSION.SDK_INT > 8){
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}else{
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		sp.edit().putLong(key, value).commit();
	}

    private static void putLong2(Context context, String key, long value) {
        putLong3(context, PREFS_NAME, key, value);
    }

	private static void putString3(Context context, String name, String key, String value){
		SharedPreferences sp;
		if(Build.VERSION.SDK_INT > 8){
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}else{
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		sp.edit().putString(key, value).commit();
	}

    private static void putString2(Context context, String key, String value) {
        putString3(context, PREFS_NAME, key, value);
    }

    /**
     * Empty string when no udid has been stored.
     */
    public static String getUdid(Context context) {
        return getString2(context, "udid", "");
    }

    /**
     * Overwrites any stored value; putString with null removes the key.
     */
    public static void setUdid(Context context, String udid) {
        putString2(context, "udid", udid);
    }

    /**
     * Empty string when no imei has been stored.
     */
    public static String getImei(Context context) {
        return getString2(context, "imei", "");
    }

    public static void setImei(Context context, String imei) {
        putString2(context, "imei", imei);
    }
}
