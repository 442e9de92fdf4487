/*
 * Turns each effect call into one call to the inherited process, which gets the effect's
 * EffectType ordinal and false as its last argument. Five methods (kaleidoscope, polar cut,
 * crystalize, cubism and weave) first replace the inherited scaledParams field. The new
 * ScaledParams is built from the source width and height and registers some int-array positions;
 * the other methods here don't assign that field. applyColorTrans alone can store the mask in the
 * CacheManager cache, and it calls a process overload that also takes the mask. The int that
 * process returns is handed back unchanged.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EffectFilter;

/**
 * Each apply method packs its arguments into an int array and a float array in a fixed order. It
 * passes them to the inherited process along with the effect's index, so the position of each
 * value in those arrays is what process receives.
 */
public class EffectProcessor extends BaseFilterProcessor implements EffectFilter {

    /**
     * opType is assigned after super returns, so OP_EFFECT replaces any value the base constructor
     * set, and it is in place before any apply method calls process.
     */
    public EffectProcessor(Context context, EditConstants.Callback2 callback2) {
        super(context, callback2);
        this.opType = EditConstants.OpType.OP_EFFECT;
    }

    /**
     * The index is the constant's declaration position. Reordering or inserting EffectType
     * constants therefore changes the number process receives for every effect after that point.
     */
    private int effectIndex(EditConstants.EffectType type) {
        return type.ordinal();
    }

