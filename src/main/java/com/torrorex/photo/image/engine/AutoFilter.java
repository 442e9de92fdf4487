package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

/**
 * Automatic corrections (OP_AUTO).
 */
public interface AutoFilter extends ImageOperation {
    int autoHistEqualize(Bitmap src, Bitmap dst, int type);

    int autoLevel(Bitmap src, Bitmap dst, float gamma, boolean isLuminance);

    int autoContrast(Bitmap src, Bitmap dst, float contrast, boolean isLuminance);

    int autoGammaCorrection(Bitmap src, Bitmap dst, float window);

    int autoEnhanceColors(Bitmap src, Bitmap dst);

    int autoEnhanceContrast(Bitmap src, Bitmap dst);
}
