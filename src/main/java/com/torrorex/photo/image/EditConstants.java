package com.torrorex.photo.image;

/**
 * Constants of the image engine. The ordinal of each enum constant is the code sent to the engine,
 * so constants keep the order in which the effect classes use them: do not reorder or insert.
 */
public class EditConstants {

    /**
     * Operation families, one per effect class of OperationFactory.
     */
    public enum OpType {
        OP_ADJUST, OP_BLUR, OP_AUTO, OP_ENHANCE, OP_WHITEBALANCE, OP_SHARPEN, OP_EFFECT, OP_DECOLOR,
        OP_PS, OP_BEAUTY, OP_OPENCV, OP_CVFILTER, OP_CVFILTEREX, OP_GPUIMAGE, OP_GPUMAGIC, OP_GPUEFFECT,
        OP_EDITJAVA
    }

    /**
     * Channel an operation runs on: bitmaps in memory, files, cache keys (remote), or the Java back end.
     */
    public enum Callback2 {
        Channel_Native, Channel_File, Channel_Remote, Channel_Java
    }

    /**
     * Cache slots of an operation: the cache folder, the source key and the destination key.
     */
    public enum CacheKey {
        Cache_Path, Cache_Src, Cache_Dest
    }

    /**
     * Parameter string of an operation (paths, texts), read by the engine.
     */
    public static class ImageParams {
        public String paramString;

        public ImageParams(String paramString) {
            this.paramString = paramString;
        }
    }

    public enum AdjustType {
        Adjust_BrightnessAndContrast, Adjust_Exposure, Adjust_Compensation, Adjust_ExposureCompensation,
        Adjust_TemperatrueVibrance, Adjust_Level, Adjust_LevelRGB, Adjust_CurveRGB, Adjust_ColorBalance,
        Adjust_HSL, Adjust_Temperatrue, Adjust_Vibrance, Adjust_ShadowAndHighlight, Adjust_HSLEx
    }

    public enum AutoType {
        Auto_HistEqualize, Auto_Level, Auto_Contrast, Auto_AdaptiveGammaCorrection, Auto_EnhanceColors,
        Auto_EnhanceContrast
    }

    public enum BeautyOp {
        Bea_RemoveAcneAndFreckle, Bea_ZoomEyes, Bea_AutoZoomEyes, Bea_AutoZoomEyesEx, Bea_AutoTeethWhitening,
        Bea_AutoTeethWhiteningEx, Bea_RemoveRedEyes, Bea_AutoRemoveRedEyes, Bea_BrightenEyes,
        Bea_AutoBrightenEyes, Bea_AutoBrightenEyesEx, Bea_HeightAdjustment, Bea_Slim, Bea_FaceLift,
        Bea_AutoFaceLift, Bea_AutoFaceLiftEx, Bea_ResampleWithMask
    }

    public enum BlurType {
        Blur_Box, Blur_Stack, Blur_Zoom, Blur_Radial, Blur_Motion, Blur_Cross, Blur_Far, Blur_Linear,
        Blur_Guass, Blur_Surface
    }

    public enum DecolorType {
        Decolor_Average, Decolor_ContrastPreserved, Decolor_MinChannel, Decolor_MaxChannel, Decolor_Classic,
        Decolor_Threshold, Decolor_BlackWhite
    }

    public enum EffectType {
        Effect_Kaleidoscope, Effect_PolarCoordinates, Effect_PolarCoordinatesCut, Effect_LookThroughGlass,
        Effect_SoftenPortrait, Effect_SoftGlow, Effect_Fires, Effect_Abstraction, Effect_Crystalize,
        Effect_Cubism, Effect_AddNoise, Effect_Weave, Effect_Wrinkle, Effect_PhotoFilter, Effect_ColorTrans
    }

    public enum EnhanceType {
        Enhance_DetailEnhanceByGuidedFilter, Enhance_GuidedFilter, Enhance_LeeDenoise, Enhance_Stylization,
        Enhance_HDRBasedOnGuidedFilter, Enhance_AdaptHistgramEqualize, Enhance_TonemapDrago, Enhance_Retinex,
        Enhance_Invert, Enhance_Posterize, Enhance_HazeRemove, Enhance_HazeRemoveFast, Enhance_HistMapping,
        Enhance_BacklightRepair, Enhance_Pinch, Enhance_Twist, Enhance_Vignette
    }

