package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

/**
 * Artistic effects (OP_EFFECT).
 */
public interface EffectFilter extends ImageOperation {
    int applyKaleidoscope(Bitmap srcBitmap, Bitmap dstBitmap, int RotateAngle, int startX, int startY, int centerX, int centerY);

    int applyPolarCoordinates(Bitmap srcBitmap, Bitmap dstBitmap, int type, boolean vertical, boolean horizontal);

    int applyPolarCoordinatesCut(Bitmap srcBitmap, Bitmap dstBitmap, int centerX, int centerY, int radius, boolean vertical, boolean horizontal);

    int applyLookThroughGlass(Bitmap srcBitmap, Bitmap dstBitmap, int radius);

    int applySoftenPortrait(Bitmap srcBitmap, Bitmap dstBitmap, int strLow, int strMiddle, int strHigh);

    int applySoftGlow(Bitmap srcBitmap, Bitmap dstBitmap, int highlightRadius, int glowRadius, int glowBrightness);

    int applyFires(Bitmap srcBitmap, Bitmap dstBitmap, int threshold, float sharpness, int radius, int rise);

    int applyAbstraction(Bitmap srcBitmap, Bitmap dstBitmap, int brushSize);

    int applyCrystalize(Bitmap srcBitmap, Bitmap dstBitmap, int cellSize);

    int applyCubism(Bitmap srcBitmap, Bitmap dstBitmap, int cubism, int borderWidth, int borderColor);

    int applyAddNoise(Bitmap srcBitmap, Bitmap dstBitmap, int noiseLevel, boolean gaussian);

    int applyWeave(Bitmap srcBitmap, Bitmap dstBitmap, int X_Filaments, int Y_Filaments, int Fullness);

    int applyWrinkle(Bitmap srcBitmap, Bitmap dstBitmap, int range);

    int applyPhotoFilter(Bitmap srcBitmap, Bitmap dstBitmap, int brightness, int temperature, boolean preserveLuminosity);

    int applyColorTrans(Bitmap srcBitmap, Bitmap dstBitmap, Bitmap maskBitmap, int UseGlobalOpacity);
}
