package com.torrorex.photo.image.engine;

import android.content.Context;
import android.graphics.Bitmap;

public interface SimpleEngine {
    boolean init(Context context);

    /**
     * Blurs bitmap in place with the given radius in pixels.
     */
    int blur(Bitmap bitmap, int radius);
}
