package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

/**
 * White balance (OP_WHITEBALANCE).
 */
public interface WhiteBalanceProcess extends ImageOperation {
    int autoLevel(Bitmap srcBitmap, Bitmap outBitmap, float multiplicable, boolean gray);

    int useDynamicThreshold(Bitmap srcBitmap, Bitmap outBitmap, int threshold);

    int useLocalSurfaceReflectanceStatistics(Bitmap srcBitmap, Bitmap outBitmap, int percent);

    int useReflectorTheory(Bitmap srcBitmap, Bitmap outBitmap, int percent);

    int useStandardGrayWorldModel(Bitmap srcBitmap, Bitmap outBitmap, int percent);

    int byUserSpecifiedGrayValue(Bitmap srcBitmap, Bitmap outBitmap, int h, int s);
}
