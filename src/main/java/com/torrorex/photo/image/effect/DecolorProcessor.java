/*
 * Maps each decolor request to the inherited process method, passing the DecolorType ordinal as
 * the mode and packing method-specific values into int and float arrays. Variants without tuning
 * values pass empty arrays. Contrast-preserved passes its iteration count and epsilon, threshold
 * passes its threshold, and black-white passes its toWhite value, each as a one-element array.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.DecolorApi;

public class DecolorProcessor extends BaseFilterProcessor implements DecolorApi {

    public DecolorProcessor(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        opType = EditConstants.OpType.OP_DECOLOR;
    }

    /**
     * The mode is the enum ordinal, so reordering the DecolorType constants changes the number
     * sent for every variant.
     */
    private int toDecolorMode(EditConstants.DecolorType decolorType) {
        return decolorType.ordinal();
    }

    @Override
    public int applyAverage(Bitmap src, Bitmap dst) {
        return process(src, dst, new int[0], new float[0], toDecolorMode(EditConstants.DecolorType.Decolor_Average), true);
    }

    @Override
    public int applyContrastPreserved(Bitmap src, Bitmap dst,
                                      int iterationCount, float epsilon) {
        // The iteration count goes in slot 0 of the int array and epsilon in slot 0 of the float
        // array, so process receives both tuning values by position.
        return process(src, dst, new int[]{iterationCount}, new float[]{epsilon}, toDecolorMode(EditConstants.DecolorType.Decolor_ContrastPreserved), true);
    }

    @Override
    public int applyMinChannel(Bitmap src, Bitmap dst) {
        return process(src, dst, new int[0], new float[0], toDecolorMode(EditConstants.DecolorType.Decolor_MinChannel), true);
    }

    @Override
    public int applyMaxChannel(Bitmap src, Bitmap dst) {
        return process(src, dst, new int[0], new float[0], toDecolorMode(EditConstants.DecolorType.Decolor_MaxChannel), true);
    }

    @Override
    public int applyClassic(Bitmap src, Bitmap dst) {
        return process(src, dst, new int[0], new float[0], toDecolorMode(EditConstants.DecolorType.Decolor_Classic), true);
    }

    @Override
    public int applyThreshold(Bitmap src, Bitmap dst, int threshold) {
        // The threshold is forwarded as given, with no range check in this class.
        return process(src, dst, new int[]{threshold}, new float[0], toDecolorMode(EditConstants.DecolorType.Decolor_Threshold), true);
    }

    @Override
    public int applyBlackWhite(Bitmap src, Bitmap dst, int toWhite) {
        // toWhite is passed through unchanged as the single int parameter.
        return process(src, dst, new int[]{toWhite}, new float[0], toDecolorMode(EditConstants.DecolorType.Decolor_BlackWhite), true);
    }

}
