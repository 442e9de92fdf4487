/*
 * Blur filters that pass a radius, sigma or length, plus a centre or angle where needed, to the
 * inherited process with opType OP_BLUR and a BlurType op index. Each call passes false as the
 * last argument and returns process's result. Only the zoom and radial blurs build a ScaledParams
 * from the source size, marking the centre coordinates.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BlurFilter;

public class BlurEffect extends BaseFilterProcessor implements BlurFilter {

    public BlurEffect(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        opType = EditConstants.OpType.OP_BLUR;
    }

    /**
     * The op index is the BlurType declaration position, so reordering those constants changes the
     * requested operation.
     */
    private int opIndex(EditConstants.BlurType type) {
        return type.ordinal();
    }

    @Override
    public int boxBlur(Bitmap src, Bitmap dst, int radius) {
        return process(src, dst,
                new int[]{radius},
                new float[0], opIndex(EditConstants.BlurType.Blur_Box),
                false);
    }

    @Override
    public int stackBlur(Bitmap src, Bitmap dst, int radius) {
        return process(src, dst,
                new int[]{radius},
                new float[0], opIndex(EditConstants.BlurType.Blur_Stack),
                false);
    }

    @Override
    public int zoomBlur(Bitmap src, Bitmap dst, int radius, int centerX, int centerY) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        // Only centerX and centerY (indices 1 and 2) are registered for scaling; the radius at
        // index 0 is not. A null source gives a 0x0 size.
        scaledParams = new ScaledParams(w, h).addIntIndex(1).addIntIndex(2);
        return process(src, dst,
                new int[]{radius, centerX, centerY},
                new float[0], opIndex(EditConstants.BlurType.Blur_Zoom),
                false);
    }

    @Override
    public int radialBlur(Bitmap src, Bitmap dst, int sigma, int centerX, int centerY) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        // As with zoomBlur, the centre at indices 1 and 2 is scaled and sigma at index 0 is not.
        scaledParams = new ScaledParams(w, h).addIntIndex(1).addIntIndex(2);
        return process(src, dst,
                new int[]{sigma, centerX, centerY},
                new float[0],  opIndex(EditConstants.BlurType.Blur_Radial),
                false);
    }

    @Override
    public int motionBlur(Bitmap src, Bitmap dst, int length, float angle) {
        // length goes in the int array and angle in the float array.
        return process(src, dst,
                new int[]{length},
                new float[]{angle},  opIndex(EditConstants.BlurType.Blur_Motion),
                false);
    }

    @Override
    public int crossBlur(Bitmap src, Bitmap dst, int sigma) {
        return process(src, dst,
                new int[]{sigma},
                new float[0],  opIndex(EditConstants.BlurType.Blur_Cross),
                false);
    }

    @Override
    public int farBlur(Bitmap src, Bitmap dst, int length) {
        return process(src, dst,
                new int[]{length},
                new float[0],  opIndex(EditConstants.BlurType.Blur_Far),
                false);
    }

    @Override
    public int linearBlur(Bitmap src, Bitmap dst, int sigma) {
        return process(src, dst,
                new int[]{sigma},
                new float[0],  opIndex(EditConstants.BlurType.Blur_Linear),
                false);
    }

    @Override
    public int gaussBlur(Bitmap src, Bitmap dst, int sigma) {
        // Writes sigma to the error log on every call before processing.
        Log.e("tooken-guassblur", "" + sigma);
        return process(src, dst,
                new int[]{sigma},
                new float[0], opIndex(EditConstants.BlurType.Blur_Guass),
                false);
    }

    @Override
    public int surfaceBlur(Bitmap src, Bitmap dst, int radius, int sigma) {
        // radius goes before sigma in the int array.
        return process(src, dst,
                new int[]{radius, sigma},
                new float[0], opIndex(EditConstants.BlurType.Blur_Surface),
                false);
    }
}
