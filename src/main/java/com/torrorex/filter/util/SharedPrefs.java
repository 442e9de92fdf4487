/*
 * Wraps SharedPreferences with typed put and get calls chosen by the runtime class of the value,
 * using the file PREFS_NAME when no name is given. Each write opens an editor, makes one change
 * and flushes it through EditorCompat, which calls apply() when the method exists and commit()
 * otherwise. Reads use the default argument both as the fallback and as the type selector, so a
 * caller must pass a default of the type that was stored.
 */
package com.torrorex.filter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SharedPrefs {

    /**
     * File used by every overload that takes no prefsName.
     */
    public static final String PREFS_NAME = "artify_sp_v0";

    private static SharedPreferences getPrefs(Context context, String prefsName) {
        // Above API 8 the multi-process flag is passed, which makes getSharedPreferences reload
        // the file when another process changed it; at API 8 and below the file opens private.
        return context.getSharedPreferences(prefsName, Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    /**
     * Type is picked by instanceof in a fixed order. A Double 1.5 falls to the last branch and is
     * stored as the string "1.5", and a null value throws from toString.
     */
    public static void putValue(Context context, String prefsName, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            editor.putString(key, value.toString());
        }
        EditorCompat.apply(editor);
    }

    public static void putValue(Context context, String key, Object value) {
        putValue(context, PREFS_NAME, key, value);
    }

    /**
     * Default picks the getter. A default of another type, such as Double, or a null default
     * returns null. A stored value of a different type makes the typed getter throw
     * ClassCastException, for example a string "5" read with an Integer default.
     */
    public static Object getValue(Context context, String prefsName, String key, Object value) {
        Object result = null;
        SharedPreferences prefs = getPrefs(context, prefsName);
        if (value instanceof String) {
            result = prefs.getString(key, (String) value);
        } else if (value instanceof Integer) {
            result = Integer.valueOf(prefs.getInt(key, ((Integer) value).intValue()));
        } else if (value instanceof Boolean) {
            result = Boolean.valueOf(prefs.getBoolean(key, ((Boolean) value).booleanValue()));
        } else if (value instanceof Float) {
            result = Float.valueOf(prefs.getFloat(key, ((Float) value).floatValue()));
        } else if (value instanceof Long) {
            result = Long.valueOf(prefs.getLong(key, ((Long) value).longValue()));
        }
        return result;
    }

    public static Object getValue(Context context, String key, Object value) {
        return getValue(context, PREFS_NAME, key, value);
    }

    public static long getLong(Context context, String key) {
        // A missing key returns the Long default 0; the instanceof check keeps any non-Long result
        // at 0 as well.
        Object obj = getValue(context, key, Long.valueOf((long) 0));
        if (obj != null && (obj instanceof Long)) {
            return ((Long) obj).longValue();
        }
        return 0;
    }

    public static void remove(Context context, String prefsName, String key) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        // Removing a key that is absent is allowed and changes nothing.
        editor.remove(key);
        EditorCompat.apply(editor);
    }

    public static void remove(Context context, String key) {
        remove(context, PREFS_NAME, key);
    }

    public static void clear(Context context, String prefsName) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        // Deletes every key in the named file, not just the keys this class wrote.
        editor.clear();
        EditorCompat.apply(editor);
    }

    public static void clear(Context context) {
        clear(context, PREFS_NAME);
    }

    public static boolean contains(Context context, String prefsName, String key) {
        return getPrefs(context, prefsName).contains(key);
    }

    public static boolean contains(Context context, String key) {
        return contains(context, PREFS_NAME, key);
    }

    public static Map<String, ?> getAll(Context context, String prefsName) {
        // Returns whatever SharedPreferences holds at this moment, keyed by name with values of
        // their stored types.
        return getPrefs(context, prefsName).getAll();
    }

    public static Map<String, ?> getAll(Context context) {
        return getAll(context, PREFS_NAME);
    }

    // Uses Editor.apply() when available, otherwise falls back to commit()
    private static class EditorCompat {
        /**
         * Looked up once by reflection when the class loads; null means the Editor has no apply
         * method, and every write then commits.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * apply() queues the disk write and returns at once, while commit() writes synchronously.
         * If the reflective call throws, control falls through to commit, so the change is still
         * saved.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor, new Object[0]);
                    return;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            }
            // Reached when apply is missing or failed; the boolean it returns is ignored.
            editor.commit();
        }
    }
}
