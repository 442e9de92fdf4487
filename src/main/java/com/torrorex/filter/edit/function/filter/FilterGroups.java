/*
 * Builds the themed filter lists the editor shows. Each public get...Filters method fills parallel
 * arrays of filter ids, string resource ids and source flags, then passes them to buildFilterList,
 * which turns them into EffectLayer entries. Each returned list starts with one original entry,
 * then the fast entries in array order, then the common entries in array order. Fast ids are
 * ordinals of either GpumagicFilter or GpuimageFilter, and the matching fastSrc flag records which
 * one: 0 or 1, the same numbers as FilterManager's TYPE_GPUMAGIC and TYPE_GPUIMAGE. No state is
 * kept between calls; every call builds new objects and resolves names through the given Context.
 */
package com.torrorex.filter.edit.function.filter;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.model.EffectLayer;
import com.torrorex.photo.image.EditConstants;

import java.util.ArrayList;
import java.util.List;

public class FilterGroups {
    /**
     * Beauty group: seven fast entries, six from Gpumagic plus SIERRA from Gpuimage, hence the
     * lone 1 at index 4 of fastSrc. Six common entries follow, so with the original the list has 1
     * + 7 + 6 = 14 items.
     */
    public static List<EffectLayer> getBeautyFilters(Context context) {
        // fastVal, fastTxt and fastSrc are read by the same index in buildFilterList. An entry
        // added to one must be added at the same position in the other two, and a shorter fastTxt
        // or fastSrc throws ArrayIndexOutOfBoundsException.
        int[] fastVal = new int[]{
                EditConstants.GpumagicFilter.Gpumagic_BEAUTY.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_SKINWHITEN.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_HEALTHY.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_ROMANCE.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_SIERRA.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_WHITECAT.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_SAKURA.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_beauty,
                R.string.filter_skinwhiten,
                R.string.filter_healthy,
                R.string.filter_romance,
                R.string.filter_type_sierra,
                R.string.filter_whitecat,
                R.string.filter_sakura,
        };
        // One flag per fastVal entry: 0 where the id is a GpumagicFilter ordinal and 1 where it is
        // a GpuimageFilter ordinal. The flag must match the enum the ordinal came from, because
        // the bare number alone does not say which enum it belongs to.
        int[] fastSrc = new int[]{0, 0, 0, 0, 1, 0, 0};
        // Common ids mix FilterType ordinals with plain numbers such as 1004. Each plain number is
        // paired in commonTxt with the string resource of the same suffix, so 1004 goes with
        // filter_1004.
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_AUREA_FILTER.ordinal(),
                EditConstants.FilterType.Filter_VINTAGE3_FILTER.ordinal(),
                EditConstants.FilterType.Filter_COLORFUL_GLOW_FILTER.ordinal(),
                EditConstants.FilterType.Filter_OVERALL_MOOD_HAPPINESS_FILTER.ordinal(),
                1004,
                EditConstants.FilterType.Filter_HISTOGRAM_EQUALIZE_FILTER.ordinal()
        };
        // Same length and order as commonVal: commonTxt[i] supplies the name for commonVal[i].
        int[] commonTxt = new int[]{
                R.string.filter_6,
                R.string.filter_129,
                R.string.filter_27,
                R.string.filter_91,
                R.string.filter_1004,
                R.string.filter_65,
        };
        // Resulting order: original, then BEAUTY through SAKURA, then AUREA through
        // HISTOGRAM_EQUALIZE.
        return buildFilterList(context, new int[]{3, 4, 5, 45, 46, 9, 26, 28, 42, 14, 21, 23, 24, 70, 71, 75, 76, 36}, null, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * Evergreen group: EVERGREEN (Gpumagic, flag 0) and VALENCIA (Gpuimage, flag 1), then two
     * contrast-desaturation common entries, five items in all.
     */
    public static List<EffectLayer> getEvergreenFilters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpumagicFilter.Gpumagic_EVERGREEN.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_VALENCIA.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_evergreen,
                R.string.filter_type_valencia
        };
        int[] fastSrc = new int[]{0, 1};
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_CONTRAST_DESATURATION1_FILTER.ordinal(),
                EditConstants.FilterType.Filter_CONTRAST_DESATURATION2_FILTER.ordinal(),
        };
        int[] commonTxt = new int[]{
                R.string.filter_29,
                R.string.filter_30,
        };
        return buildFilterList(context, new int[]{29, 13, 7, 23, 24, 25,
                48, 49, 31, 33, 38, 42, 46, 53, 54, 70, 71, 74, 57, 76}, null, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * Sunrise group: all six fast ids are Gpumagic ordinals, so every fastSrc flag is 0. Fourteen
     * common entries follow, giving 1 + 6 + 14 = 21 items.
     */
    public static List<EffectLayer> getSunriseFilters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpumagicFilter.Gpumagic_SUNRISE.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_EMERALD.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_TENDER.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_SUNRISE.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_SUNSET.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_CALM.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_sunrise,
                R.string.filter_emerald,
                R.string.filter_tender,
                R.string.filter_sunrise,
                R.string.filter_sunset,
                R.string.filter_calm,
        };
        int[] fastSrc = new int[]{0, 0, 0, 0, 0, 0};
        // 1013 and 1001 are plain numbers among the FilterType ordinals. Their names come from
        // filter_1013 and filter_1001 at the same positions in commonTxt.
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_BLOSSOM5_FILTER.ordinal(),
                1013,
                EditConstants.FilterType.Filter_BLOSSOM3_FILTER.ordinal(),
                EditConstants.FilterType.Filter_SKY_ENHANCER_FILTER.ordinal(),
                EditConstants.FilterType.Filter_BRANNAN_FILTER.ordinal(),
                EditConstants.FilterType.Filter_BLUE_BREEZE_FILTER.ordinal(),
                EditConstants.FilterType.Filter_HARD_LOVE_FILTER.ordinal(),
                EditConstants.FilterType.Filter_HDR_HEAVY_FILTER.ordinal(),
                EditConstants.FilterType.Filter_HDR_NORMAL_FILTER.ordinal(),
                EditConstants.FilterType.Filter_LOD_FILTER.ordinal(),
                EditConstants.FilterType.Filter_MISSING_MILE_FILTER.ordinal(),
                1001,
                EditConstants.FilterType.Filter_LAVENDER_FILTER.ordinal(),
                EditConstants.FilterType.Filter_LAVENDER_FILTEROLD.ordinal(),
        };
        int[] commonTxt = new int[]{
                R.string.filter_12,
                R.string.filter_1013,
                R.string.filter_10,
                R.string.filter_111,
                R.string.filter_15,
                R.string.filter_13,
                R.string.filter_62,
                R.string.filter_63,
                R.string.filter_64,
                R.string.filter_75,
                R.string.filter_81,
                R.string.filter_1001,
                R.string.filter_72,
                R.string.filter_140,
        };
        return buildFilterList(context, new int[]{5, 7, 13, 21, 23, 24, 32, 46, 6, 48, 49, 72, 58}, null, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * Amaro group: nine Gpuimage entries plus Gpumagic SUNRISE at index 4, which is why fastSrc
     * has its only 0 there. Two common entries follow, 13 items in all.
     */
    public static List<EffectLayer> getAmaroFilters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpuimageFilter.Gpuimage_I_AMARO.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_BRANNAN.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_EARLYBIRD.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_LOMO.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_SUNRISE.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_SUTRO.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_TOASTER.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_WALDEN.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_XPROII.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_HUDSON.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_type_amaro,
                R.string.filter_type_brannan,
                R.string.filter_type_earlybird,
                R.string.filter_type_lomo,
                R.string.filter_sunrise,
                R.string.filter_type_sutro,
                R.string.filter_type_toaster,
                R.string.filter_type_walden,
                R.string.filter_type_xproll,
                R.string.filter_type_hudson,
        };
        int[] fastSrc = new int[]{1, 1, 1, 1, 0, 1, 1, 1, 1, 1};
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_BLUE_NIGHT_FILTER.ordinal(),
                EditConstants.FilterType.Filter_BROKEN_CAMERA_FILTER.ordinal(),
        };
        int[] commonTxt = new int[]{
                R.string.filter_14,
                R.string.filter_16,
        };
        return buildFilterList(context, null, null, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * 1977 group: Gpuimage 1977, NASHVILLE and EARLYBIRD take flag 1, and Gpumagic ANTIQUE and
     * SWEETS take flag 0, matching fastSrc {1, 1, 0, 1, 0}. Nineteen common entries follow, giving
     * 25 items.
     */
    public static List<EffectLayer> get1977Filters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpuimageFilter.Gpuimage_I_1977.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_NASHVILLE.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_ANTIQUE.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_EARLYBIRD.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_SWEETS.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_type_1977,
                R.string.filter_type_nashville,
                R.string.filter_antique,
                R.string.filter_type_earlybird,
                R.string.filter_sweets,
        };
        int[] fastSrc = new int[]{1, 1, 0, 1, 0};
        // 1005 is the only plain number in this list; it sits at index 1 and is named by
        // filter_1005 at the same index.
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_BLOSSOM1_FILTER.ordinal(),
                1005,
                EditConstants.FilterType.Filter_OLD_SCHOOL1_FILTER.ordinal(),
                EditConstants.FilterType.Filter_BLOSSOM4_FILTER.ordinal(),
                EditConstants.FilterType.Filter_RETRO_FEELING_DODGED_FILTER.ordinal(),
                EditConstants.FilterType.Filter_RETRO_FEELING_BURNED_FILTER.ordinal(),
                EditConstants.FilterType.Filter_WATER_EXPOSURE_FILTER.ordinal(),
                EditConstants.FilterType.Filter_VINTAGE1_FILTER.ordinal(),
                EditConstants.FilterType.Filter_BRANNAN_FILTER.ordinal(),
                EditConstants.FilterType.Filter_CONTRAST_DESATURATION3_FILTER.ordinal(),
                EditConstants.FilterType.Filter_PSYCHO1_FILTER.ordinal(),
                EditConstants.FilterType.Filter_OLD_SCHOOL2_FILTER.ordinal(),
                EditConstants.FilterType.Filter_BLOSSOM2_FILTER.ordinal(),
                EditConstants.FilterType.Filter_OLD_TONES_FILTER.ordinal(),
                EditConstants.FilterType.Filter_OLD_TONES2_FILTER.ordinal(),
                EditConstants.FilterType.Filter_SMART_COLD_FILTER.ordinal(),
                EditConstants.FilterType.Filter_SMART_SEPIA_FILTER.ordinal(),
                EditConstants.FilterType.Filter_SUNLIGHT_FILTER.ordinal(),
                EditConstants.FilterType.Filter_HAPPY_TONE_FILTER.ordinal(),
        };
        int[] commonTxt = new int[]{
                R.string.filter_8,
                R.string.filter_1005,
                R.string.filter_85,
                R.string.filter_11,
                R.string.filter_103,
                R.string.filter_102,
                R.string.filter_132,
                R.string.filter_127,
                R.string.filter_15,
                R.string.filter_31,
                R.string.filter_96,
                R.string.filter_86,
                R.string.filter_9,
                R.string.filter_88,
                R.string.filter_89,
                R.string.filter_115,
                R.string.filter_116,
                R.string.filter_122,
                R.string.filter_61,
        };
        return buildFilterList(context, new int[]{40, 61, 62, 63, 67, 68, 69, 74, 30}, new int[]{9, 16, 18, 19}, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * Fairytale group: three Gpumagic fast entries, all with flag 0, and six common entries, 10
     * items in all.
     */
    public static List<EffectLayer> getFairytaleFilters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpumagicFilter.Gpumagic_FAIRYTALE.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_NOSTALGIA.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_COOL.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_fairytale,
                R.string.filter_nostalgia,
                R.string.filter_cool,
        };
        int[] fastSrc = new int[]{0, 0, 0};
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_SEA_TUNEUP_FILTER.ordinal(),
                EditConstants.FilterType.Filter_FASHION_MAGAZINE3_FILTER.ordinal(),
                EditConstants.FilterType.Filter_CROSS_PROCESSING_FILTER.ordinal(),
                EditConstants.FilterType.Filter_VINTAGE3_FILTER.ordinal(),
                EditConstants.FilterType.Filter_VINTAGE2_FILTER.ordinal(),
                EditConstants.FilterType.Filter_COFFEE_FILTER.ordinal(),
        };
        int[] commonTxt = new int[]{
                R.string.filter_104,
                R.string.filter_52,
                R.string.filter_35,
                R.string.filter_129,
                R.string.filter_128,
                R.string.filter_20,
        };
        return buildFilterList(context, new int[]{10, 44, 64, 66}, new int[]{17, 7, 15, 22}, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * Inkwell group: one Gpuimage fast entry with flag 1 and five common entries, 7 items with the
     * original.
     */
    public static List<EffectLayer> getInkwellFilters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpuimageFilter.Gpuimage_I_INKWELL.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_type_inkwell,
        };
        int[] fastSrc = new int[]{1};
        // 1013 also appears in the sunrise common list with the same filter_1013 name, so one
        // common entry can show up in more than one group.
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_OLD_TONES3_FILTER.ordinal(),
                EditConstants.FilterType.Filter_SMART_BLACK_WHITE1_FILTER.ordinal(),
                EditConstants.FilterType.Filter_SMART_BLACK_WHITE2_FILTER.ordinal(),
                EditConstants.FilterType.Filter_SMART_BLACK_WHITE3_FILTER.ordinal(),
                1013,
        };
        int[] commonTxt = new int[]{
                R.string.filter_90,
                R.string.filter_112,
                R.string.filter_113,
                R.string.filter_114,
                R.string.filter_1013,
        };
        return buildFilterList(context, new int[]{0, 1, 2, 15, 16, 17, 18, 19, 20, 51, 78}, new int[]{0, 10, 21, 24}, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * Kevin group: KEVIN, WARM and BLACKCAT, all Gpumagic with flag 0, then two common entries, 6
     * items.
     */
    public static List<EffectLayer> getKevinFilters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpumagicFilter.Gpumagic_KEVIN.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_WARM.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_BLACKCAT.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_kevin,
                R.string.filter_warm,
                R.string.filter_blackcat,
        };
        int[] fastSrc = new int[]{0, 0, 0};
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_DARK_VINTAGE_FILTER.ordinal(),
                EditConstants.FilterType.Filter_ARGENTA1_FILTER.ordinal(),
        };
        int[] commonTxt = new int[]{
                R.string.filter_41,
                R.string.filter_3,
        };
        return buildFilterList(context, null, new int[]{23}, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * Sadness group has no fast entries. Passing null for all three fast arrays makes
     * buildFilterList skip the fast loop, so the list holds the original plus three common
     * entries, 4 items.
     */
    public static List<EffectLayer> getSadnessFilters(Context context) {
        int[] commonVal = new int[]{
                EditConstants.FilterType.Filter_OVERALL_MOOD_SADNESS_FILTER.ordinal(),
                1012,
                EditConstants.FilterType.Filter_DIABOLICAL_FILTER.ordinal(),
        };
        int[] commonTxt = new int[]{
                R.string.filter_92,
                R.string.filter_1012,
                R.string.filter_42,
        };
        return buildFilterList(context, new int[]{12, 22, 27, 34, 37, 43, 47, 48, 52, 55, 56, 59, 60, 65, 67, 68, 69, 71, 72, 74, 76, 77, 78}, new int[]{5, 11}, null, null, null, commonVal, commonTxt);
    }

    /**
     * Portrait group repeats the first five fast entries of getBeautyFilters with the same flags.
     * It passes null for both common arrays, so only the original and five fast entries come back,
     * 6 items.
     */
    public static List<EffectLayer> getPortraitFilters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpumagicFilter.Gpumagic_BEAUTY.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_SKINWHITEN.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_HEALTHY.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_ROMANCE.ordinal(),
                EditConstants.GpuimageFilter.Gpuimage_I_SIERRA.ordinal(),
        };

        int[] fastTxt = new int[]{
                R.string.filter_beauty,
                R.string.filter_skinwhiten,
                R.string.filter_healthy,
                R.string.filter_romance,
                R.string.filter_type_sierra,
        };
        int[] fastSrc = new int[]{0, 0, 0, 0, 1};
        return buildFilterList(context, new int[]{8, 10, 29, 52, 73, 50}, new int[]{1, 2, 3, 6, 8, 12, 13, 25}, fastVal, fastTxt, fastSrc, null, null);
    }

    /**
     * Sketch group: CRAYON and SKETCH from Gpumagic, then twelve common entries given as plain
     * numbers rather than enum ordinals.
     */
    public static List<EffectLayer> getSketchFilters(Context context) {
        int[] fastVal = new int[]{
                EditConstants.GpumagicFilter.Gpumagic_CRAYON.ordinal(),
                EditConstants.GpumagicFilter.Gpumagic_SKETCH.ordinal(),
        };
        int[] fastTxt = new int[]{
                R.string.filter_crayon,
                R.string.edit_txt_senior_pencil,
        };
        int[] fastSrc = new int[]{0, 0};
        // Each number here is paired with the string resource that carries the same suffix, from
        // 18 with filter_18 through 48 with filter_48. Reordering this array needs the same change
        // in commonTxt.
        int[] commonVal = new int[]{18, 1, 17, 46, 80, 43, 82, 23, 66, 126, 47, 48};
        int[] commonTxt = new int[]{
                R.string.filter_18,
                R.string.filter_1,
                R.string.filter_17,
                R.string.filter_46,
                R.string.filter_80,
                R.string.filter_43,
                R.string.filter_82,
                R.string.filter_23,
                R.string.filter_66,
                R.string.filter_126,
                R.string.filter_47,
                R.string.filter_48,
        };
        return buildFilterList(context, null, null, fastVal, fastTxt, fastSrc, commonVal, commonTxt);
    }

    /**
     * Merges the fast and common arrays into one list. The fast section is built only when all
     * three fast arrays are non-null, and the common section only when both common arrays are
     * non-null; otherwise that section is left out without error. Names come from
     * Context.getString, which throws Resources.NotFoundException for a string id that does not
     * exist.
     */
    public static List<EffectLayer> buildFilterList(Context context,
                                                    int[] fastCommonFilter,
                                                    int[] commonFilter,
                                                    int[] fastFilterVal,
                                                    int[] fastFilterTxt,
                                                    int[] fastFilterSrc,
                                                    int[] commonFilterVal,
                                                    int[] commonFilterTxt) {
        List<EffectLayer> list = new ArrayList<>();

        // Always added first, before any null check, with -1 in both id slots. Even a call with
        // every array null therefore returns a one-item list.
        EffectLayer effectorOriginal = new EffectLayer(-1, context.getString(R.string.original), -1);
        list.add(effectorOriginal);

        // The three fast arrays are needed together; if any one is null, the whole fast section is
        // skipped rather than partly built.
        if (null != fastFilterVal && null != fastFilterTxt && null != fastFilterSrc) {
            EffectLayer effector;
            // The loop bound is fastFilterVal.length, so fastFilterTxt and fastFilterSrc must be
            // at least that long. Any extra trailing items in them are ignored.
            for (int i = 0; i < fastFilterVal.length; i++) {
                // The filter id is passed as both the first and the third constructor argument.
                effector = new EffectLayer(fastFilterVal[i], context.getString(fastFilterTxt[i]), fastFilterVal[i]);
                effector.type = EffectLayer.EffectType.TYPE_FAST;
                // strength is set only on fast entries. It is what tells a Gpumagic ordinal
                // apart from a Gpuimage ordinal of the same number.
                effector.strength = fastFilterSrc[i];
                list.add(effector);
            }
        }

        // Common entries carry no source flag, so strength is not assigned in this loop.
        if (null != commonFilterVal && null != commonFilterTxt) {
            EffectLayer effector;
            // The loop bound is commonFilterVal.length, so commonFilterTxt must be at least as
            // long.
            for (int i = 0; i < commonFilterVal.length; i++) {
                effector = new EffectLayer(commonFilterVal[i], context.getString(commonFilterTxt[i]), commonFilterVal[i]);
                effector.type = EffectLayer.EffectType.TYPE_COMMON;
                list.add(effector);
            }
        }
        // A new ArrayList is built on every call, so a caller can change its list without
        // affecting another call's result.
        return list;
    }
}
