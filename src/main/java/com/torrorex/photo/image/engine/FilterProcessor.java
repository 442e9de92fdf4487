/*
 * Declares the native-style effect set, on top of the shared ImageOperation settings. Almost every
 * method reads bmpIn, writes bmpOut and returns an int, which the documented methods call an error
 * code. The three enums choose built-in presets: FilterPreset for autoToneFilm, XrayStyle for
 * autoToneXrayLut and BlurType for smartHdr and smartHdrMulti. The "At" variants of the film and
 * xray tones take a LUT file path in place of the enum. Several methods also take a third bitmap,
 * bmpMask, beside the input and output.
 */
package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

public interface FilterProcessor extends ImageOperation {

    /**
     * The 26 film looks selectable through autoToneFilm; autoToneFilmAt takes a LUT path instead
     * of one of these.
     */
    enum FilterPreset {
        xltp_Edge_BW,
        xltp_Grab,
        xltp_Polar_Opposites,
        xltp_Bombard,
        xltp_GOLDColor,
        xltp_Sutro,
        xltp_Pop,
        xltp_F_3,
        xltp_MemoryColor,
        xltp_Brannan,
        xltp_Inkwell,
        xltp_Hefe,
        xltp_Gritty,
        xltp_AriGold,
        xltp_Lomo_fi,
        xltp_MKII,
        xltp_Underdog,
        xltp_Rosewood_Curves,
        xltp_Nashville,
        xltp_Earlybird,
        xltp_GREEN,
        xltp_Gotham,
        xltp_REC709,
        xltp_Toaster,
        xltp_HB,
        xltp_Walden
    }

    /**
     * The 14 blur kinds for smartHdr, which takes one, and smartHdrMulti, which takes an array;
     * three constants join two kinds with an underscore.
     */
    enum BlurType {
        LinearBlur,
        BoxBlur,
        HorizontalBlur,
        VerticalBlur,
        MotionBlur,
        ZoomBlur,
        SurfaceBlur,
        CrossBlur,
        FarBlur,
        GuidedFilter,
        BokehFilter,
        BoxBlur_LinearBlur,
        MotionBlur_LinearBlur,
        ZoomBlur_LinearBlur
    }

    /**
     * The 79 looks selectable through autoToneXrayLut; autoToneXrayLutAt takes a LUT path instead.
     * The comma after the last constant is allowed by Java and adds no constant.
     */
    enum XrayStyle {
        xray1,
        xray2,
        xray3,
        xray4,
        xray5,
        xray6,
        xray7,
        xray8,
        xray9,
        xraya1,
        xraya2,
        xraya3,
        xraya4,
        xraya5,
        xraya6,
        xrayb1,
        xrayb2,
        xrayb3,
        xrayb4,
        xrayb5,
        xrayb6,
        xrayc1,
        xrayc2,
        xrayc3,
        xraye1,
        xraye2,
        xraye3,
        xraye4,
        xraye5,
        xraye6,
        xraye7,
        xraye8,
        xrayf1,
        xrayf2,
        xrayf3,
        xrayfade,
        xrayg1,
        xrayg2,
        xrayg3,
        xrayh1,
        xrayh2,
        xrayh3,
        xrayh4,
        xrayh5,
        xrayh6,
        xrayhb1,
        xrayhb2,
        xrayk1,
        xrayk2,
        xrayk3,
        xraylv01,
        xraylv02,
        xraym1,
        xraym2,
        xraym3,
        xraym4,
        xraym5,
        xraym6,
        xrayn1,
        xrayn2,
        xrayn3,
        xrayp1,
        xrayp2,
        xrayp3,
        xrayp4,
        xrayp5,
        xrayp6,
        xrayp7,
        xrayp8,
        xrayp9,
        xrays1,
        xrays2,
        xrays3,
        xrayse1,
        xrayse2,
        xrayse3,
        xrayskin,
        xrayt1,
        xrayx1,
    }

