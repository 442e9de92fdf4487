/*
 * Maps each enhancement call onto the inherited process by packing its arguments into int and
 * float arrays, picking the operation by its EnhanceType ordinal, and returning the int result as
 * is. applyTonemapDrago and applyRetinex send only floats, and applyGuidedFilter sends both kinds.
 * The other methods send ints with an empty float array. applyVignette is the only method here
 * that replaces scaledParams before calling process; the others don't assign that inherited field.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.EnhanceFilter;

/**
 * Same positional packing as EffectProcessor. Every call here passes true as the last argument to
 * process, where EffectProcessor passes false.
 */
public class EnhanceProcessor extends BaseFilterProcessor implements EnhanceFilter {

    /**
     * opType is assigned after super returns, so OP_ENHANCE replaces any value the base
     * constructor set before any apply method runs.
     */
    public EnhanceProcessor(Context context, EditConstants.Callback2 callback2) {
        super(context,callback2);
        this.opType = EditConstants.OpType.OP_ENHANCE;
    }

    /**
     * The result is the constant's declaration position, so adding or reordering EnhanceType
     * constants shifts the index sent for every later operation.
     */
    private int enhanceIndex(EditConstants.EnhanceType type) {
        return type.ordinal();
    }

    @Override
    public int applyDetailEnhance(Bitmap srcBitmap, Bitmap dstBitmap, int radius, int detail) {
        int[] paints = new int[]{radius, detail};
        float[] paintf = new float[]{};
        // The int array order is radius then detail; process reads values by position, not by
        // name.
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_DetailEnhanceByGuidedFilter), true);
    }

    @Override
    public int applyGuidedFilter(Bitmap srcBitmap, Bitmap dstBitmap, int radius, int blurDegree, float adaptiveMask) {
        // radius is int position 0 and blurDegree is 1. adaptiveMask goes into the float array as
        // given, without the kind of division applyFires applies.
        int[] paints = new int[]{radius, blurDegree};
        float[] paintf = new float[]{adaptiveMask};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_GuidedFilter), true);
    }

    @Override
    public int applyLeeDenoise(Bitmap srcBitmap, Bitmap dstBitmap, int borderLevel, int filterRadius) {
        // borderLevel is position 0 and filterRadius is 1; reversing them would give process each
        // value in the other's place.
        int[] paints = new int[]{borderLevel, filterRadius};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_LeeDenoise), true);
    }

    @Override
    public int applyStylization(Bitmap srcBitmap, Bitmap dstBitmap, int level) {
        // level is the only value, at int position 0.
        int[] paints = new int[]{level};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_Stylization), true);
    }

    @Override
    public int applyHdrGuided(Bitmap srcBitmap, Bitmap dstBitmap, int radius) {
        // radius is the only value; unlike applyVignette, no scaledParams is built, so it is not
        // registered with the source size.
        int[] paints = new int[]{radius};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_HDRBasedOnGuidedFilter), true);
    }

    @Override
    public int applyAdaptHistEqualize(Bitmap srcBitmap, Bitmap dstBitmap, int contextualLevel, int SliceXCount, int SliceYCount) {
        // contextualLevel is position 0, SliceXCount is 1 and SliceYCount is 2.
        int[] paints = new int[]{contextualLevel, SliceXCount, SliceYCount};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_AdaptHistgramEqualize), true);
    }

    @Override
    public int applyTonemapDrago(Bitmap srcBitmap, Bitmap dstBitmap, float saturation, float bias) {
        // No int values are sent. saturation is float position 0 and bias is position 1, in
        // parameter order.
        int[] paints = new int[]{};
        float[] paintf = new float[]{saturation, bias};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_TonemapDrago), true);
    }

    @Override
    public int applyRetinex(Bitmap srcBitmap, Bitmap dstBitmap, float retinexAlpha) {
        // retinexAlpha is the only value, at float position 0, with an empty int array.
        int[] paints = new int[]{};
        float[] paintf = new float[]{retinexAlpha};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_Retinex), true);
    }

    @Override
    public int applyInvert(Bitmap srcBitmap, Bitmap dstBitmap, int channel) {
        // channel is the only value, at int position 0.
        int[] paints = new int[]{channel};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_Invert), true);
    }

    @Override
    public int applyPosterize(Bitmap srcBitmap, Bitmap dstBitmap, int cutoff) {
        // cutoff is the only value, at int position 0.
        int[] paints = new int[]{cutoff};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_Posterize), true);
    }

    @Override
    public int applyHazeRemove(Bitmap srcBitmap, Bitmap dstBitmap, int enhanceLevel) {
        // applyHazeRemoveFast packs enhanceLevel in exactly the same way, so only the EnhanceType
        // ordinal tells process which of the two to run.
        int[] paints = new int[]{enhanceLevel};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_HazeRemove), true);
    }

    @Override
    public int applyHazeRemoveFast(Bitmap srcBitmap, Bitmap dstBitmap, int enhanceLevel) {
        int[] paints = new int[]{enhanceLevel};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_HazeRemoveFast), true);
    }

    @Override
    public int applyHistMapping(Bitmap srcBitmap, Bitmap dstBitmap, int lutMode) {
        // lutMode is sent as a plain int at position 0.
        int[] paints = new int[]{lutMode};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_HistMapping), true);
    }

    @Override
    public int applyBacklightRepair(Bitmap srcBitmap, Bitmap dstBitmap, int repairLevel) {
        // repairLevel is the only value, at int position 0.
        int[] paints = new int[]{repairLevel};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_BacklightRepair), true);
    }

    @Override
    public int applyPinch(Bitmap srcBitmap, Bitmap dstBitmap, int amount) {
        // amount is the only value, at int position 0.
        int[] paints = new int[]{amount};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_Pinch), true);
    }

    @Override
    public int applyTwist(Bitmap srcBitmap, Bitmap dstBitmap, int angle, int startAngle) {
        // angle is position 0 and startAngle is 1.
        int[] paints = new int[]{angle, startAngle};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_Twist), true);
    }

    @Override
    public int applyVignette(Bitmap srcBitmap, Bitmap dstBitmap, int vignette, int outerRadius, int innerRadius) {
        // A null srcBitmap leaves both sizes at 0, and process is still called with it.
        int tmpInt1 = 0;
        int tmpInt2 = 0;
        if (null != srcBitmap) {
            tmpInt1 = srcBitmap.getWidth();
            tmpInt2 = srcBitmap.getHeight();
        }
        // Registers outerRadius and innerRadius at positions 1 and 2; the vignette amount at
        // position 0 is left out.
        this.scaledParams = new ScaledParams(tmpInt1, tmpInt2)
                .addIntIndex(1)
                .addIntIndex(2);
        int[] paints = new int[]{vignette, outerRadius, innerRadius};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, enhanceIndex(EditConstants.EnhanceType.Enhance_Vignette), true);
    }
}
