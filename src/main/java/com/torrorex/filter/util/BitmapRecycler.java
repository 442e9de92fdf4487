/*
 * Process-wide singleton that holds weak references to bitmaps. recycleAll holds the list's
 * monitor for the whole pass. It recycles each referenced bitmap that is still reachable and not
 * yet recycled, clears every reference, empties the list and then asks for a garbage collection.
 */
package com.torrorex.filter.util;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <br/>功能简述:bitmap回收 管理类
 */
public class BitmapRecycler {
    private static BitmapRecycler INSTANCE = new BitmapRecycler();
    public static BitmapRecycler getInstance() {
        return INSTANCE;
    }

    /**
     * Weak references let a listed bitmap be collected elsewhere; such entries just yield null in
     * recycleAll and are cleared without a recycle call.
     */
    private List<WeakReference<Bitmap>> bitmapRefs = new ArrayList<>();

    /**
     * 目前不做任何处理
     * @param bitmap
     */
    public void addBitmap(Bitmap bitmap) {
    }

    /**
     * 回收所有
     */
    public void recycleAll() {
        synchronized (bitmapRefs) {
            try {
                // Iterates by index under the lock, so no other synchronized caller can change the
                // list mid-pass; any exception stops the pass and is only printed.
                for (int i = 0; i < bitmapRefs.size(); i++) {
                    WeakReference<Bitmap> item = bitmapRefs.get(i);
                    if (item != null) {
                        Bitmap bitmap = item.get();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        item.clear();
                    }
                }
                bitmapRefs.clear();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
