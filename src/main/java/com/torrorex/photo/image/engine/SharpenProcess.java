package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

/**
 * Sharpening (OP_SHARPEN).
 */
public interface SharpenProcess extends ImageOperation {
    int epfSharpen(Bitmap srcBitmap, Bitmap outBitmap, int radius, int eps);

    int multiScaleSharpen(Bitmap srcBitmap, Bitmap outBitmap, int NumLayer);

    int highPassSharpen(Bitmap srcBitmap, Bitmap outBitmap, int radius);

    int commonSharpen(Bitmap srcBitmap, Bitmap outBitmap);
}
