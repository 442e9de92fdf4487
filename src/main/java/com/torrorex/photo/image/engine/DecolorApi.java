package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

/**
 * Black-and-white conversions (OP_DECOLOR).
 */
public interface DecolorApi extends ImageOperation {
    int applyAverage(Bitmap src, Bitmap dst);

    int applyContrastPreserved(Bitmap src, Bitmap dst, int iterationCount, float epsilon);

    int applyMinChannel(Bitmap src, Bitmap dst);

    int applyMaxChannel(Bitmap src, Bitmap dst);

    int applyClassic(Bitmap src, Bitmap dst);

    int applyThreshold(Bitmap src, Bitmap dst, int threshold);

    int applyBlackWhite(Bitmap src, Bitmap dst, int toWhite);
}
