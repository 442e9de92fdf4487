package com.torrorex.filter.util;

import android.content.Context;

/**
 * Camera options stored through SharedPrefs under fixed keys.
 */
public class CameraSettings {

    /**
     * 0 when nothing has been stored yet.
     */
    public static int getCameraRect(Context context) {
        return (Integer) SharedPrefs.getValue(context, "CameraRectModel", Integer.valueOf(0));
    }

    public static void setCameraRect(Context context, int rect) {
        SharedPrefs.putValue(context, "CameraRectModel", Integer.valueOf(rect));
    }

    /**
     * 定时拍摄时间，默认0
     *
     * @param context apk context
     * @return int
     */
    public static int getCaptureDelay(Context context) {
        // 0 means no delay when unset.
        return (Integer) SharedPrefs.getValue(context, "CaptureDelayModel", Integer.valueOf(0));
    }

    public static void setCaptureDelay(Context context, int delay) {
        SharedPrefs.putValue(context, "CaptureDelayModel", Integer.valueOf(delay));
    }

    /**
     * 获取设置的int值，默认1
     *
     * @param context 上下文
     * @param key     key
     * @return int
     */
    public static int getInt(Context context, String key) {
        // Unlike the named getters above, an unset key here gives 1, not 0.
        return (Integer) SharedPrefs.getValue(context, key, Integer.valueOf(1));
    }

    /**
     * 存储int值
     *
     * @param context 上下文
     * @param key     key
     * @param ds      值
     */
    public static void putInt(Context context, String key, int ds) {
        SharedPrefs.putValue(context, key, Integer.valueOf(ds));
    }
}
