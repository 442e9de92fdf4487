/*
 * Turns each effect request into one call to the inherited process method. Scalar arguments are
 * packed into an int array, with booleans sent as 1 or 0, and a float array. The operation is
 * chosen by the ordinal of an OpenCvOp constant. Masked effects hand the mask bitmap to process,
 * and when useMaskCache is set they also save it to the shared BitmapCache under one fixed name.
 * Lookup-table effects put a file path into the inherited paramString field. Because paramString,
 * maskCacheName and scaledParams are instance fields read after they are set, each must be
 * assigned before its process call, and later calls on the same instance can still see them.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torrorex.photo.image.BitmapEngine;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.FilterProcessor;

/**
 * Every effect method returns the int from process unchanged and passes true as the last argument.
 * The order of values in each array is the only thing tying an argument to its meaning on the
 * receiving side.
 */
public class OpenCvEffectEngine extends BaseFilterProcessor implements FilterProcessor {

    /**
     * opType is assigned only after the superclass constructor returns, so that constructor runs
     * while the field does not yet hold OP_OPENCV.
     */
    public OpenCvEffectEngine(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        opType = EditConstants.OpType.OP_OPENCV;
    }

    /**
     * The index is the enum ordinal, so it follows the declaration order of OpenCvOp: the first
     * constant gives 0. Inserting or reordering constants changes the number sent for every later
     * op.
     */
    private int opIndexOf(EditConstants.OpenCvOp op) {
        return op.ordinal();
    }

    @Override
    public int autoTone(Bitmap bitmap, Bitmap result, float hug, int exp, int s, int h, boolean f) {
        // The int order is exp, s, h, f, which differs from the signature because hug goes alone
        // into the float array. For example, exp=10, s=5, h=3, f=true packs as {10, 5, 3, 1} and
        // {hug}.
        return process(bitmap, result, new int[]{exp, s, h, f ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoTone), true);
    }

