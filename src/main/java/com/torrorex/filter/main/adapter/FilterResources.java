/*
 * Maps each FilterType to three Android resource ids, a thumbnail drawable, a name string and a
 * color, each through its own switch. The thumbnail and name switches cover the same constants in
 * the same order, while the color switch has no case for CRAYON or SKETCH. Every switch has a
 * default that returns the resource used for NONE, so a constant without a case still gets a valid
 * id instead of an error. FilterCameraAdapter calls getThumbRes and getNameRes for each row it
 * binds.
 */
package com.torrorex.filter.main.adapter;

import com.torrorex.filter.R;
import com.torrorex.xcamera.filter.FilterType;

public class FilterResources {

    /**
     * Returns an R.drawable id for the filter's preview image; a null filter throws
     * NullPointerException, because a Java switch on a null enum does.
     */
    public static int getThumbRes(FilterType filter) {
        switch (filter) {
            // NONE and the default branch both return filter_thumb_original, so the plain image
            // and any unlisted constant share one thumbnail.
            case NONE:
                return R.drawable.filter_thumb_original;
            case WHITECAT:
                return R.drawable.filter_thumb_whitecat;
            case BLACKCAT:
                return R.drawable.filter_thumb_blackcat;
            case SUNRISE:
                return R.drawable.filter_thumb_sunrise;
            case SUNSET:
                return R.drawable.filter_thumb_sunset;
            case COOL:
                return R.drawable.filter_thumb_cool;
            case EMERALD:
                return R.drawable.filter_thumb_emerald;
            case EVERGREEN:
                return R.drawable.filter_thumb_evergreen;
            case FAIRYTALE:
                return R.drawable.filter_thumb_fairytale;
            case ROMANCE:
                return R.drawable.filter_thumb_romance;
            case SAKURA:
                return R.drawable.filter_thumb_sakura;
            case WARM:
                return R.drawable.filter_thumb_warm;
            // Drawable names do not always repeat the constant: AMARO maps to filter_thumb_amoro
            // here, while getNameRes uses filter_amaro, so searching resources by constant name
            // can miss the thumbnail.
            case AMARO:
                return R.drawable.filter_thumb_amoro;
            case BRANNAN:
                return R.drawable.filter_thumb_brannan;
            case BROOKLYN:
                return R.drawable.filter_thumb_brooklyn;
            case EARLYBIRD:
                return R.drawable.filter_thumb_earlybird;
            case FREUD:
                return R.drawable.filter_thumb_freud;
            case HEFE:
                return R.drawable.filter_thumb_hefe;
            case HUDSON:
                return R.drawable.filter_thumb_hudson;
            case INKWELL:
                return R.drawable.filter_thumb_inkwell;
            case KEVIN:
                return R.drawable.filter_thumb_kevin;
            case LOMO:
                return R.drawable.filter_thumb_lomo;
            // N1977 maps to filter_thumb_1977 without the N prefix that the string resource
            // filter_n1977 keeps.
            case N1977:
                return R.drawable.filter_thumb_1977;
            case NASHVILLE:
                return R.drawable.filter_thumb_nashville;
            case PIXAR:
                return R.drawable.filter_thumb_piaxr;
            case RISE:
                return R.drawable.filter_thumb_rise;
            case SIERRA:
                return R.drawable.filter_thumb_sierra;
            case SUTRO:
                return R.drawable.filter_thumb_sutro;
            // TOASTER2 maps to filter_thumb_toastero and XPROII below to filter_thumb_xpro;
            // renaming those drawables means changing these cases with them.
            case TOASTER2:
                return R.drawable.filter_thumb_toastero;
            case VALENCIA:
                return R.drawable.filter_thumb_valencia;
            case WALDEN:
                return R.drawable.filter_thumb_walden;
            case XPROII:
                return R.drawable.filter_thumb_xpro;
            case ANTIQUE:
                return R.drawable.filter_thumb_antique;
            case NOSTALGIA:
                return R.drawable.filter_thumb_nostalgia;
            // SKINWHITEN uses the drawable filter_thumb_beauty, so a search for skinwhiten will
            // not find its thumbnail.
            case SKINWHITEN:
                return R.drawable.filter_thumb_beauty;
            case HEALTHY:
                return R.drawable.filter_thumb_healthy;
            case SWEETS:
                return R.drawable.filter_thumb_sweets;
            case CALM:
                return R.drawable.filter_thumb_calm;
            case LATTE:
                return R.drawable.filter_thumb_latte;
            case TENDER:
                return R.drawable.filter_thumb_tender;
            case CRAYON:
                return R.drawable.filter_thumb_crayon;
            case SKETCH:
                return R.drawable.filter_thumb_sketch;
            // Reached only by a constant with no case above; it returns the NONE thumbnail instead
            // of failing.
            default:
                return R.drawable.filter_thumb_original;
        }
    }

