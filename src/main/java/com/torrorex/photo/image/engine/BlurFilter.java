package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

/**
 * Blurs (OP_BLUR).
 */
public interface BlurFilter extends ImageOperation {
    int boxBlur(Bitmap src, Bitmap dst, int radius);

    int stackBlur(Bitmap src, Bitmap dst, int radius);

    int zoomBlur(Bitmap src, Bitmap dst, int radius, int centerX, int centerY);

    int radialBlur(Bitmap src, Bitmap dst, int sigma, int centerX, int centerY);

    int motionBlur(Bitmap src, Bitmap dst, int length, float angle);

    int crossBlur(Bitmap src, Bitmap dst, int sigma);

    int farBlur(Bitmap src, Bitmap dst, int length);

    int linearBlur(Bitmap src, Bitmap dst, int sigma);

    int gaussBlur(Bitmap src, Bitmap dst, int sigma);

    int surfaceBlur(Bitmap src, Bitmap dst, int radius, int sigma);
}
