/*
 * Stores and reads typed key/value pairs in Android SharedPreferences, in the file named by
 * PREFS_NAME unless another file name is passed. Each operation has a form taking an explicit file
 * name and a shorter form that delegates to it with PREFS_NAME. Writes pick the typed put from the
 * value's runtime class and finish through EditorCompat, which calls apply() when the Editor class
 * has it and commit() otherwise. Reads pick the typed getter from the class of the default, so the
 * default decides which stored type is expected.
 */
package com.torrorex.game.ad.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharedPreferences配置类
 *
 *
 */
public class AdPrefs {
	public static final String PREFS_NAME = "game_ad_data";

	private static SharedPreferences getPrefs(Context context, String prefs_name) {
		// API levels above 8 open the file with MODE_MULTI_PROCESS so values can be shared across
		// processes; older levels fall back to MODE_PRIVATE. Each open may then reload the file, and
		// reloads of a file not written yet that overlap drop the values put meanwhile (the splash's
		// replies write at once on first start), so the methods that open it are synchronized.
		return context.getSharedPreferences(prefs_name, Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
	}

	/**
	 * 存储全局变量
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static synchronized void putValue(Context context, String prefs_name, String key, Object value) {
		SharedPreferences.Editor editor = getPrefs(context, prefs_name).edit();
		// Types other than String, Integer, Boolean, Float and Long are stored as their
		// toString(), so a Double 1.5 becomes the string "1.5" and reads back only as a String; a
		// null value matches no instanceof and throws NullPointerException at toString().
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
			editor.putString(key, value.toString());
		}
		EditorCompat.apply(editor);
	}
	
	public static void putValue(Context context, String key, Object value) {
		putValue(context, PREFS_NAME, key, value);
	}

	/**
	 * 获取全局变量
	 *
	 * @param context
	 * @param key
	 * @param defaultObject
	 * @return null if the type of defaultObject is not supported
	 */
	public static synchronized Object getValue(Context context, String prefs_name, String key, Object defaultObject) {
		SharedPreferences settings = getPrefs(context, prefs_name);
		// A null default, or one of another type such as Double, returns null without reading; if
		// the stored value has a different type than the default, the SharedPreferences getter
		// throws ClassCastException.
		if (defaultObject instanceof String) {
			return settings.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return settings.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return settings.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return settings.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return settings.getLong(key, (Long) defaultObject);
		}
		return null;
	}
	
	public static Object getValue(Context context, String key, Object defaultObject) {
		return getValue(context, PREFS_NAME, key, defaultObject);
	}

	public static long getLong(Context context, String key) {
		// Passing 0L makes getValue use getLong, so an absent key gives 0, and any non-Long result
		// also falls back to 0.
		Object object = getValue(context, key, 0l);
		if (null == object || !(object instanceof Long)) {
			return 0L;
		}
		return (long) ((Long) object);
	}

	public static synchronized void removeValue(Context context, String prefs_name, String key) {
		SharedPreferences.Editor editor = getPrefs(context, prefs_name).edit();
		editor.remove(key);
		EditorCompat.apply(editor);
	}

	public static void removeValue(Context context, String key) {
		removeValue(context, PREFS_NAME, key);
	}
	
	public static synchronized void clear(Context context, String prefs_name) {
		SharedPreferences.Editor editor = getPrefs(context, prefs_name).edit();
		editor.clear();
		EditorCompat.apply(editor);
	}

	public static void clear(Context context) {
		clear(context, PREFS_NAME);
	}
	

	public static synchronized boolean contains(Context context, String prefs_name, String key) {
		return getPrefs(context, prefs_name).contains(key);
	}
	
	public static boolean contains(Context context, String key) {
		return contains(context, PREFS_NAME, key);
	}


	public static synchronized Map<String, ?> getAll(Context context, String prefs_name) {
		return getPrefs(context, prefs_name).getAll();
	}

	public static Map<String, ?> getAll(Context context) {
		return getAll(context, PREFS_NAME);
	}

	private static class EditorCompat {
		/**
		 * Looked up once, when the class is first used; it stays null where
		 * SharedPreferences.Editor has no apply() (API levels below 9).
		 */
		private static final Method APPLY_METHOD = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Method m = SharedPreferences.Editor.class.getMethod("apply");
				return m;
			} catch (NoSuchMethodException ignored) {
			}
			return null;
		}

		/**
		 * apply() writes to disk asynchronously; commit() is the synchronous fallback, used when
		 * the method is missing or when the reflective call throws one of the caught exceptions.
		 */
		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (APPLY_METHOD != null) {
					APPLY_METHOD.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			editor.commit();
		}
	}
}
