package com.torrorex.photo.image.engine;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Disk cache of bitmaps: each key (a tag or a history step index) is one file in the cache
 * folder, holding the pixels at their full size.
 */
public interface BitmapCache {
    void init(Context context);

    /**
     * Stores bitmap under key, replacing an earlier entry. Returns false when it can't be written.
     */
    boolean saveBitmap(Bitmap bitmap, String key);

    boolean saveBitmap(Bitmap bitmap, int key);

    /**
     * A new mutable bitmap at the stored size, or null when there is no such entry.
     */
    Bitmap loadBitmap(String key);

    /**
     * Reads the entry into out, scaled to the size of out. Returns false when there is no entry.
     */
    boolean readBitmap(Bitmap out, String key);

    boolean readBitmap(Bitmap out, int key);

    /**
     * Fills size with the stored width, height, byte count of one row and 1 (0, 0, 0, 0 when
     * there is no entry). Returns whether the entry exists.
     */
    boolean readSize(int[] size, String key);

    boolean readSize(int[] size, int key);

    boolean remove(String key);

    /**
     * The folder that holds the entries.
     */
    String getCachePath();

    /**
     * The file that holds (or will hold) key.
     */
    String resolveKey(String key);
}