    @Override
    public int autoWhiteBalance(Bitmap bitmap, Bitmap result, int v) {
        // An empty float array is passed rather than null when the op takes no float values.
        return process(bitmap, result, new int[]{v}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoWhiteBlance), true);
    }

    @Override
    public int autoWhiteBalanceEx(Bitmap bitmap, Bitmap result, int v) {
        // Same layout as autoWhiteBalance; only the op index differs.
        return process(bitmap, result, new int[]{v}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoWhiteBlanceEx), true);
    }

    @Override
    public int oilPaintMasked(Bitmap bitmap, Bitmap result, Bitmap maskbitmap, int kernelSize) {
        // When useMaskCache is false, the mask reaches process only as a bitmap argument, and
        // maskCacheName and paramString keep whatever an earlier call left in them.
        if (useMaskCache) {
            // Cache the mask so the native side can load it by name
            BitmapCache cache = CacheManager.getInstance(context);
            // Every masked effect caches under this same name, so each call's mask takes the place
            // of the previous one under that key. paramString is set to the same name and stays set on
            // this instance until another call assigns it.
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            cache.saveBitmap(maskbitmap, maskCacheName);
        }
        // This overload of process takes the mask bitmap as its third argument, ahead of the
        // arrays.
        return process(bitmap, result, maskbitmap, new int[]{kernelSize}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExMtxxOilPaint), true);
    }

    @Override
    public int lifeSketch(Bitmap bitmap, Bitmap result, Bitmap maskbitmap, int kernelSize, boolean bNew) {
        if (useMaskCache) {
            BitmapCache cache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            cache.saveBitmap(maskbitmap, maskCacheName);
        }
        // The ints are kernelSize then bNew as 1 or 0; kernelSize=5 with bNew=false gives {5, 0}.
        return process(bitmap, result, maskbitmap, new int[]{kernelSize, bNew ? 1 : 0}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExMtxxLifeSketch), true);
    }

    @Override
    public int snow(Bitmap bitmap, Bitmap result, Bitmap maskbitmap, int kernelSize) {
        if (useMaskCache) {
            BitmapCache cache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            cache.saveBitmap(maskbitmap, maskCacheName);
        }
        return process(bitmap, result, maskbitmap, new int[]{kernelSize}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExMtxxSnow), true);
    }

    @Override
    public int shockFiltersGta5(Bitmap bitmap, Bitmap result, int iterations, int sharp_radius, int filter_radius, int smooth_radius) {
        // The four radii and counts go in signature order. shockFilters uses the identical layout
        // under a different op index.
        return process(bitmap, result, new int[]{iterations, sharp_radius, filter_radius, smooth_radius}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExShockFiltersGta5), true);
    }

    @Override
    public int shockFilters(Bitmap bitmap, Bitmap result, int iterations, int sharp_radius, int filter_radius, int smooth_radius) {
        return process(bitmap, result, new int[]{iterations, sharp_radius, filter_radius, smooth_radius}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExShockFilters), true);
    }

    @Override
    public int oilPaint(Bitmap bitmap, Bitmap result, int d, int k, boolean gray) {
        // gray goes last as 1 or 0, after d and k.
        return process(bitmap, result, new int[]{d, k, gray ? 1 : 0}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExOilPaint), true);
    }

    @Override
    public int pencilDrawing(Bitmap bitmap, Bitmap result, boolean bNew) {
        // The only value sent is the bNew flag.
        return process(bitmap, result, new int[]{bNew ? 1 : 0}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExPencilDrawing), true);
    }

    @Override
    public int exquisiteDrawing(Bitmap bitmap, Bitmap result, boolean bNew) {
        return process(bitmap, result, new int[]{bNew ? 1 : 0}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExExquisiteDrawing), true);
    }

    @Override
    public int autoToneEx(Bitmap bitmap, Bitmap result, float hug, int exp, int s, boolean modifyExp, int shadowValue, int highlightValue, boolean modifyColor) {
        // Six ints in the order exp, s, modifyExp, shadowValue, highlightValue, modifyColor, with
        // hug moved out to the float array. exp=0, s=2, modifyExp=true, shadow=30, highlight=70,
        // modifyColor=false packs as {0, 2, 1, 30, 70, 0}.
        return process(bitmap, result, new int[]{exp, s, modifyExp ? 1 : 0, shadowValue, highlightValue, modifyColor ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoToneEx), true);
    }

    @Override
    public int manualWhiteBalance(Bitmap bitmap, Bitmap result, int v) {
        return process(bitmap, result, new int[]{v}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExManualWhiteBlance), true);
    }

    @Override
    public int autoDarkTone(Bitmap bitmap, Bitmap result, float hug, int exp, int s, boolean darken, boolean brighten) {
        // The layout {exp, s, darken, brighten} plus {hug} is shared by the landscape, backlight,
        // haze, xray and film variants below; only the op index and paramString differ.
        return process(bitmap, result, new int[]{exp, s, darken ? 1 : 0, brighten ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoDarkTone), true);
    }

    @Override
    public int autoLandscapeTone(Bitmap bitmap, Bitmap result, float hug, int exp, int s, boolean darken, boolean brighten) {
        return process(bitmap, result, new int[]{exp, s, darken ? 1 : 0, brighten ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoLandscapeTone), true);
    }

    @Override
    public int autoBackLightTone(Bitmap bitmap, Bitmap result, float hug, int exp, int s, boolean darken, boolean brighten) {
        return process(bitmap, result, new int[]{exp, s, darken ? 1 : 0, brighten ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoBackLightTone), true);
    }

    @Override
    public int autoFaceTone(Bitmap bitmap, Bitmap result, int expThreshold, int s, float hug, int noiseThreshold, int maxFaces, boolean drawFaceDetect, boolean light) {
        // hug is the third parameter in the signature but is left out of the int array. The ints
        // run expThreshold, s, noiseThreshold, maxFaces, drawFaceDetect, light.
        return process(bitmap, result, new int[]{expThreshold, s, noiseThreshold, maxFaces, drawFaceDetect ? 1 : 0, light ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoFaceTone), true);
    }

    @Override
    public int autoHazeRemovalTone(Bitmap bitmap, Bitmap result, float hug, int exp, int s, boolean darken, boolean brighten) {
        return process(bitmap, result, new int[]{exp, s, darken ? 1 : 0, brighten ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoHazeRemovalTone), true);
    }

    @Override
    public int autoToneXrayLut(Bitmap bitmap, Bitmap result, FilterProcessor.XrayStyle xrayStyle, float hug, int exp, int s, boolean darken, boolean brighten) {
        // paramString is an instance field that later calls read. Setting it before process is what
        // selects the table for this run.
        paramString = xrayLutPath(xrayStyle);
        return process(bitmap, result, new int[]{exp, s, darken ? 1 : 0, brighten ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoToneXrayLut), true);
    }

    @Override
    public int autoToneXrayLutAt(Bitmap bitmap, Bitmap result, String path, float hug, int exp, int s, boolean darken, boolean brighten) {
        // The caller's path is used as given instead of being built from a style. The op index is
        // the same as for autoToneXrayLut.
        paramString = path;
        return process(bitmap, result, new int[]{exp, s, darken ? 1 : 0, brighten ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoToneXrayLut), true);
    }

    @Override
    public int brushPaint(Bitmap bitmap, Bitmap result, Bitmap maskbitmap, int brushSize, float smoothness, int level, boolean softBrush, float opacity) {
        if (useMaskCache) {
            BitmapCache cache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            cache.saveBitmap(maskbitmap, maskCacheName);
        }
        // A null source bitmap yields 0 by 0 dimensions here instead of throwing. scaledParams is
        // an inherited field, and no other method in this class assigns it.
        ScaledParams sp = new ScaledParams(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        // 0 is the position of brushSize in the int array passed below.
        scaledParams = sp.addIntIndex(0);
        return process(bitmap, result, maskbitmap, new int[]{brushSize, level, softBrush ? 1 : 0}, new float[]{smoothness, opacity}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExBrushPaint), true);
    }

    @Override
    public int autoToneFilm(Bitmap bitmap, Bitmap result, FilterProcessor.FilterPreset filmPreset, float hug, int exp, int s, boolean darken, boolean brighten) {
        paramString = filmLutPath(filmPreset);
        // Logs the resolved table path at debug level on every call, before processing.
        Log.d("photolab-film", paramString);
        return process(bitmap, result, new int[]{exp, s, darken ? 1 : 0, brighten ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoToneFilm), true);
    }

    @Override
    public int autoToneFilmAt(Bitmap bitmap, Bitmap result, String lut, float hug, int exp, int s, boolean darken, boolean brighten) {
        // The lut string goes into paramString unchanged and selects the table for this run.
        paramString = lut;
        return process(bitmap, result, new int[]{exp, s, darken ? 1 : 0, brighten ? 1 : 0}, new float[]{hug}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExAutoToneFilm), true);
    }

    @Override
    public int bokehFilter(Bitmap bitmap, Bitmap result, int delta, int intensity, int radius, int iterator) {
        // Four ints in signature order. focusFilter below has the same shape but puts lineType
        // second.
        return process(bitmap, result, new int[]{delta, intensity, radius, iterator}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExBokehFilter), true);
    }

    @Override
    public int focusFilter(Bitmap bitmap, Bitmap result, int delta, int lineType, int intensity, int iterator) {
        return process(bitmap, result, new int[]{delta, lineType, intensity, iterator}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExFocusFilter), true);
    }

    @Override
    public int redEye(Bitmap bitmap, Bitmap result, int threshold) {
        return process(bitmap, result, new int[]{threshold}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExRedEye), true);
    }

    @Override
    public int redMouth(Bitmap bitmap, Bitmap result, int size) {
        return process(bitmap, result, new int[]{size}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExRedMouth), true);
    }

    @Override
    public int lightDegree(Bitmap bitmap, Bitmap result, float size, float strength) {
        // Only floats are sent here, with an empty int array.
        return process(bitmap, result, new int[]{}, new float[]{size, strength}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExLightDegree), true);
    }

    @Override
    public int radialStretch(Bitmap bitmap, Bitmap result, float a, float b, float c, boolean low, int maxJump) {
        // The flag and maxJump go in the int array, and the three coefficients go in the float
        // array.
        return process(bitmap, result, new int[]{low ? 1 : 0, maxJump}, new float[]{a, b, c}, opIndexOf(EditConstants.OpenCvOp.Opencv_RadialStretchSameABC), true);
    }

    @Override
    public int colorTransfer(Bitmap bitmap, Bitmap result, Bitmap colorBitmap, int mode) {
        if (useMaskCache) {
            BitmapCache cache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            // The reference colour bitmap, not a mask, is cached under the mask name and passed in
            // the mask position.
            cache.saveBitmap(colorBitmap, maskCacheName);
        }
        return process(bitmap, result, colorBitmap, new int[]{mode}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_ColorTransfer), true);
    }

    @Override
    public int lensCorrection(Bitmap bitmap, Bitmap result, float a, float b, float c, float d) {
        // All four coefficients are floats, and the int array is empty.
        return process(bitmap, result, new int[]{}, new float[]{a, b, c, d}, opIndexOf(EditConstants.OpenCvOp.Opencv_LensCorrection), true);
    }

    @Override
    public int newPencilDraw(Bitmap bitmap, Bitmap result, int value, boolean light) {
        return process(bitmap, result, new int[]{value, light ? 1 : 0}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_NewPencilDraw), true);
    }

    @Override
    public int superDenoise(Bitmap bitmap, Bitmap result, int h, int hColor, int hLm) {
        // Three strengths in signature order: h, hColor, hLm.
        return process(bitmap, result, new int[]{h, hColor, hLm}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_SuperDenoise), true);
    }

    @Override
    public int localDermabrasion(Bitmap bitmap, Bitmap result, Bitmap maskbitmap, int radius, int eps, int h) {
        if (useMaskCache) {
            BitmapCache cache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            cache.saveBitmap(maskbitmap, maskCacheName);
        }
        // The ints run radius, eps, h, and the mask is cached by the same rule as the other masked
        // effects.
        return process(bitmap, result, maskbitmap, new int[]{radius, eps, h}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_LocalDermabrasion), true);
    }

    @Override
    public int skinRetouch(Bitmap bitmap, Bitmap result, int iterations, int method) {
        return process(bitmap, result, new int[]{iterations, method}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_SkinRetouch), true);
    }

    @Override
    public int smartHdrMulti(Bitmap bitmap, Bitmap result, FilterProcessor.BlurType[] type, int stretchLength, int limitLength, int expMin, boolean doExp) {
        // Five fixed parameters, followed by the ordinal of each type
        int[] ps = new int[5 + type.length];
        // For a type array of two entries the array has length 7: {stretchLength, limitLength,
        // expMin, doExp, 2, ordinal0, ordinal1}. Slot 4 carries the count of trailing ordinals. A
        // null type array throws NullPointerException when its length is read above.
        ps[0] = stretchLength;
        ps[1] = limitLength;
        ps[2] = expMin;
        ps[3] = doExp ? 1 : 0;
        ps[4] = type.length;
        for (int i = 0; i < type.length; ++i) ps[5 + i] = type[i].ordinal();
        return process(bitmap, result, ps, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_SmartHdrMutil), true);
    }

    @Override
    public int smartHdr(Bitmap bitmap, Bitmap result, FilterProcessor.BlurType type, int exp, int stretchLength, int limitLength, int expMin, boolean doExp) {
        // Unlike smartHdrMulti, the single type ordinal comes first and there is no count slot; a
        // null type throws NullPointerException here.
        int[] ps = new int[6];
        ps[0] = type.ordinal();
        ps[1] = exp;
        ps[2] = stretchLength;
        ps[3] = limitLength;
        ps[4] = expMin;
        ps[5] = doExp ? 1 : 0;
        return process(bitmap, result, ps, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_SmartHdr), true);
    }

    @Override
    public int smartSoftFocus(Bitmap bitmap, Bitmap result, int iterations, int method) {
        return process(bitmap, result, new int[]{iterations, method}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_SmartSoftFocus), true);
    }

    @Override
    public int waterWeave(Bitmap bitmap, Bitmap result, int wrap, int arm4) {
        // Logs both arguments at error level on every call.
        Log.e("devuser-waterweave", wrap + ":" + arm4);
        return process(bitmap, result, new int[]{wrap, arm4}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_WaterWeave), true);
    }

    @Override
    public int smartFocus(Bitmap bitmap, Bitmap result, int r1, int r2, int[] params) {
        // The native op writes its two outputs into slots 2 and 3
        int[] alpha_beta = new int[4];
        alpha_beta[0] = r1;
        alpha_beta[1] = r2;
        // The same array object is passed, so values written into it during process are read back
        // afterwards. Slots 2 and 3 start at 0 by Java array initialisation, so if nothing is
        // written there the caller receives zeros.
        int r = process(bitmap, result, alpha_beta, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_SmartFocus), true);
        // params must have at least two elements, or an ArrayIndexOutOfBoundsException is thrown
        // after processing has already run.
        params[0] = alpha_beta[2];
        params[1] = alpha_beta[3];
        return r;
    }

    @Override
    public int localColor(Bitmap bitmap, Bitmap result, int showG, int showY, int showB, int enhance) {
        // Four ints in signature order: showG, showY, showB, enhance.
        return process(bitmap, result, new int[]{showG, showY, showB, enhance}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_LocalColor), true);
    }

    @Override
    public int textureRender(Bitmap bitmap, Bitmap result, Bitmap maskBitmap, int half_kernel_size, int detail_size, float brush_size) {
        if (useMaskCache) {
            BitmapCache cache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            cache.saveBitmap(maskBitmap, maskCacheName);
        }
        // brush_size is the only float, and the two sizes go in the int array.
        return process(bitmap, result, maskBitmap, new int[]{half_kernel_size, detail_size}, new float[]{brush_size}, opIndexOf(EditConstants.OpenCvOp.Opencv_ExTextureRender), true);
    }

    @Override
    public int documentDeskew(Bitmap bitmap, Bitmap result) {
        // No values are sent; only the op index and the bitmaps matter.
        return process(bitmap, result, new int[]{}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_DocumentDeskew), true);
    }

    @Override
    public int gaoDenoise(Bitmap bitmap, Bitmap result, int threshold) {
        return process(bitmap, result, new int[]{threshold}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_GaoDenoise), true);
    }

    @Override
    public int gaoDenoiseEx(Bitmap bitmap, Bitmap result, int threhold, int process) {
        // The int parameter named process does not hide the method: Java resolves process(...) as
        // a method call and the bare name as the parameter.
        return process(bitmap, result, new int[]{threhold, process}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_GaoDenoiseEx), true);
    }

    @Override
    public int mosaicFragment(Bitmap bitmap, Bitmap result, int size) {
        return process(bitmap, result, new int[]{size}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_MosaicFragment), true);
    }

    @Override
    public int selectiveDenoise(Bitmap bitmap, Bitmap result, int threshold) {
        return process(bitmap, result, new int[]{threshold}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_SelectiveDenoise), true);
    }

    @Override
    public int polyTriangulation(Bitmap bitmap, Bitmap result, int i, int j) {
        return process(bitmap, result, new int[]{i, j}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_PolyTriangulation), true);
    }

    @Override
    public int fastScale(Bitmap bitmap, Bitmap result) {
        // The target size is taken from the result bitmap, so it must already be allocated at the
        // wanted dimensions; a null result throws NullPointerException here.
        return process(bitmap, result, new int[]{result.getWidth(), result.getHeight()}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_FastScale), true);
    }

    @Override
    public int sharinganRender(Bitmap bitmap, Bitmap result, Bitmap maskbitmap) {
        if (useMaskCache) {
            BitmapCache cache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            cache.saveBitmap(maskbitmap, maskCacheName);
        }
        // Both arrays are empty; only the mask accompanies the source.
        return process(bitmap, result, maskbitmap, new int[]{}, new float[]{}, opIndexOf(EditConstants.OpenCvOp.Opencv_SharinganRender), true);
    }

    public String xrayLutPath(FilterProcessor.XrayStyle xrayStyle) {
        // Drops the first four characters of the constant name and adds no separator, so basePath
        // must already end with one. A constant named ABCDWarm gives basePath + "Warm.xray". A
        // name shorter than four characters throws StringIndexOutOfBoundsException.
        return BitmapEngine.basePath + xrayStyle.name().substring(4) + ".xray";
    }

    public String filmLutPath(FilterProcessor.FilterPreset filmPreset) {
        // Same scheme with five leading characters dropped, under the film/ subfolder with a .xltp
        // extension.
        return BitmapEngine.basePath + "film/" + filmPreset.name().substring(5) + ".xltp";
    }

    public String pngPath(int resId) {
        // The resource id is written as a decimal number to form the file name.
        return BitmapEngine.basePath + resId + ".png";
    }
}
