/*
 * Automatic correction operations that pack their few arguments into int and float arrays and pass
 * them to the inherited process with opType OP_AUTO and an AutoType op index. Each call passes
 * true as the last argument and returns process's result.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.AutoFilter;

public class AutoEffect extends BaseFilterProcessor implements AutoFilter {

    public AutoEffect(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        opType = EditConstants.OpType.OP_AUTO;
    }

    /**
     * The op index is the AutoType declaration position, so reordering those constants changes the
     * requested operation.
     */
    private int opIndex(EditConstants.AutoType type){
        return type.ordinal();
    }

    @Override
    public int autoHistEqualize(Bitmap src, Bitmap dst, int type) {
        return process(src, dst,
                new int[]{type},
                new float[0], opIndex(EditConstants.AutoType.Auto_HistEqualize),
                true);
    }

    @Override
    public int autoLevel(Bitmap src, Bitmap dst, float gamma, boolean isLuminance) {
        // isLuminance travels as 1 or 0 in the only int slot, while gamma goes in the float array.
        return process(src, dst,
                new int[]{isLuminance? 1: 0},
                new float[]{gamma},
                opIndex(EditConstants.AutoType.Auto_Level), true);
    }

    @Override
    public int autoContrast(Bitmap src, Bitmap dst, float contrast, boolean isLuminance) {
        return process(src, dst, new int[]{isLuminance? 1: 0}, new float[]{contrast}, opIndex(EditConstants.AutoType.Auto_Contrast), true);
    }

    @Override
    public int autoGammaCorrection(Bitmap src, Bitmap dst, float window) {
        // Only the float window is passed, with an empty int array.
        return process(src, dst, new int[0], new float[]{window}, opIndex(EditConstants.AutoType.Auto_AdaptiveGammaCorrection), true);
    }

    @Override
    public int autoEnhanceColors(Bitmap src, Bitmap dst) {
        // No parameters at all; the op index alone selects the operation.
        return process(src, dst, new int[0], new float[0], opIndex(EditConstants.AutoType.Auto_EnhanceColors), true);
    }

    @Override
    public int autoEnhanceContrast(Bitmap src, Bitmap dst) {
        return process(src, dst, new int[0], new float[0], opIndex(EditConstants.AutoType.Auto_EnhanceContrast), true);
    }
}
