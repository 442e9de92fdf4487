package com.torrorex.photo.image;

import android.graphics.Bitmap;

/**
 * Carries a bitmap between the edit screens and the engine.
 */
public class BitmapHolder {
    private final Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    /**
     * A bitmap that is present, not recycled and not empty.
     */
    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }
}