    public enum OpenCvOp {
        Opencv_ExAutoTone, Opencv_ExAutoWhiteBlance, Opencv_ExAutoWhiteBlanceEx, Opencv_ExMtxxOilPaint,
        Opencv_ExMtxxLifeSketch, Opencv_ExMtxxSnow, Opencv_ExShockFiltersGta5, Opencv_ExShockFilters,
        Opencv_ExOilPaint, Opencv_ExPencilDrawing, Opencv_ExExquisiteDrawing, Opencv_ExAutoToneEx,
        Opencv_ExManualWhiteBlance, Opencv_ExAutoDarkTone, Opencv_ExAutoLandscapeTone,
        Opencv_ExAutoBackLightTone, Opencv_ExAutoFaceTone, Opencv_ExAutoHazeRemovalTone,
        Opencv_ExAutoToneXrayLut, Opencv_ExBrushPaint, Opencv_ExAutoToneFilm, Opencv_ExBokehFilter,
        Opencv_ExFocusFilter, Opencv_ExRedEye, Opencv_ExRedMouth, Opencv_ExLightDegree,
        Opencv_RadialStretchSameABC, Opencv_ColorTransfer, Opencv_LensCorrection, Opencv_NewPencilDraw,
        Opencv_SuperDenoise, Opencv_LocalDermabrasion, Opencv_SkinRetouch, Opencv_SmartHdrMutil,
        Opencv_SmartHdr, Opencv_SmartSoftFocus, Opencv_WaterWeave, Opencv_SmartFocus, Opencv_LocalColor,
        Opencv_ExTextureRender, Opencv_DocumentDeskew, Opencv_GaoDenoise, Opencv_GaoDenoiseEx,
        Opencv_MosaicFragment, Opencv_SelectiveDenoise, Opencv_PolyTriangulation, Opencv_FastScale,
        Opencv_SharinganRender
    }

    public enum PsType {
        PS_PhotoCopy, PS_Splash, PS_SelectiveColor, PS_LinearGradient, PS_RadialGradient, PS_MedianBlur,
        PS_UnsharpMask, PS_Cloud, PS_DifferentCloud, PS_Fragment, PS_FindEdges, PS_GlowingEdges, PS_MaxValue,
        PS_MinValue, PS_RangeFilter, PS_Plasma, PS_Generator2DTerrain, PS_ZoomEyes, PS_RemoveAcneAndFreckle,
        PS_LensBlur, PS_AddCloud, PS_AddHaze, PS_WaterReflection, PS_WaterReflectionEx, PS_HandPainting,
        PS_GradientMapFile, PS_Chrome, PS_Texturixer, PS_PencilSkecth, PS_Urban, PS_BlackAndWhite,
        PS_ChannelMix, PS_LineDrawEx, PS_Dodge, PS_Burn, PS_Sponge, PS_Blur, PS_Sharpen
    }

    public enum SharpenType {
        Sharpen_EPFSharpen, Sharpen_MultiScaleSharpen, Sharpen_HighPassSharpen, Sharpen_Common
    }

    public enum WhiteBalanceType {
        WhiteBalance_AutoLevel, WhiteBalance_UseDynamicThreshold,
        WhiteBalance_UseLocalSurfaceReflectanceStatistics, WhiteBalance_UseReflectorTheory,
        WhiteBalance_UseStandardGrayWorldModel, WhiteBalance_ByUserSpecifiedGrayValue
    }

    /**
     * Operations of the Java channel. EditJava_None and EditJava_Test bound the valid codes.
     */
    public enum EditJavaOp {
        EditJava_None, EditJava_CutoutImage, EditJava_MaskBlur, EditJava_MaskColor, EditJava_DoubleMixer,
        EditJava_DoubleExposure, EditJava_Texture, EditJava_Light, EditJava_BlendMask, EditJava_Crop,
        EditJava_Roation, EditJava_Perspective, EditJava_DrawBmp, EditJava_FilmTxt, EditJava_CopyImageWithMask,
        EditJava_LiqufySmall, EditJava_BorderFull, EditJava_Backgroud, EditJava_Halo, EditJava_Collage,
        EditJava_Collage_Mirror, EditJava_SelectiveColor, EditJava_ChannelMixer, EditJava_HSL,
        EditJava_ShapeMaskDraw, EditJava_ResampleWithMask, EditJava_DoubleMask, EditJava_ColorEffect,
        EditJava_DecalsDraw, EditJava_DrawCutoutNext, EditJava_DrawCity, EditJava_DrawSketch,
        EditJava_FilterCutting, EditJava_Slim, EditJava_LayerDraw, EditJava_StickerDraw, EditJava_TextDraw,
        EditJava_DrawFaceClean, EditJava_LowPoly, EditJava_Test
    }

