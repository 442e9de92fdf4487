/*
 * Keeps one shared catalogue of named filters, built on the first getInstance call and returned by
 * every later call. The constructor fills the list in a fixed order: one original entry, 23
 * Gpumagic entries, then 15 Gpuimage entries. Each entry is a FilterItem whose type says which
 * enum its value is an ordinal of. Names are read from string resources once, at construction, so
 * they reflect the Context passed on that first call.
 */
package com.torrorex.filter.edit.function.filter;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.EditConstants;

import java.util.ArrayList;

// 特效处理管理类
public class FilterManager {
    /**
     * Type of the unfiltered entry; the same -1 is also used as that entry's value.
     */
    public static final int TYPE_ORIGINAL = -1;
    /**
     * Gpumagic and Gpuimage ordinals both start at 0 and overlap, so the type, not the value,
     * tells which enum a FilterItem's value comes from. These two numbers match the 0 and 1 flags
     * that FilterGroups puts in fastSrc.
     */
    public static final int TYPE_GPUMAGIC = 0;
    public static final int TYPE_GPUIMAGE = 1;

    /**
     * Created lazily by getInstance and reused after that.
     */
    private static FilterManager instance;

    /**
     * Filled only by the constructor; other code can still change it through the reference that
     * getFilters returns.
     */
    private ArrayList<FilterItem> filters = new ArrayList<FilterItem>();

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static FilterManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilterManager(context);
        }

        return instance;
    }

    /**
     * Returns the live list, not a copy, so adding or removing items changes what every user of
     * the shared instance sees.
     */
    public ArrayList<FilterItem> getFilters() {
        return filters;
    }

    /**
     * The constructor is public, so code can build a separate instance apart from the one
     * getInstance shares. Each construction reads every name from resources again.
     */
    public FilterManager(Context context) {
        // Position 0 holds the original entry, with TYPE_ORIGINAL (-1) as both its type and its
        // value.
        filters.add(new FilterItem(TYPE_ORIGINAL, TYPE_ORIGINAL, context.getString(R.string.filter_type_default)));

        // Gpumagic entries take positions 1 to 23; the list follows this call order, not the
        // enum's ordinal order.
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_SUNRISE.ordinal(), context.getString(R.string.filter_sunrise)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_SUNSET.ordinal(), context.getString(R.string.filter_sunset)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_WHITECAT.ordinal(), context.getString(R.string.filter_whitecat)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_BLACKCAT.ordinal(), context.getString(R.string.filter_blackcat)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_BEAUTY.ordinal(), context.getString(R.string.filter_beauty)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_SKINWHITEN.ordinal(), context.getString(R.string.filter_skinwhiten)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_HEALTHY.ordinal(), context.getString(R.string.filter_healthy)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_SWEETS.ordinal(), context.getString(R.string.filter_sweets)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_ROMANCE.ordinal(), context.getString(R.string.filter_romance)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_SAKURA.ordinal(), context.getString(R.string.filter_sakura)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_WARM.ordinal(), context.getString(R.string.filter_warm)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_ANTIQUE.ordinal(), context.getString(R.string.filter_antique)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_NOSTALGIA.ordinal(), context.getString(R.string.filter_nostalgia)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_CALM.ordinal(), context.getString(R.string.filter_calm)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_LATTE.ordinal(), context.getString(R.string.filter_latte)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_TENDER.ordinal(), context.getString(R.string.filter_tender)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_COOL.ordinal(), context.getString(R.string.filter_cool)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_EMERALD.ordinal(), context.getString(R.string.filter_emerald)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_EVERGREEN.ordinal(), context.getString(R.string.filter_evergreen)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_CRAYON.ordinal(), context.getString(R.string.filter_crayon)));
        // SKETCH is named with filter_sketch_I here, while FilterGroups names the same ordinal
        // with edit_txt_senior_pencil.
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_SKETCH.ordinal(), context.getString(R.string.filter_sketch_I)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_KEVIN.ordinal(), context.getString(R.string.filter_kevin)));
        filters.add(new FilterItem(TYPE_GPUMAGIC, EditConstants.GpumagicFilter.Gpumagic_FAIRYTALE.ordinal(), context.getString(R.string.filter_fairytale)));

        // Gpuimage entries follow at positions 24 to 38, after all 23 Gpumagic entries.
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_1977.ordinal(), context.getString(R.string.filter_type_1977)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_AMARO.ordinal(), context.getString(R.string.filter_type_amaro)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_BRANNAN.ordinal(), context.getString(R.string.filter_type_brannan)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_EARLYBIRD.ordinal(), context.getString(R.string.filter_type_earlybird)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_HUDSON.ordinal(), context.getString(R.string.filter_type_hudson)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_INKWELL.ordinal(), context.getString(R.string.filter_type_inkwell)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_LOMO.ordinal(), context.getString(R.string.filter_type_lomo)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_LORDKELVIN.ordinal(), context.getString(R.string.filter_type_lordKelvin)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_NASHVILLE.ordinal(), context.getString(R.string.filter_type_nashville)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_RISE.ordinal(), context.getString(R.string.filter_rise)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_SIERRA.ordinal(), context.getString(R.string.filter_type_sierra)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_SUTRO.ordinal(), context.getString(R.string.filter_type_sutro)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_TOASTER.ordinal(), context.getString(R.string.filter_type_toaster)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_VALENCIA.ordinal(), context.getString(R.string.filter_type_valencia)));
        filters.add(new FilterItem(TYPE_GPUIMAGE, EditConstants.GpuimageFilter.Gpuimage_I_WALDEN.ordinal(), context.getString(R.string.filter_type_walden)));
    }

    /**
     * Holds one catalogue entry. Its fields are public and mutable, and since no equals is
     * defined, two items are equal only if they are the same object.
     */
    public static class FilterItem {
        public int type; // type of filter
        /**
         * Holds an ordinal of the enum that type selects, or -1 for the original entry.
         */
        public int value; // value of filter
        public String name;

        public FilterItem(int type, int value, String name){
            this.type = type;
            this.value = value;
            this.name = name;
        }
    }
}