    /**
     * Most single-effect methods take only the two bitmaps plus int levels such as strength, size
     * or radius.
     */
    public int selectiveDenoise(Bitmap bmpIn, Bitmap bmpOut, int strength);

    public int mosaicFragment(Bitmap bmpIn, Bitmap bmpOut, int size);

    public int gaoDenoise(Bitmap bmpIn, Bitmap bmpOut, int strength);

    public int localColor(Bitmap bmpIn, Bitmap bmpOut, int mode, int strength, int color, int level);

    public int polyTriangulation(Bitmap bmpIn, Bitmap bmpOut, int count, int level);

    public int redMouth(Bitmap bmpIn, Bitmap bmpOut, int level);

    public int focusFilter(Bitmap bmpIn, Bitmap bmpOut, int radius, int level, int smooth, int mange);

    public int gaoDenoiseEx(Bitmap bmpIn, Bitmap bmpOut, int radius, int level);

    public int redEye(Bitmap bmpIn, Bitmap bmpOut, int level);

    /**
     * Shares its tone parameters (a float exposure, black and bright levels, and the enableBright
     * and enableDark switches) with autoBackLightTone, autoLandscapeTone, autoDarkTone and the
     * film and xray tone methods.
     */
    public int autoHazeRemovalTone(Bitmap bmpIn, Bitmap bmpOut, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    /**
     * Takes a third bitmap, bmpMask, and a recoverLevel, in the same shape as snow.
     */
    public int colorTransfer(Bitmap bmpIn, Bitmap bmpOut, Bitmap bmpMask, int recoverLevel);

    public int bokehFilter(Bitmap bmpIn, Bitmap bmpOut, int range, int size, int strength, int noise);

    public int waterWeave(Bitmap bmpIn, Bitmap bmpOut, int size, int strength);

    public int manualWhiteBalance(Bitmap bmpIn, Bitmap bmpOut, int strength);

    public int autoBackLightTone(Bitmap bmpIn, Bitmap bmpOut, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    public int snow(Bitmap bmpIn, Bitmap bmpOut, Bitmap bmpMask, int recoverLevel);

    public int exquisiteDrawing(Bitmap bmpIn, Bitmap bmpOut, boolean isRed);

    /**
     * Path-based counterpart of autoToneFilm: the look comes from the LUT file at lutPath, not
     * from a FilterPreset.
     */
    public int autoToneFilmAt(Bitmap bmpIn, Bitmap bmpOut, String lutPath, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    public int shockFilters(Bitmap bmpIn, Bitmap bmpOut, int size, int level, int edge, int threshold);

    public int smartSoftFocus(Bitmap bmpIn, Bitmap bmpOut, int size, int strength);

    public int autoWhiteBalanceEx(Bitmap bmpIn, Bitmap bmpOut, int whiteBalanceStyle);

    /**
     * Same tone parameters as autoHazeRemovalTone; the input parameter is named bmpIin here.
     */
    public int autoLandscapeTone(Bitmap bmpIin, Bitmap bmpOut, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    public int pencilDrawing(Bitmap bmpIn, Bitmap bmpOut, boolean isColor);

    /**
     * Path-based counterpart of autoToneXrayLut, taking a LUT file instead of an XrayStyle.
     */
    public int autoToneXrayLutAt(Bitmap bmpIn, Bitmap bmpOut, String lutPath, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    public int autoToneXrayLut(Bitmap bmpIn, Bitmap bmpOut, XrayStyle xrayStyle, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    /**
     * Takes several blur kinds at once and has no halo parameter, unlike smartHdr below, which
     * takes one BlurType plus a halo level.
     */
    public int smartHdrMulti(Bitmap bmpIn, Bitmap bmpOut, BlurType[] blurTypes, int blurSize, int level, int mange, boolean enableIntensify);

    public int smartHdr(Bitmap bmpIn, Bitmap bmpOut, BlurType blurType, int blurSize, int level, int mange, int halo, boolean enableIntensify);

    public int autoToneFilm(Bitmap bmpIn, Bitmap bmpOut, FilterPreset filterType, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    /**
     * Like the mask methods that follow, it needs bmpMask beside the input and output bitmaps.
     */
    public int lifeSketch(Bitmap bmpIn, Bitmap bmpOut, Bitmap bmpMask, int level, boolean isColor);

    public int localDermabrasion(Bitmap bmpIn, Bitmap bmpOut, Bitmap bmpMask, int radius, int sigma, int fineness);

    public int textureRender(Bitmap bmpIn, Bitmap bmpOut, Bitmap bmpMask, int level, int recoverDetail, float progress);

    /**
     * Mixes int and float settings: level and mode are ints, power and progress are floats, and
     * isEraser is a switch.
     */
    public int brushPaint(Bitmap bmpIn, Bitmap bmpOut, Bitmap bmpMask, int level, float power, int mode, boolean isEraser, float progress);

    public int oilPaintMasked(Bitmap bmpIn, Bitmap bmpOut, Bitmap bmpMask, int radius);

    public int sharinganRender(Bitmap bmpIn, Bitmap bmpOut, Bitmap bmpMask);

    public int newPencilDraw(Bitmap bmpIn, Bitmap bmpOut, int level, boolean isColor);

    /**
     * Takes its area as a single int array rather than as separate int parameters.
     */
    public int smartFocus(Bitmap bmpIn, Bitmap bmpOut, int radius, int level, int[] areaXYWH);

    public int oilPaint(Bitmap bmpIn, Bitmap bmpOut, int radius, int level, boolean isGray);

    public int shockFiltersGta5(Bitmap bmpIn, Bitmap bmpOut, int size, int level, int edge, int threshold);

    public int superDenoise(Bitmap bmpIn, Bitmap bmpOut, int level, int mask, int mange);

    /**
     * Adds mask and edge ints in front of the usual tone parameters.
     */
    public int autoFaceTone(Bitmap bmpIn, Bitmap bmpOut, int mask, int edge, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    public int skinRetouch(Bitmap bmpIn, Bitmap bmpOut, int radius, int level);

    public int autoWhiteBalance(Bitmap bmpIn, Bitmap bmpOut, int whiteBalanceStyle);

    public int autoDarkTone(Bitmap bmpIn, Bitmap bmpOut, float exposure, int black, int bright, boolean enableBright, boolean enableDark);

    /**
     * Differs from autoTone below: it has no darkEnhance, and it adds enableBright, an edge level
     * and keepOriginal.
     */
    public int autoToneEx(Bitmap bmpIn, Bitmap bmpOut, float exposure, int black, int bright, boolean enableBright, int mask, int edge, boolean keepOriginal);

    public int autoTone(Bitmap bmpIn, Bitmap bmpOut, float exposure, int black, int bright, int mask, boolean darkEnhance);

    /**
     * The centre is given as floats, and direction is a boolean switch.
     */
    public int radialStretch(Bitmap bmpIn, Bitmap bmpOut, float centerX, float centerY, float ambit, boolean direction, int level);

    /**
     * Takes four float correction factors, from K1 to K4.
     */
    public int lensCorrection(Bitmap bmpIn, Bitmap bmpOut, float factorK1, float factorK2, float factorK3, float factorK4);

    /**
     * 光线渐变
     *
     * @param bmpIn  原图
     * @param bmpOut 效果图
     * @param degree 渐变范围
     * @param rate   渐变程度
     * @return 错误码
     */
    public int lightDegree(Bitmap bmpIn, Bitmap bmpOut, float degree, float rate);

    /**
     * 进行文档矫正
     *
     * @param bmpIn  原图
     * @param bmpOut 效果图
     * @return 错误码
     */
    public int documentDeskew(Bitmap bmpIn, Bitmap bmpOut);

    /**
     * 缩小图片
     *
     * @param bmpIn  原图
     * @param bmpOut 缩小的效果图
     * @return 错误码
     */
    public int fastScale(Bitmap bmpIn, Bitmap bmpOut);
}
