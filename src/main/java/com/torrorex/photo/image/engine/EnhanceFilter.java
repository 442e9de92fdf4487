package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

/**
 * Enhancements (OP_ENHANCE).
 */
public interface EnhanceFilter extends ImageOperation {
    int applyDetailEnhance(Bitmap srcBitmap, Bitmap dstBitmap, int radius, int detail);

    int applyGuidedFilter(Bitmap srcBitmap, Bitmap dstBitmap, int radius, int blurDegree, float adaptiveMask);

    int applyLeeDenoise(Bitmap srcBitmap, Bitmap dstBitmap, int borderLevel, int filterRadius);

    int applyStylization(Bitmap srcBitmap, Bitmap dstBitmap, int level);

    int applyHdrGuided(Bitmap srcBitmap, Bitmap dstBitmap, int radius);

    int applyAdaptHistEqualize(Bitmap srcBitmap, Bitmap dstBitmap, int contextualLevel, int SliceXCount, int SliceYCount);

    int applyTonemapDrago(Bitmap srcBitmap, Bitmap dstBitmap, float saturation, float bias);

    int applyRetinex(Bitmap srcBitmap, Bitmap dstBitmap, float retinexAlpha);

    int applyInvert(Bitmap srcBitmap, Bitmap dstBitmap, int channel);

    int applyPosterize(Bitmap srcBitmap, Bitmap dstBitmap, int cutoff);

    int applyHazeRemove(Bitmap srcBitmap, Bitmap dstBitmap, int enhanceLevel);

    int applyHazeRemoveFast(Bitmap srcBitmap, Bitmap dstBitmap, int enhanceLevel);

    int applyHistMapping(Bitmap srcBitmap, Bitmap dstBitmap, int lutMode);

    int applyBacklightRepair(Bitmap srcBitmap, Bitmap dstBitmap, int repairLevel);

    int applyPinch(Bitmap srcBitmap, Bitmap dstBitmap, int amount);

    int applyTwist(Bitmap srcBitmap, Bitmap dstBitmap, int angle, int startAngle);

    int applyVignette(Bitmap srcBitmap, Bitmap dstBitmap, int vignette, int outerRadius, int innerRadius);
}