    /**
     * Filters of the colour-filter engine (OP_CVFILTER / OP_CVFILTEREX). Ids run from Filter_None to
     * Filter_Test; the constants follow the order of their filter_N labels.
     */
    public enum FilterType {
        Filter_None, Filter_ARGENTA1_FILTER, Filter_AUREA_FILTER, Filter_BLOSSOM1_FILTER, Filter_BLOSSOM2_FILTER,
        Filter_BLOSSOM3_FILTER, Filter_BLOSSOM4_FILTER, Filter_BLOSSOM5_FILTER, Filter_BLUE_BREEZE_FILTER,
        Filter_BLUE_NIGHT_FILTER, Filter_BRANNAN_FILTER, Filter_BROKEN_CAMERA_FILTER, Filter_COFFEE_FILTER,
        Filter_COLORFUL_GLOW_FILTER, Filter_CONTRAST_DESATURATION1_FILTER, Filter_CONTRAST_DESATURATION2_FILTER,
        Filter_CONTRAST_DESATURATION3_FILTER, Filter_CROSS_PROCESSING_FILTER, Filter_DARK_VINTAGE_FILTER,
        Filter_DIABOLICAL_FILTER, Filter_FASHION_MAGAZINE3_FILTER, Filter_HAPPY_TONE_FILTER,
        Filter_HARD_LOVE_FILTER, Filter_HDR_HEAVY_FILTER, Filter_HDR_NORMAL_FILTER,
        Filter_HISTOGRAM_EQUALIZE_FILTER, Filter_LAVENDER_FILTER, Filter_LOD_FILTER, Filter_MISSING_MILE_FILTER,
        Filter_OLD_SCHOOL1_FILTER, Filter_OLD_SCHOOL2_FILTER, Filter_OLD_TONES_FILTER, Filter_OLD_TONES2_FILTER,
        Filter_OLD_TONES3_FILTER, Filter_OVERALL_MOOD_HAPPINESS_FILTER, Filter_OVERALL_MOOD_SADNESS_FILTER,
        Filter_PSYCHO1_FILTER, Filter_RETRO_FEELING_BURNED_FILTER, Filter_RETRO_FEELING_DODGED_FILTER,
        Filter_SEA_TUNEUP_FILTER, Filter_SKY_ENHANCER_FILTER, Filter_SMART_BLACK_WHITE1_FILTER,
        Filter_SMART_BLACK_WHITE2_FILTER, Filter_SMART_BLACK_WHITE3_FILTER, Filter_SMART_COLD_FILTER,
        Filter_SMART_SEPIA_FILTER, Filter_SUNLIGHT_FILTER, Filter_VINTAGE1_FILTER, Filter_VINTAGE2_FILTER,
        Filter_VINTAGE3_FILTER, Filter_WATER_EXPOSURE_FILTER, Filter_LAVENDER_FILTEROLD, Filter_Test
    }

    /**
     * GPU magic filters (OP_GPUMAGIC). Ids run from Gpumagic_None to Gpumagic_Test.
     */
    public enum GpumagicFilter {
        Gpumagic_None, Gpumagic_SUNRISE, Gpumagic_SUNSET, Gpumagic_WHITECAT, Gpumagic_BLACKCAT, Gpumagic_BEAUTY,
        Gpumagic_SKINWHITEN, Gpumagic_HEALTHY, Gpumagic_SWEETS, Gpumagic_ROMANCE, Gpumagic_SAKURA,
        Gpumagic_WARM, Gpumagic_ANTIQUE, Gpumagic_NOSTALGIA, Gpumagic_CALM, Gpumagic_LATTE, Gpumagic_TENDER,
        Gpumagic_COOL, Gpumagic_EMERALD, Gpumagic_EVERGREEN, Gpumagic_CRAYON, Gpumagic_SKETCH, Gpumagic_KEVIN,
        Gpumagic_FAIRYTALE, Gpumagic_Test
    }

    /**
     * GPU image filters (OP_GPUIMAGE). Ids run from Gpuimage_None to Gpuimage_Test.
     */
    public enum GpuimageFilter {
        Gpuimage_None, Gpuimage_I_1977, Gpuimage_I_AMARO, Gpuimage_I_BRANNAN, Gpuimage_I_EARLYBIRD,
        Gpuimage_I_HUDSON, Gpuimage_I_INKWELL, Gpuimage_I_LOMO, Gpuimage_I_LORDKELVIN, Gpuimage_I_NASHVILLE,
        Gpuimage_I_RISE, Gpuimage_I_SIERRA, Gpuimage_I_SUTRO, Gpuimage_I_TOASTER, Gpuimage_I_VALENCIA,
        Gpuimage_I_WALDEN, Gpuimage_I_XPROII, Gpuimage_Test
    }

    /**
     * GPU effects (OP_GPUEFFECT). Ids run from Gpueffect_None to Gpueffect_Test; the filter lists name
     * effects 1 to 13 by number alone (filter_1001 ... filter_1013).
     */
    public enum GpuEffectType {
        Gpueffect_None, Gpueffect_1, Gpueffect_2, Gpueffect_3, Gpueffect_4, Gpueffect_5, Gpueffect_6,
        Gpueffect_7, Gpueffect_8, Gpueffect_9, Gpueffect_10, Gpueffect_11, Gpueffect_12, Gpueffect_13,
        Gpueffect_Test
    }
}
