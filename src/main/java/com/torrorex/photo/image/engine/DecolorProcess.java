package com.torrorex.photo.image.engine;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Mask blend of the edit tools: with mode 0 (the edit screens' masks) out = src where the mask is
 * white, dst where it is black, and a mix of the two in between; other modes (the sticker mask,
 * -999) the other way round.
 */
public interface DecolorProcess {
    boolean init(Context context);

    int render(Bitmap src, Bitmap dst, Bitmap mask, Bitmap out, int mode);
}
