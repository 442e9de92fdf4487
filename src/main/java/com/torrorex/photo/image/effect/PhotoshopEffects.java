/*
 * Maps each named image effect onto one generic call: a method copies its arguments into an int
 * array and a float array at fixed positions and hands them, with the source and output bitmaps,
 * to the inherited process along with the effect's PsType ordinal. Methods that take a third
 * bitmap may first write the inherited fields maskCacheName, paramString and scaledParams, so
 * those writes must come before process in the same method. waterReflection, waterReflectionEx and
 * texturixer can build a ScaledParams so that chosen values follow a change of processing width.
 * Boolean options are encoded as 1 or 0, and every effect method returns process's int result
 * unchanged.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.PsProcess;

public class PhotoshopEffects extends BaseFilterProcessor implements PsProcess {

    public PhotoshopEffects(Context context, EditConstants.Callback2 loadLisrener) {
        super(context, loadLisrener);
        // opType is assigned after super returns, so anything that reads it during the base
        // constructor sees whatever value it held before this line.
        opType = EditConstants.OpType.OP_PS;
    }

    /**
     * The index is the constant's declaration position in PsType, so inserting or reordering
     * constants there changes the number every method here sends to process.
     */
    private int psIndex(EditConstants.PsType type) {
        return type.ordinal();
    }

    /**
     * Four ints go in parameter order at indices 0 to 3 with an empty float array; the index
     * layout is the only contract with process, so the order of these assignments matters more
     * than the names.
     */
    @Override
    public int photoCopy(Bitmap srcBitmap, Bitmap outBitmap, int threshold, int opacity, int smoothness, int denoise) {

        int[] intValues = new int[4];
        intValues[0] = threshold;
        intValues[1] = opacity;
        intValues[2] = smoothness;
        intValues[3] = denoise;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_PhotoCopy), false);
        return result;
    }

    /**
     * The second bitmap is named maskBitmap but takes the output position in process, the slot
     * outBitmap takes elsewhere; threshold is the only setting.
     */
    @Override
    public int splash(Bitmap srcBitmap, Bitmap maskBitmap, int threshold) {

        int[] intValues = new int[1];
        intValues[0] = threshold;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, maskBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Splash), false);
        return result;
    }

    /**
     * Thirty-six ints are copied in parameter order to indices 0 to 35 and adop is stored at index
     * 36 as 1 or 0, giving 37 entries; adding or removing a parameter shifts every later index
     * that process reads.
     */
    @Override
    public int selectiveColor(Bitmap srcBitmap, Bitmap outBitmap, int reds, int yellows, int greens, int cyans, int blues, int magentas, int whites, int neutrals, int blacks, int redv, int yellowv, int greenv, int cyanv, int bluev, int magentav, int whitev, int neutralv, int blackv, int rrv, int ryv, int rgv, int rcv, int rbv, int rmv, int ryv1, int yyv, int ygv, int ycv, int ybv, int ymv, int ywv, int yyv1, int gyv, int ggv, int gcv, int gbv, boolean adop) {

        int[] intValues = new int[37];
        intValues[0] = reds;
        intValues[1] = yellows;
        intValues[2] = greens;
        intValues[3] = cyans;
        intValues[4] = blues;
        intValues[5] = magentas;
        intValues[6] = whites;
        intValues[7] = neutrals;
        intValues[8] = blacks;
        intValues[9] = redv;
        intValues[10] = yellowv;
        intValues[11] = greenv;
        intValues[12] = cyanv;
        intValues[13] = bluev;
        intValues[14] = magentav;
        intValues[15] = whitev;
        intValues[16] = neutralv;
        intValues[17] = blackv;
        intValues[18] = rrv;
        intValues[19] = ryv;
        intValues[20] = rgv;
        intValues[21] = rcv;
        intValues[22] = rbv;
        intValues[23] = rmv;
        intValues[24] = ryv1;
        intValues[25] = yyv;
        intValues[26] = ygv;
        intValues[27] = ycv;
        intValues[28] = ybv;
        intValues[29] = ymv;
        intValues[30] = ywv;
        intValues[31] = yyv1;
        intValues[32] = gyv;
        intValues[33] = ggv;
        intValues[34] = gcv;
        intValues[35] = gbv;
        intValues[36] = (adop ? 1 : 0);
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_SelectiveColor), false);
        return result;
    }

    /**
     * intValues holds the eight fixed settings at 0 to 7, count at 8 and the first count entries
     * of points from 9 on; with count 3 the array has 12 entries and points[0], points[1] and
     * points[2] land at 9, 10 and 11. points needs at least count entries or the copy throws
     * ArrayIndexOutOfBoundsException, and colors must be non-null because it is cloned. The whole
     * colors array, not only count values, becomes the float array.
     */
    @Override
    public int linearGradient(Bitmap srcBitmap, Bitmap maskBitmap, int sx, int sy, int ex, int ey, int opacity, int dithering, boolean revert, boolean transparency, int[] points, float[] colors, int count) {

        int[] baseIntValues = new int[]{sx, sy, ex, ey, opacity, dithering, (revert ? 1 : 0), (transparency ? 1 : 0)};
        int[] intValues = new int[8 + 1 + count];
        for (int i = 0; i < baseIntValues.length; i++) {
            intValues[i] = baseIntValues[i];
        }

        intValues[8] = count;
        for (int i = 0; i < count; i++) {
            intValues[i + 9] = points[i];
        }
        // clone gives process its own copy, so the caller's colors array is not the one handed
        // over.
        int result = process(srcBitmap, maskBitmap, intValues, colors.clone(), psIndex(EditConstants.PsType.PS_LinearGradient), false);
        return result;
    }

    /**
     * Same layout as linearGradient: fixed settings at 0 to 7, count at 8, points from 9 and a
     * copy of colors as the float array; only the PsType index differs.
     */
    @Override
    public int radialGradient(Bitmap srcBitmap, Bitmap maskBitmap, int sx, int sy, int ex, int ey, int opacity, int dithering, boolean revert, boolean transparency, int[] points, float[] colors, int count) {

        int[] baseIntValues = new int[]{sx, sy, ex, ey, opacity, dithering, (revert ? 1 : 0), (transparency ? 1 : 0)};
        int[] intValues = new int[8 + 1 + count];
        for (int i = 0; i < baseIntValues.length; i++) {
            intValues[i] = baseIntValues[i];
        }
        intValues[8] = count;
        for (int i = 0; i < count; i++) {
            intValues[i + 9] = points[i];
        }
        int result = process(srcBitmap, maskBitmap, intValues, colors.clone(), psIndex(EditConstants.PsType.PS_RadialGradient), false);
        return result;
    }

    /**
     * radius and intensity go to indices 0 and 1; no ScaledParams is built here, so this method
     * does not mark radius for width scaling.
     */
    @Override
    public int medianBlur(Bitmap srcBitmap, Bitmap outBitmap, int radius, int intensity) {

        int[] intValues = new int[2];
        intValues[0] = radius;
        intValues[1] = intensity;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_MedianBlur), false);
        return result;
    }

    @Override
    public int unsharpMask(Bitmap srcBitmap, Bitmap outBitmap, int amount, int radius, int threshold) {

        int[] intValues = new int[3];
        intValues[0] = amount;
        intValues[1] = radius;
        intValues[2] = threshold;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_UnsharpMask), false);
        return result;
    }

    /**
     * Seven ints are passed unchanged in parameter order, resetSeed at 5 and seed at 6, with no
     * float values.
     */
    @Override
    public int cloud(Bitmap srcBitmap, Bitmap outBitmap, int opacity, int clustering, int coverage, int light, int cloud, int resetSeed, int seed) {

        int[] intValues = new int[7];
        intValues[0] = opacity;
        intValues[1] = clustering;
        intValues[2] = coverage;
        intValues[3] = light;
        intValues[4] = cloud;
        intValues[5] = resetSeed;
        intValues[6] = seed;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Cloud), false);
        return result;
    }

    /**
     * The two cut values go to the float array at 0 and 1 while smooth, bright and seed fill the
     * int array at 0 to 2; the two arrays are indexed independently.
     */
    @Override
    public int differentCloud(Bitmap srcBitmap, Bitmap outBitmap, float loCut, float hiCut, int smooth, int bright, int seed) {

        int[] intValues = new int[3];
        intValues[0] = smooth;
        intValues[1] = bright;
        intValues[2] = seed;
        float[] floatValues = new float[2];
        floatValues[0] = loCut;
        floatValues[1] = hiCut;
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_DifferentCloud), false);
        return result;
    }

    /**
     * offset, count and feather sit at 0 to 2; count here is an effect setting, not an array
     * length as in the gradient methods.
     */
    @Override
    public int fragment(Bitmap srcBitmap, Bitmap outBitmap, int offset, int count, int feather) {

        int[] intValues = new int[3];
        intValues[0] = offset;
        intValues[1] = count;
        intValues[2] = feather;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Fragment), false);
        return result;
    }

    @Override
    public int findEdges(Bitmap srcBitmap, Bitmap outBitmap, int intensity) {

        int[] intValues = new int[1];
        intValues[0] = intensity;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_FindEdges), false);
        return result;
    }

    /**
     * edgeWidth, edgeBright and smooth go to indices 0 to 2 in parameter order, with an empty
     * float array.
     */
    @Override
    public int glowingEdges(Bitmap srcBitmap, Bitmap outBitmap, int edgeWidth, int edgeBright, int smooth) {

        int[] intValues = new int[3];
        intValues[0] = edgeWidth;
        intValues[1] = edgeBright;
        intValues[2] = smooth;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_GlowingEdges), false);
        return result;
    }

    /**
     * Same one-int layout as minValue; the two differ only in the PsType index sent.
     */
    @Override
    public int maxValue(Bitmap srcBitmap, Bitmap outBitmap, int radius) {

        int[] intValues = new int[1];
        intValues[0] = radius;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_MaxValue), false);
        return result;
    }

    @Override
    public int minValue(Bitmap srcBitmap, Bitmap outBitmap, int radius) {

        int[] intValues = new int[1];
        intValues[0] = radius;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_MinValue), false);
        return result;
    }

    /**
     * intensity at 0 and caliber at 1, with no float values.
     */
    @Override
    public int rangeFilter(Bitmap srcBitmap, Bitmap outBitmap, int intensity, int caliber) {

        int[] intValues = new int[2];
        intValues[0] = intensity;
        intValues[1] = caliber;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_RangeFilter), false);
        return result;
    }

    @Override
    public int plasma(Bitmap srcBitmap, Bitmap outBitmap, int type, int seed, int density, int maxCell) {

        int[] intValues = new int[4];
        intValues[0] = type;
        intValues[1] = seed;
        intValues[2] = density;
        intValues[3] = maxCell;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Plasma), false);
        return result;
    }

    /**
     * saveSeam is stored first as 1 or 0, ahead of width and height, so index 0 is the flag and
     * indices 1 and 2 are the sizes.
     */
    @Override
    public int generator2DTerrain(Bitmap srcBitmap, Bitmap outBitmap, boolean saveSeam, int width, int height, int blendWith2DTerrain) {

        int[] intValues = new int[4];
        intValues[0] = (saveSeam ? 1 : 0);
        intValues[1] = width;
        intValues[2] = height;
        intValues[3] = blendWith2DTerrain;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Generator2DTerrain), false);
        return result;
    }

    /**
     * eye_x and eye_y are passed as given at indices 0 and 1; no ScaledParams is built here, so
     * this method does not mark the coordinates for rescaling to another processing width.
     */
    @Override
    public int zoomEyes(Bitmap srcBitmap, Bitmap outBitmap, int eye_x, int eye_y, int smooth, int airBibm) {

        int[] intValues = new int[4];
        intValues[0] = eye_x;
        intValues[1] = eye_y;
        intValues[2] = smooth;
        intValues[3] = airBibm;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_ZoomEyes), false);
        return result;
    }

    @Override
    public int removeAcneAndFreckle(Bitmap srcBitmap, Bitmap outBitmap, int red, int green, int blue) {

        int[] intValues = new int[3];
        intValues[0] = red;
        intValues[1] = green;
        intValues[2] = blue;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_RemoveAcneAndFreckle), false);
        return result;
    }

    /**
     * Five ints go in parameter order at 0 to 4, radius first and brightness last.
     */
    @Override
    public int lensBlur(Bitmap srcBitmap, Bitmap outBitmap, int radius, int gap, int factor, int rotate, int brightness) {

        int[] intValues = new int[5];
        intValues[0] = radius;
        intValues[1] = gap;
        intValues[2] = factor;
        intValues[3] = rotate;
        intValues[4] = brightness;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_LensBlur), false);
        return result;
    }

    /**
     * addCloud and addHaze build the same one-int layout with the density at index 0 and differ
     * only in the PsType index.
     */
    @Override
    public int addCloud(Bitmap inputBmp, Bitmap outputBmp, int _density) {
        int[] intValues = new int[1];
        intValues[0] = _density;
        float[] floatValues = new float[0];
        int result = process(inputBmp, outputBmp, intValues, floatValues, psIndex(EditConstants.PsType.PS_AddCloud), false);
        return result;
    }

    @Override
    public int addHaze(Bitmap inputBmp, Bitmap outputBmp, int density) {
        int[] intValues = new int[1];
        intValues[0] = density;
        float[] floatValues = new float[0];
        int result = process(inputBmp, outputBmp, intValues, floatValues, psIndex(EditConstants.PsType.PS_AddHaze), false);
        return result;
    }

    @Override
    public int waterReflection(Bitmap srcBitmap, Bitmap resBitmap, Bitmap maskBitmap, int dis, int paraBright) {
        // With a mask, the mask bitmap is cached under the fixed name "MASK_CACHE_TMP" and that
        // name becomes paramString. Every masked effect in this class uses that same name.
        if (useMaskCache) {
            BitmapCache bitmapCache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = maskCacheName;
            bitmapCache.saveBitmap(maskBitmap, maskCacheName);
        }

        // Both sizes start at 0 so that a null srcBitmap still yields a ScaledParams rather than a
        // NullPointerException.
        int param_size = 0;
        int height = 0;
        if (srcBitmap != null) {
            param_size = srcBitmap.getWidth();
            height = srcBitmap.getHeight();
        }
        // Marks int indices 0 and 1, dis and paraBright, for scaling by processing width over
        // srcBitmap's width: a 2000-pixel source processed at 500 gives a factor of 0.25, so dis
        // 40 becomes 10. With a null srcBitmap the size stays 0 and ScaledParams.apply returns -1
        // without scaling.
        scaledParams = new ScaledParams(param_size, height).addIntIndex(0).addIntIndex(1);

        int[] intValues = new int[]{dis, paraBright};
        float[] floatValues = new float[0];
        // maskBitmap is handed to process as the third bitmap whether or not it was also cached
        // above.
        int result = process(srcBitmap, resBitmap, maskBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_WaterReflection), false);
        return result;
    }

    /**
     * synchronized, so two calls of this method on one instance cannot interleave their writes to
     * maskCacheName, paramString and scaledParams with each other's process call. The other methods
     * here write the same fields without this lock.
     */
    @Override
    public synchronized int waterReflectionEx(Bitmap srcBitmap, Bitmap blurWaterBitmap, Bitmap blurMaskBitmap, Bitmap maskBitmap, int dis, int paraBright, int seed) {

        int param_size = 0;
        int height = 0;

        // The cache is fetched outside the useMaskCache check because the seed-keyed save below
        // runs on every call.
        BitmapCache bitmapCache = CacheManager.getInstance(context);
        // In this method the blurred mask goes under the shared mask name, but paramString is taken
        // from the seed key below rather than from the mask name.
        if (useMaskCache) {
            maskCacheName = "MASK_CACHE_TMP";
            bitmapCache.saveBitmap(blurMaskBitmap, maskCacheName);
        }

        // The key includes the seed, so each seed keeps its own cached background. paramString takes
        // the resolved form of the key, not the raw string.
        String key = "waterbackgoud" + seed;
        bitmapCache.saveBitmap(maskBitmap, key);
        paramString = bitmapCache.resolveKey(key);

        if (srcBitmap != null) {
            param_size = srcBitmap.getWidth();
            height = srcBitmap.getHeight();
        }
        // Only dis and paraBright are marked for scaling; seed at index 2 is passed unscaled.
        scaledParams = new ScaledParams(param_size, height).addIntIndex(0).addIntIndex(1);

        int[] intValues = new int[]{dis, paraBright, seed};
        float[] floatValues = new float[0];
        // maskBitmap itself is not given to process; it reaches it only through the cached key in
        // paramString, while blurMaskBitmap goes in as the third bitmap.
        int result = process(srcBitmap, blurWaterBitmap, blurMaskBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_WaterReflectionEx), false);

        return result;
    }

    /**
     * para is the only setting and goes in the float array; the int array still carries one entry,
     * 0, instead of being empty.
     */
    @Override
    public int handPainting(Bitmap srcBitmap, Bitmap outBitmap, float para) {
        int[] intValues = new int[]{0};
        float[] floatValues = new float[1];
        floatValues[0] = para;
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_HandPainting), false);
        return result;
    }

    @Override
    public int gradientMapFile(Bitmap inputBmp, Bitmap outputBmp, String gradfilex, int dithering) {
        // The gradient file string reaches process through paramString, not through the parameter
        // arrays.
        this.paramString = gradfilex;
        // dithering is the only int; no mask or ScaledParams is set in this method.
        int[] intValues = new int[1];
        intValues[0] = dithering;
        float[] floatValues = new float[0];
        int result = process(inputBmp, outputBmp, intValues, floatValues, psIndex(EditConstants.PsType.PS_GradientMapFile), false);
        return result;
    }

    /**
     * detail, smoothness, insection and dohigh go to indices 0 to 3 in parameter order.
     */
    @Override
    public int chrome(Bitmap srcBitmap, Bitmap outBitmap, int detail, int smoothness, int insection, int dohigh) {

        int[] intValues = new int[4];
        intValues[0] = detail;
        intValues[1] = smoothness;
        intValues[2] = insection;
        intValues[3] = dohigh;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Chrome), false);
        return result;
    }

    /**
     * Unlike waterReflection, the ScaledParams here marks no int indices but is given the cache
     * name, so its apply re-stores the cached pengBitmap at the scaled size and leaves dark,
     * bright, smooth and hardy unchanged. When useMaskCache is off no ScaledParams is built in
     * this method.
     */
    @Override
    public int texturixer(Bitmap srcBitmap, Bitmap desBitmap, Bitmap pengBitmap, int dark, int bright, int smooth, int hardy) {
        if (useMaskCache) {
            BitmapCache bitmapCache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            bitmapCache.saveBitmap(pengBitmap, maskCacheName);
            paramString = maskCacheName;
            int param_size = 0;
            int height = 0;
            if (srcBitmap != null) {
                param_size = srcBitmap.getWidth();
                height = srcBitmap.getHeight();
            }
            // size is srcBitmap's width, or 0 when it is null, in which case apply returns -1
            // before touching the cache.
            scaledParams = new ScaledParams(param_size, height).setCache(context, maskCacheName);

        }
        int[] intValues = new int[4];
        intValues[0] = dark;
        intValues[1] = bright;
        intValues[2] = smooth;
        intValues[3] = hardy;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, desBitmap, pengBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Texturixer), false);
        return result;
    }

    /**
     * pengBitmap is cached under the shared mask name when useMaskCache is on and is also passed
     * to process as the third bitmap; no ScaledParams is built, so wdth and hegt at indices 5 and
     * 6 are not marked for scaling here.
     */
    @Override
    public int pencilSketch(Bitmap srcBitmap, Bitmap outBitmap, Bitmap pengBitmap, int alpha, int darks, int detail, int insect, int motion, int wdth, int hegt, boolean color) {

        if (useMaskCache) {
            BitmapCache bitmapCache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            bitmapCache.saveBitmap(pengBitmap, maskCacheName);
            paramString = maskCacheName;
        }

        int[] intValues = new int[8];
        intValues[0] = alpha;
        intValues[1] = darks;
        intValues[2] = detail;
        intValues[3] = insect;
        intValues[4] = motion;
        intValues[5] = wdth;
        intValues[6] = hegt;
        intValues[7] = (color ? 1 : 0);
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, pengBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_PencilSkecth), false);
        return result;
    }

    /**
     * The only method in this class that passes true as the last argument of process; all the
     * others pass false.
     */
    @Override
    public int urban(Bitmap srcBitmap, Bitmap outBitmap, Bitmap pengwei, int amount) {
        if (useMaskCache) {
            BitmapCache bitmapCache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            bitmapCache.saveBitmap(pengwei, maskCacheName);
            paramString = maskCacheName;
        }

        int[] intValues = new int[1];
        intValues[0] = amount;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, pengwei, intValues, floatValues, psIndex(EditConstants.PsType.PS_Urban), true);
        return result;
    }

    /**
     * delRed is stored at index 6 as 1 or 0, between colorSeg2 and redDelt, so the nine ints stay
     * in parameter order.
     */
    @Override
    public int blackAndWhite(Bitmap srcBitmap, Bitmap outBitmap, int autolevel, int blackdelt, int whitedelt, int layerModel, int colorSeg1, int colorSeg2, boolean delRed, int redDelt, int colorMode) {

        int[] intValues = new int[9];
        intValues[0] = autolevel;
        intValues[1] = blackdelt;
        intValues[2] = whitedelt;
        intValues[3] = layerModel;
        intValues[4] = colorSeg1;
        intValues[5] = colorSeg2;
        intValues[6] = (delRed ? 1 : 0);
        intValues[7] = redDelt;
        intValues[8] = colorMode;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_BlackAndWhite), false);
        return result;
    }

    /**
     * Twelve ints in parameter order: three per color channel at 0 to 8, then consV at 9 and the
     * two desaturate values at 10 and 11.
     */
    @Override
    public int channelMix(Bitmap srcBitmap, Bitmap outBitmap, int redsX, int redsY, int redsZ, int greensX, int greensY, int greensZ, int bluesX, int bluesY, int bluesZ, int consV, int desaturateX, int desaturateY) {

        int[] intValues = new int[12];
        intValues[0] = redsX;
        intValues[1] = redsY;
        intValues[2] = redsZ;
        intValues[3] = greensX;
        intValues[4] = greensY;
        intValues[5] = greensZ;
        intValues[6] = bluesX;
        intValues[7] = bluesY;
        intValues[8] = bluesZ;
        intValues[9] = consV;
        intValues[10] = desaturateX;
        intValues[11] = desaturateY;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_ChannelMix), false);
        return result;
    }

    /**
     * needTromp goes to int index 0 as 1 or 0 and direction to 1, while tpRange and rateFactor are
     * floats at 0 and 1.
     */
    @Override
    public int lineDrawEx(Bitmap srcBitmap, Bitmap outBitmap, float tpRange, float rateFactor, boolean needTromp, int direction) {

        int[] intValues = new int[2];
        intValues[0] = (needTromp ? 1 : 0);
        intValues[1] = direction;

        float[] floatValues = new float[2];
        floatValues[0] = tpRange;
        floatValues[1] = rateFactor;
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_LineDrawEx), false);
        return result;
    }

    /**
     * dodge and burn build the identical two-int layout, type then mode, and differ only in the
     * PsType index.
     */
    @Override
    public int dodge(Bitmap srcBitmap, Bitmap outBitmap, int type, int mode) {

        int[] intValues = new int[2];
        intValues[0] = type;
        intValues[1] = mode;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Dodge), false);
        return result;
    }

    @Override
    public int burn(Bitmap srcBitmap, Bitmap outBitmap, int type, int mode) {

        int[] intValues = new int[2];
        intValues[0] = type;
        intValues[1] = mode;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Burn), false);
        return result;
    }

    /**
     * style at 0 and amount at 1, with no float values.
     */
    @Override
    public int sponge(Bitmap srcBitmap, Bitmap outBitmap, int style, int amount) {

        int[] intValues = new int[2];
        intValues[0] = style;
        intValues[1] = amount;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Sponge), false);
        return result;
    }

    /**
     * distance at 0 and quality at 1; like the other simple effects it sets no ScaledParams.
     */
    @Override
    public int blur(Bitmap srcBitmap, Bitmap outBitmap, int distance, int quality) {

        int[] intValues = new int[2];
        intValues[0] = distance;
        intValues[1] = quality;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Blur), false);
        return result;
    }

    /**
     * type at 0 and detail at 1, sent with the PS_Sharpen index rather than through
     * SharpenEffects.
     */
    @Override
    public int sharpen(Bitmap srcBitmap, Bitmap outBitmap, int type, int detail) {

        int[] intValues = new int[2];
        intValues[0] = type;
        intValues[1] = detail;
        float[] floatValues = new float[0];
        int result = process(srcBitmap, outBitmap, intValues, floatValues, psIndex(EditConstants.PsType.PS_Sharpen), false);
        return result;
    }
}
