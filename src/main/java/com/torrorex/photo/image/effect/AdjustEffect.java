/*
 * Adjustment filters that turn each call's arguments into an int array and a float array and hand
 * them to the inherited process method, along with an op index taken from an AdjustType constant.
 * The constructor sets opType to OP_ADJUST, and every method here relies on that field when it
 * calls process. Argument order and packing differ for each operation and must match what the
 * engine expects for that index. Most methods return whatever process returns, but adjustLevelRgb
 * can refuse bad input with -4 first. The last argument is true for brightness/contrast, exposure
 * and exposure compensation, and false for the others.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.AdjustOperation;

public class AdjustEffect extends BaseFilterProcessor implements AdjustOperation {

    /**
     * opType is set after super returns, so it holds OP_ADJUST by the time any adjust method below
     * calls process.
     */
    public AdjustEffect(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        opType = EditConstants.OpType.OP_ADJUST;
    }

    /**
     * The op index is the constant's position in the enum declaration, so reordering or inserting
     * AdjustType constants changes which engine operation each method asks for.
     */
    private int opIndex(EditConstants.AdjustType type) {
        return type.ordinal();
    }

    @Override
    public int adjustBrightnessContrast(Bitmap src, Bitmap dst, int brightness, int contrast) {
        // Brightness goes in slot 0 and contrast in slot 1; no float parameters are passed.
        return process(
                src, dst, new int[]{brightness, contrast}, new float[0],
                opIndex(EditConstants.AdjustType.Adjust_BrightnessAndContrast), true
        );
    }

    @Override
    public int adjustExposure(Bitmap src, Bitmap dst, int exposure, int offset) {
        return process(
                src, dst, new int[]{exposure, offset},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_Exposure), true
        );
    }

    @Override
    public int adjustCompensation(Bitmap src, Bitmap dst, int compensation) {
        // Compensation is the only int, and unlike the exposure variants the last argument is
        // false.
        return process(
                src, dst, new int[]{compensation},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_Compensation), false
        );
    }


    @Override
    public int adjustExposureCompensation(Bitmap src, Bitmap dst, int exposure, int compensation, int offset) {
        // The three ints keep argument order: exposure, compensation, offset.
        return process(
                src, dst, new int[]{exposure, compensation, offset},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_ExposureCompensation), true
        );
    }

    @Override
    public int adjustTemperatureVibrance(Bitmap src, Bitmap dst, int vibrance, int temperature) {
        // The array holds temperature first and vibrance second, the reverse of the parameter
        // order, so swapping these would change what the engine gets.
        return process(
                src, dst, new int[]{temperature, vibrance},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_TemperatrueVibrance), false
        );
    }

    @Override
    public int adjustLevel(Bitmap src, Bitmap dst, int min, float gamma, int max, int minOutput, int maxOutput) {
        // Gamma sits between min and max in the signature but is sent alone in the float array;
        // the ints go min, max, minOutput, maxOutput.
        return process(
                src, dst,
                new int[]{min, max, minOutput, maxOutput},
                new float[]{gamma},
                opIndex(EditConstants.AdjustType.Adjust_Level), false
        );
    }

    @Override
    public int adjustLevelRgb(Bitmap src, Bitmap dst, int[] min, float[] gamma, int[] max, int[] minO, int[] maxO) {
        // Returns -4 without calling process when any array is null or an int array is not exactly
        // 4 long; gamma only has to be non-null, and its length is passed through as is.
        if (min == null || max == null || minO == null || maxO == null
                || gamma == null || min.length != 4 || max.length != 4 || minO.length != 4 || maxO.length != 4) {
            return -4;
        }
        // The 16 ints are grouped by channel, four slots each, in the order min, max, minO, maxO:
        // for example, channel 1 fills slots 4 to 7 with min[1], max[1], minO[1], maxO[1].
        int[] params = new int[4 * 4];
        for (int i = 0; i < 4; i++) {
            params[i * 4 + 0] = min[i];
            params[i * 4 + 1] = max[i];
            params[i * 4 + 2] = minO[i];
            params[i * 4 + 3] = maxO[i];
        }
        // A copy of gamma is passed, so nothing done to the float array during process reaches the
        // caller's array.
        return process(
                src, dst, params,
                gamma.clone(),
                opIndex(EditConstants.AdjustType.Adjust_LevelRGB), false
        );
    }

    @Override
    public int adjustCurveRgb(Bitmap src, Bitmap dst, Point[] center, Point[] left, Point[] right, Point[] rightBottom) {
        // 这里坐标系统不一样,引擎的是左上角为原点,此处为左下.
        int numl = left == null ? 0 : left.length;
        // numl counts left, numc counts right, numr counts rightBottom and numl2 counts center; a
        // null array counts as zero points.
        int numc = right == null ? 0 : right.length;
        int numr = rightBottom == null ? 0 : rightBottom.length;
        int numl2 = center == null ? 0 : center.length;
        // Slots 0 to 3 hold the four point counts, and the point groups start at 4, 104, 204 and
        // 304, two ints per point. The first three groups therefore have room for 50 points each
        // before they run into the next group.
        int params[] = new int[504];
        params[0] = numl2;
        params[1] = numl;
        params[2] = numc;
        params[3] = numr;
        // The groups are filled in the order center, left, right, rightBottom, which matches the
        // order of the counts in slots 0 to 3.
        for (int i = 0; i < numl2; i++) {
            // x is capped at 255, and y is flipped with 255 minus y, going to 0 when y is above
            // 255. For example, point (300, 40) becomes (255, 215). Negative values are not
            // clamped.
            params[4 + i * 2] =  center[i].x > 255 ? 255  : center[i].x;
            params[4 + i * 2 + 1] = center[i].y > 255 ? 0 : 255 - center[i].y;
        }
        for (int i = 0; i < numl; i++) {
            params[104 + i * 2] = left[i].x > 255 ? 255 : left[i].x;
            params[104 + i * 2 + 1] = left[i].y > 255 ? 0 : 255 - left[i].y;
        }
        for (int i = 0; i < numc; i++) {
            params[204 + i * 2] = right[i].x > 255 ? 255 : right[i].x;
            params[204 + i * 2 + 1] = right[i].y > 255 ? 0 : 255 - right[i].y;
        }
        for (int i = 0; i < numr; i++) {
            params[304 + i * 2] = rightBottom[i].x > 255 ? 255 : rightBottom[i].x;
            params[304 + i * 2 + 1] = rightBottom[i].y > 255 ? 0 : 255 - rightBottom[i].y;
        }
        return process(
                src, dst, params,
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_CurveRGB), false
        );
    }

    @Override
    public int adjustColorBalance(Bitmap src, Bitmap dst, int[] shadowR, int[] shadowG, int[] shadowB, boolean preserveLum) {
        // Elements 0 to 2 of each array are interleaved as R0,G0,B0,R1,G1,B1,R2,G2,B2, with
        // preserveLum as 1 or 0 in slot 9. Each array needs at least three elements.
        return process(
                src, dst, new int[]{shadowR[0], shadowG[0], shadowB[0], shadowR[1], shadowG[1], shadowB[1], shadowR[2], shadowG[2], shadowB[2], (preserveLum ? 1 : 0)},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_ColorBalance), false
        );
    }

    @Override
    public int adjustHsl(Bitmap src, Bitmap dst, int hue, int saturation, int lightness, boolean sameColor) {
        // sameColor is encoded as 1 or 0 in slot 3, after hue, saturation and lightness.
        return process(
                src, dst, new int[]{hue, saturation, lightness, (sameColor ? 1 : 0)},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_HSL), false
        );
    }

    @Override
    public int adjustTemperature(Bitmap src, Bitmap dst, int temperature) {
        return process(
                src, dst, new int[]{temperature},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_Temperatrue), false
        );
    }

    @Override
    public int adjustVibrance(Bitmap src, Bitmap dst, int vibrance) {
        return process(
                src, dst, new int[]{vibrance},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_Vibrance), false
        );
    }

    @Override
    public int adjustShadowHighlight(Bitmap src, Bitmap dst, int shadow, int highlight, int gray_adjust, int amount, int contrast, int t, int total) {
        // Seven ints in argument order; none of them go into the float array.
        return process(
                src, dst, new int[]{shadow, highlight, gray_adjust,  amount, contrast, t, total},
                new float[0],
                opIndex(EditConstants.AdjustType.Adjust_ShadowAndHighlight), false
        );
    }

    @Override
    public int adjustHslEx(Bitmap src, Bitmap dst, int brightnessR, int saturationR, int contrastR, int brightnessO, int saturationO, int contrastO, int brightnessY, int saturationY, int contrastY, int brightnessG, int saturationG, int contrastG, int brightnessC, int saturationC, int contrastC, int brightnessB, int saturationB, int contrastB, int brightnessP, int saturationP, int contrastP, int amount, boolean gray) {
        // 23 ints: seven groups of brightness, saturation and contrast in R, O, Y, G, C, B, P
        // order fill slots 0 to 20, then amount at 21 and gray as 1 or 0 at 22.
        return process(
                src, dst,
                new int[]{
                        brightnessR, saturationR, contrastR,
                        brightnessO, saturationO, contrastO,
                        brightnessY, saturationY, contrastY,
                        brightnessG, saturationG, contrastG,
                        brightnessC, saturationC, contrastC,
                        brightnessB, saturationB, contrastB,
                        brightnessP, saturationP, contrastP,
                        amount,
                        (gray ? 1 : 0)
                },
                new float[0], opIndex(EditConstants.AdjustType.Adjust_HSLEx), false
        );
    }

}
