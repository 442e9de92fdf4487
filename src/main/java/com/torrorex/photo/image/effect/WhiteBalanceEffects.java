/*
 * Routes white balance corrections through the inherited process: each method places its settings
 * at fixed positions of an int and a float array and selects the algorithm by WhiteBalanceType
 * ordinal, always passing true as the last argument of process. The constructor sets opType to
 * OP_WHITEBALANCE. Only byUserSpecifiedGrayValue also builds a ScaledParams, so that its two int
 * settings follow a change of processing width.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.WhiteBalanceProcess;

public class WhiteBalanceEffects extends BaseFilterProcessor implements WhiteBalanceProcess {
    /**
     * The result is the constant's declaration position, so reordering WhiteBalanceType changes
     * what each method sends to process.
     */
    private int whiteBalanceIndex(EditConstants.WhiteBalanceType type) {
        return type.ordinal();
    }

    public WhiteBalanceEffects(Context context, EditConstants.Callback2 loadLisrener) {
        super(context, loadLisrener);
        opType = EditConstants.OpType.OP_WHITEBALANCE;
    }

    /**
     * gray becomes int index 0 as 1 or 0 and multiplicable is the sole float; the two arrays are
     * indexed separately.
     */
    @Override
    public int autoLevel(Bitmap srcBitmap, Bitmap outBitmap, float multiplicable, boolean gray) {
        int[] intValues = new int[1];
        intValues[0] = gray ? 1 : 0;
        float[] floatValues = new float[1];
        floatValues[0] = multiplicable;
        int result = process(srcBitmap, outBitmap, intValues, floatValues, whiteBalanceIndex(EditConstants.WhiteBalanceType.WhiteBalance_AutoLevel), true);
        return result;
    }

    /**
     * threshold is the only setting, at int index 0.
     */
    @Override
    public int useDynamicThreshold(Bitmap srcBitmap, Bitmap outBitmap, int threshold) {
        int[] intValues = new int[1];
        intValues[0] = threshold;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, whiteBalanceIndex(EditConstants.WhiteBalanceType.WhiteBalance_UseDynamicThreshold), true);
        return result;
    }

    /**
     * The three percent-based methods share one layout, percent at int index 0, and differ only in
     * the WhiteBalanceType index.
     */
    @Override
    public int useLocalSurfaceReflectanceStatistics(Bitmap srcBitmap, Bitmap outBitmap, int percent) {
        int[] intValues = new int[1];
        intValues[0] = percent;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, whiteBalanceIndex(EditConstants.WhiteBalanceType.WhiteBalance_UseLocalSurfaceReflectanceStatistics), true);
        return result;
    }

    @Override
    public int useReflectorTheory(Bitmap srcBitmap, Bitmap outBitmap, int percent) {
        int[] intValues = new int[1];
        intValues[0] = percent;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, whiteBalanceIndex(EditConstants.WhiteBalanceType.WhiteBalance_UseReflectorTheory), true);
        return result;
    }

    @Override
    public int useStandardGrayWorldModel(Bitmap srcBitmap, Bitmap outBitmap, int percent) {
        int[] intValues = new int[1];
        intValues[0] = percent;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, whiteBalanceIndex(EditConstants.WhiteBalanceType.WhiteBalance_UseStandardGrayWorldModel), true);
        return result;
    }

    @Override
    public int byUserSpecifiedGrayValue(Bitmap srcBitmap, Bitmap outBitmap, int h, int s) {

        int param_size = 0;
        int height = 0;
        if (srcBitmap != null) {
            param_size = srcBitmap.getWidth();
            height = srcBitmap.getHeight();
        }
        // h and s at indices 0 and 1 are marked for scaling by processing width over srcBitmap's
        // width; a 1200-pixel source processed at 600 halves them, so h 30 becomes 15. A null
        // srcBitmap leaves the size at 0 and apply returns -1 without scaling.
        scaledParams = new ScaledParams(param_size, height).addIntIndex(0).addIntIndex(1);

        int[] intValues = new int[2];
        intValues[0] = h;
        intValues[1] = s;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, whiteBalanceIndex(EditConstants.WhiteBalanceType.WhiteBalance_ByUserSpecifiedGrayValue), true);
        return result;
    }
}
