package com.torrorex.photo.image.engine;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Mask blend of the edit tools: out = dst where the mask is white, src where it is black, and a
 * mix of the two in between.
 */
public interface DecolorProcess {
    boolean init(Context context);

    int render(Bitmap src, Bitmap dst, Bitmap mask, Bitmap out, int mode);
}
