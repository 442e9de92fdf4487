package com.torrorex.photo.image.effect;

import android.content.Context;

import com.torrorex.photo.image.BitmapEngine;

/**
 * Keeps the last prepared preview operation of an edit screen, so that the screen can replay it
 * on the full-size image when the user saves (CacheSaveAction).
 */
public class ImageWarmer {
    private static ImageWarmer instance;

    private final Context context;
    private CacheOperation pending;
    private int effectId = -1;
    private int index = -1;

    private ImageWarmer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageWarmer getInstance(Context context) {
        if (instance == null) {
            instance = new ImageWarmer(context);
        }
        return instance;
    }

    /**
     * Gets the engine ready for a new edit screen and forgets the earlier screen's operation.
     */
    public void warmUp() {
        BitmapEngine.init(context);
        reset();
    }

    public synchronized void reset() {
        pending = null;
        effectId = -1;
        index = -1;
    }

    /**
     * Notes which effect the next prepared operation belongs to.
     */
    public synchronized void load(int effectId, int index) {
        this.effectId = effectId;
        this.index = index;
    }

    public synchronized void clearPending() {
        pending = null;
    }

    /**
     * Keeps operation as the one to replay, in place of an earlier one.
     */
    public synchronized void record(CacheOperation operation) {
        operation.effectId = effectId;
        operation.index = index;
        pending = operation;
    }

    public synchronized int getPendingCount() {
        return pending == null ? 0 : 1;
    }

    public synchronized CacheOperation getOperation() {
        return pending;
    }
}