    /**
     * Returns an R.string id that FilterCameraAdapter passes to TextView.setText; like getThumbRes
     * it throws NullPointerException on a null filter.
     */
    public static int getNameRes(FilterType filter) {
        switch (filter) {
            case NONE:
                return R.string.filter_none;
            case WHITECAT:
                return R.string.filter_whitecat;
            case BLACKCAT:
                return R.string.filter_blackcat;
            case SUNRISE:
                return R.string.filter_sunrise;
            case SUNSET:
                return R.string.filter_sunset;
            case COOL:
                return R.string.filter_cool;
            case EMERALD:
                return R.string.filter_emerald;
            case EVERGREEN:
                return R.string.filter_evergreen;
            case FAIRYTALE:
                return R.string.filter_fairytale;
            case ROMANCE:
                return R.string.filter_romance;
            case SAKURA:
                return R.string.filter_sakura;
            case WARM:
                return R.string.filter_warm;
            case AMARO:
                return R.string.filter_amaro;
            case BRANNAN:
                return R.string.filter_brannan;
            case BROOKLYN:
                return R.string.filter_brooklyn;
            case EARLYBIRD:
                // EARLYBIRD's string resource is filter_Earlybird with a capital E, unlike the
                // lower-case ids around it; a rename must match that exact id.
                return R.string.filter_Earlybird;
            case FREUD:
                return R.string.filter_freud;
            case HEFE:
                return R.string.filter_hefe;
            case HUDSON:
                return R.string.filter_hudson;
            case INKWELL:
                return R.string.filter_inkwell;
            case KEVIN:
                return R.string.filter_kevin;
            case LOMO:
                return R.string.filter_lomo;
            case N1977:
                return R.string.filter_n1977;
            case NASHVILLE:
                return R.string.filter_nashville;
            case PIXAR:
                return R.string.filter_pixar;
            case RISE:
                return R.string.filter_rise;
            case SIERRA:
                return R.string.filter_sierra;
            case SUTRO:
                return R.string.filter_sutro;
            case TOASTER2:
                // TOASTER2 uses filter_toastero here too, matching the thumbnail's suffix and not
                // the constant.
                return R.string.filter_toastero;
            case VALENCIA:
                return R.string.filter_valencia;
            case WALDEN:
                return R.string.filter_walden;
            case XPROII:
                return R.string.filter_xproii;
            case ANTIQUE:
                return R.string.filter_antique;
            case NOSTALGIA:
                return R.string.filter_nostalgia;
            case SKINWHITEN:
                return R.string.filter_skinwhiten;
            case HEALTHY:
                return R.string.filter_healthy;
            case SWEETS:
                return R.string.filter_sweets;
            case CALM:
                return R.string.filter_calm;
            case LATTE:
                return R.string.filter_latte;
            case TENDER:
                return R.string.filter_tender;
            case CRAYON:
                return R.string.filter_crayon;
            case SKETCH:
                return R.string.filter_sketch;
            // Falls back to the filter_none label, so an unlisted constant is labeled like NONE.
            default:
                return R.string.filter_none;
        }
    }