    @Override
    public int applyKaleidoscope(Bitmap srcBitmap, Bitmap dstBitmap, int RotateAngle, int startX, int startY, int centerX, int centerY) {
        // With a null srcBitmap both sizes stay 0, and process is still called with the null
        // bitmap.
        int tmpInt1 = 0;
        int tmpInt2 = 0;
        if (null != srcBitmap) {
            tmpInt1 = srcBitmap.getWidth();
            tmpInt2 = srcBitmap.getHeight();
        }
        // Registers positions 1 to 4, which hold startX, startY, centerX and centerY; RotateAngle
        // at position 0 is left out.
        this.scaledParams = new ScaledParams(tmpInt1, tmpInt2)
                .addIntIndex(1)
                .addIntIndex(2)
                .addIntIndex(3)
                .addIntIndex(4);
        int[] paints = new int[]{RotateAngle, startX, startY, centerX, centerY};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_Kaleidoscope), false);
    }

    @Override
    public int applyPolarCoordinates(Bitmap srcBitmap, Bitmap dstBitmap, int type, boolean vertical, boolean horizontal) {
        // Only int and float arrays reach process, so booleans travel as 1 for true and 0 for
        // false.
        int[] paints = new int[]{type, vertical ? 1 : 0, horizontal ? 1 : 0};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_PolarCoordinates), false);
    }

    @Override
    public int applyPolarCoordinatesCut(Bitmap srcBitmap, Bitmap dstBitmap, int centerX, int centerY, int radius, boolean vertical, boolean horizontal) {
        int tmpInt1 = 0;
        int tmpInt2 = 0;
        if (null != srcBitmap) {
            tmpInt1 = srcBitmap.getWidth();
            tmpInt2 = srcBitmap.getHeight();
        }
        // Registers positions 0 and 1 (centerX, centerY). The radius at position 2 and the two
        // flags at 3 and 4 are not registered.
        this.scaledParams = new ScaledParams(tmpInt1, tmpInt2)
                .addIntIndex(0)
                .addIntIndex(1);
        // vertical and horizontal become 1 or 0 at positions 3 and 4, after the three ints.
        int[] paints = new int[]{centerX, centerY, radius, vertical ? 1 : 0, horizontal ? 1 : 0};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_PolarCoordinatesCut), false);
    }

    @Override
    public int applyLookThroughGlass(Bitmap srcBitmap, Bitmap dstBitmap, int radius) {
        // A single int: process finds radius at position 0 and gets an empty float array.
        int[] paints = new int[]{radius};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_LookThroughGlass), false);
    }

    @Override
    public int applySoftenPortrait(Bitmap srcBitmap, Bitmap dstBitmap, int strLow, int strMiddle, int strHigh) {
        // The order is low, middle, high, so passing the arguments in a different order changes
        // which strength process reads at each position.
        int[] paints = new int[]{strLow, strMiddle, strHigh};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_SoftenPortrait), false);
    }

    @Override
    public int applySoftGlow(Bitmap srcBitmap, Bitmap dstBitmap, int highlightRadius, int glowRadius, int glowBrightness) {
        // highlightRadius is position 0, glowRadius is 1 and glowBrightness is 2; no scaledParams
        // is set, so none of these is registered with the source size.
        int[] paints = new int[]{highlightRadius, glowRadius, glowBrightness};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_SoftGlow), false);
    }

    @Override
    public int applyFires(Bitmap srcBitmap, Bitmap dstBitmap, int threshold, float sharpness, int radius, int rise) {
        // sharpness is the second parameter but goes into the float array, so the int positions
        // are threshold 0, radius 1 and rise 2.
        int[] paints = new int[]{threshold, radius, rise};
        // sharpness is divided by 100 in float arithmetic before being sent: 50 becomes 0.5 and
        // 150 becomes 1.5, and no range check is applied here.
        float[] paintf = new float[]{sharpness / 100};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_Fires), false);
    }

    @Override
    public int applyAbstraction(Bitmap srcBitmap, Bitmap dstBitmap, int brushSize) {
        int[] paints = new int[]{brushSize};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_Abstraction), false);
    }

    @Override
    public int applyCrystalize(Bitmap srcBitmap, Bitmap dstBitmap, int cellSize) {
        int tmpInt1 = 0;
        int tmpInt2 = 0;
        if (null != srcBitmap) {
            tmpInt1 = srcBitmap.getWidth();
            tmpInt2 = srcBitmap.getHeight();
        }
        // Only cellSize, at position 0, is registered.
        this.scaledParams = new ScaledParams(tmpInt1, tmpInt2)
                .addIntIndex(0);
        int[] paints = new int[]{cellSize};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_Crystalize), false);
    }

    @Override
    public int applyCubism(Bitmap srcBitmap, Bitmap dstBitmap, int cubism, int borderWidth, int borderColor) {
        int tmpInt1 = 0;
        int tmpInt2 = 0;
        if (null != srcBitmap) {
            tmpInt1 = srcBitmap.getWidth();
            tmpInt2 = srcBitmap.getHeight();
        }
        // Registers position 0 (cubism) only; borderWidth at 1 and borderColor at 2 are not
        // registered.
        this.scaledParams = new ScaledParams(tmpInt1, tmpInt2)
                .addIntIndex(0);
        int[] paints = new int[]{cubism, borderWidth, borderColor};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_Cubism), false);
    }

    @Override
    public int applyAddNoise(Bitmap srcBitmap, Bitmap dstBitmap, int noiseLevel, boolean gaussian) {
        // gaussian is sent as 1 or 0 at position 1, after noiseLevel.
        int[] paints = new int[]{noiseLevel, gaussian ? 1 : 0};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_AddNoise), false);
    }

    @Override
    public int applyWeave(Bitmap srcBitmap, Bitmap dstBitmap, int X_Filaments, int Y_Filaments, int Fullness) {
        int tmpInt1 = 0;
        int tmpInt2 = 0;
        if (null != srcBitmap) {
            tmpInt1 = srcBitmap.getWidth();
            tmpInt2 = srcBitmap.getHeight();
        }
        // X_Filaments and Y_Filaments at positions 0 and 1 are registered; Fullness at 2 is not.
        this.scaledParams = new ScaledParams(tmpInt1, tmpInt2)
                .addIntIndex(0)
                .addIntIndex(1);
        int[] paints = new int[]{X_Filaments, Y_Filaments, Fullness};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_Weave), false);
    }

    @Override
    public int applyWrinkle(Bitmap srcBitmap, Bitmap dstBitmap, int range) {
        // range is the only value, at int position 0.
        int[] paints = new int[]{range};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_Wrinkle), false);
    }

    @Override
    public int applyPhotoFilter(Bitmap srcBitmap, Bitmap dstBitmap, int brightness, int temperature, boolean preserveLuminosity) {
        // preserveLuminosity is sent as 1 or 0 at position 2, after brightness and temperature.
        int[] paints = new int[]{brightness, temperature, preserveLuminosity ? 1 : 0};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_PhotoFilter), false);
    }

    @Override
    public int applyColorTrans(Bitmap srcBitmap, Bitmap dstBitmap, Bitmap maskBitmap, int UseGlobalOpacity) {
        // UseGlobalOpacity is the only int value; the mask is not put in either array and reaches
        // process as its own argument.
        int[] paints = new int[]{UseGlobalOpacity};
        float[] paintf = new float[]{};
        // The mask is written under the fixed name MASK_CACHE_TMP before process runs, so every
        // call overwrites the same entry. Afterwards maskCacheName and paramString stay set to that
        // name.
        if (useMaskCache) {
            // The cache is obtained from CacheManager with the context held by this processor.
            // When useMaskCache is false, no cache is touched, and maskCacheName and paramString
            // keep whatever values they already had.
            BitmapCache bitmapCache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = maskCacheName;
            bitmapCache.saveBitmap(maskBitmap, maskCacheName);
        }
        // This overload of process also gets maskBitmap directly, whether or not it was cached.
        return this.process(srcBitmap, dstBitmap, maskBitmap, paints, paintf, effectIndex(EditConstants.EffectType.Effect_ColorTrans), false);
    }

}
