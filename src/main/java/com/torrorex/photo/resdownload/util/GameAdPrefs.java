/*
 * Wraps SharedPreferences as a small typed key-value store. Every public method opens the named
 * file through getPrefs, and each "Default" variant passes defaultPrefsName. Writes pick an Editor
 * setter from the runtime type of the value, and reads pick a getter from the runtime type of the
 * default, so a key should be read back with a default of the same boxed type it was written with.
 * All writes, removals and clears go through EditorApplier.
 */
package com.torrorex.photo.resdownload.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class GameAdPrefs {
    public final static String defaultPrefsName = "game_ad_data";

    private static SharedPreferences getPrefs(Context context, String prefsName) {
        // Above API 8 the mode is MODE_PRIVATE plus MODE_MULTI_PROCESS (0 + 4 = 4), so the file is
        // rechecked for changes made by other processes of the app; adding the constants works
        // because they are distinct bit flags.
        return context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String prefsName, String key, Object value) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as a Double, is stored as its toString() text and can only be
            // read back with a String default. A null value also reaches this call, so callers
            // must pass a non-null value.
            editor.putString(key, value.toString());
        }
        EditorApplier.applyEditor(editor);
    }

    public static void putDefault(Context context, String key, Object value) {
        putValue(context, defaultPrefsName, key, value);
    }

    public static Object getValue(Context context, String prefsName, String key, Object defValue) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        // This stays null when defValue is null or of an unlisted type, and the method then
        // returns null without reading the file. For example, getDefault(ctx, "k", 0) autoboxes
        // the default to Integer and takes the getInt branch.
        Object value = null;
        if (defValue instanceof String) {
            value = prefs.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            value = prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            value = prefs.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            value = prefs.getLong(key, (Long) defValue);
        }
        return value;
    }

    public static Object getDefault(Context context, String key, Object defValue) {
        return getValue(context, defaultPrefsName, key, defValue);
    }

    public static long getLong(Context context, String key) {
        Object obj = getDefault(context, key, 0L);
        // The 0L default makes getDefault take the getLong branch, so a missing key yields 0.
        return obj != null && obj instanceof Long ? ((Long) obj).longValue() : 0L;
    }

    public static void removeValue(Context context, String prefsName, String key) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        Editor editor = prefs.edit();
        editor.remove(key);
        EditorApplier.applyEditor(editor);
    }

    public static void removeDefault(Context context, String key) {
        removeValue(context, defaultPrefsName, key);
    }

    public static void clearAll(Context context, String prefsName) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        Editor editor = prefs.edit();
        editor.clear();
        EditorApplier.applyEditor(editor);
    }

    public static void clearDefault(Context context) {
        clearAll(context, defaultPrefsName);
    }

    public static boolean containsValue(Context context, String prefsName, String key) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        return prefs.contains(key);
    }

    public static boolean containsDefault(Context context, String key) {
        return containsValue(context, defaultPrefsName, key);
    }

    public static Map<String, ?> getAllValues(Context context, String prefsName) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        return prefs.getAll();
    }

    public static Map<String, ?> getAllDefault(Context context) {
        return getAllValues(context, defaultPrefsName);
    }

    // Uses Editor.apply() when available, otherwise falls back to commit()
    private static class EditorApplier {
        /**
         * This is resolved once, when the nested class is first used, so the reflective lookup
         * runs only on the first write.
         */
        private static final Method applyMethod = findApplyMethod();

        @SuppressWarnings("unchecked")
        private static Method findApplyMethod() {
            Method method = null;
            try {
                Class cls = Editor.class;
                // The lookup is reflective so this class still loads where Editor has no apply();
                // in that case method stays null.
                method = cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return method;
        }

        public static void applyEditor(Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    // Returning here skips the commit below. Reaching commit means either apply()
                    // was not found or invoking it threw one of the caught exceptions, so the
                    // edits are still written, but synchronously.
                    return;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            }
            editor.commit();
        }

    }
}