    /**
     * Returns an R.color id; unlike the two methods above it has no CRAYON or SKETCH case, so
     * those two reach the default and get filter_color_grey_light, the same color as NONE.
     */
    public static int getColorRes(FilterType filter) {
        switch (filter) {
            // Neighbouring filters share colors: WHITECAT through SUNSET use
            // filter_color_brown_light, COOL uses filter_color_blue_dark, and EMERALD and
            // EVERGREEN use filter_color_blue_dark_dark.
            case NONE:
                return R.color.filter_color_grey_light;
            case WHITECAT:
                return R.color.filter_color_brown_light;
            case BLACKCAT:
                return R.color.filter_color_brown_light;
            case SUNRISE:
                return R.color.filter_color_brown_light;
            case SUNSET:
                return R.color.filter_color_brown_light;
            case COOL:
                return R.color.filter_color_blue_dark;
            case EMERALD:
                return R.color.filter_color_blue_dark_dark;
            case EVERGREEN:
                return R.color.filter_color_blue_dark_dark;
            // FAIRYTALE alone gets filter_color_blue, then ROMANCE, SAKURA and WARM all get
            // filter_color_pink.
            case FAIRYTALE:
                return R.color.filter_color_blue;
            case ROMANCE:
                return R.color.filter_color_pink;
            case SAKURA:
                return R.color.filter_color_pink;
            case WARM:
                return R.color.filter_color_pink;
            // Every case from AMARO down to XPROII returns filter_color_brown_dark, so changing
            // that one color resource recolors all twenty of them.
            case AMARO:
                return R.color.filter_color_brown_dark;
            case BRANNAN:
                return R.color.filter_color_brown_dark;
            case BROOKLYN:
                return R.color.filter_color_brown_dark;
            case EARLYBIRD:
                return R.color.filter_color_brown_dark;
            case FREUD:
                return R.color.filter_color_brown_dark;
            case HEFE:
                return R.color.filter_color_brown_dark;
            case HUDSON:
                return R.color.filter_color_brown_dark;
            case INKWELL:
                return R.color.filter_color_brown_dark;
            case KEVIN:
                return R.color.filter_color_brown_dark;
            case LOMO:
                return R.color.filter_color_brown_dark;
            case N1977:
                return R.color.filter_color_brown_dark;
            case NASHVILLE:
                return R.color.filter_color_brown_dark;
            case PIXAR:
                return R.color.filter_color_brown_dark;
            case RISE:
                return R.color.filter_color_brown_dark;
            case SIERRA:
                return R.color.filter_color_brown_dark;
            case SUTRO:
                return R.color.filter_color_brown_dark;
            case TOASTER2:
                return R.color.filter_color_brown_dark;
            case VALENCIA:
                return R.color.filter_color_brown_dark;
            case WALDEN:
                return R.color.filter_color_brown_dark;
            case XPROII:
                return R.color.filter_color_brown_dark;
            // ANTIQUE and NOSTALGIA share filter_color_green_dark; SKINWHITEN and HEALTHY share
            // filter_color_red, SWEETS gets filter_color_red_dark, and CALM, LATTE and TENDER
            // share filter_color_brown.
            case ANTIQUE:
                return R.color.filter_color_green_dark;
            case NOSTALGIA:
                return R.color.filter_color_green_dark;
            case SKINWHITEN:
                return R.color.filter_color_red;
            case HEALTHY:
                return R.color.filter_color_red;
            case SWEETS:
                return R.color.filter_color_red_dark;
            case CALM:
                return R.color.filter_color_brown;
            case LATTE:
                return R.color.filter_color_brown;
            case TENDER:
                return R.color.filter_color_brown;
            // Also the branch taken by CRAYON and SKETCH, as well as by any other constant with no
            // case above.
            default:
                return R.color.filter_color_grey_light;
        }
    }

}
