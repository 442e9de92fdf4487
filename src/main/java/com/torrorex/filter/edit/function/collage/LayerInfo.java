/*
 * Holds one layer's geometry, text and bitmap. setBitmap keeps a private mutable copy of the given
 * bitmap and recycles the one it replaces. updateKey reports whether the key actually changed, and
 * recycleBitmap frees the bitmap and clears the field.
 */
package com.torrorex.filter.edit.function.collage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class LayerInfo {

    public String text = "";
    public int[] position = new int[2];
    public int[] size = new int[2];
    public int[] origin = new int[2];
    public int[] center = new int[2];
    public int scale = 1;
    public List<int[]> points = new ArrayList<int[]>();
    public int mode = 0;
    public Bitmap bitmap;
    public String name;
    public String path;
    public String tag;
    String key;

    /**
     * The old bitmap is kept unless a copy succeeds. A null or recycled input, or a failed copy,
     * whose Throwable is caught, leaves the field as it was.
     */
    public void setBitmap(Bitmap bmp) {
        Bitmap newBmp = null;
        if (bmp != null && !bmp.isRecycled()) {
            try {
                newBmp = bmp.copy(bmp.getConfig(), true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (newBmp != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = newBmp;
        }
    }

    public boolean updateKey(String newKey) {
        boolean needUpdate = false;
        // The reference test covers two nulls, or the same string, as no change. If only key is
        // null, or equals returns false (for example when newKey is null), the key is replaced and
        // true is returned.
        if (key != newKey && (key == null || !key.equals(newKey))) {
            key = newKey;
            needUpdate = true;
        }
        return needUpdate;
    }

    public String getKey() {
        return key;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The field is cleared even when the bitmap was already recycled.
        bitmap = null;
    }
}
