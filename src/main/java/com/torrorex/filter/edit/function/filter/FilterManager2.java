/*
 * Describes the filter tool's tabs, slider settings and the filter layers offered for each image
 * type. refresh() creates the exposure and intensity slider configs in configsByKey. init() builds
 * the tab groups and maps each supported type code to one in itemsById. getFiltersForType builds
 * the layer list for a type code: type 100 from FilterManager's filter list, the others from
 * FilterGroups. init() and getFiltersForType cover the same type codes.
 */
package com.torrorex.filter.edit.function.filter;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLayer;
import com.torrorex.filter.edit.model.EffectLibrary;

import java.util.ArrayList;
import java.util.List;

public class FilterManager2 extends VisualToolBase {
    /**
     * Each key names the slider config in configsByKey and is also stored as that EffectItem's own
     * key.
     */
    public static final String EXPOSURE_KEY = "SEEK_OTHER_FILTER_EXPOSURE";
    public static final String LUMINTENSITY_KEY = "SEEK_OTHER_FILTER_LUMINTENSITY";

    public static final int DEFAULT_EXPOSURE = 0;
    public static final int DEFAULT_LUMINTENSITY = 50;

    public FilterManager2(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // refresh() runs first so that the exposure and intensity configs exist before the slider
        // tab is filled below.
        refresh();
        EffectLibrary.EffectCategory tabEffect = createMaskTab();

        EffectLibrary.EffectCategory tabIcon = new EffectLibrary.EffectCategory("visual_tab_icon",context.getString(R.string.visual_tab_effect));
        EffectLibrary.EffectCategory tabSeek = new EffectLibrary.EffectCategory("visual_tab_seek",context.getString(R.string.visual_tab_seek));
        tabSeek.children.add(getConfig(EXPOSURE_KEY));
        tabSeek.children.add(getConfig(LUMINTENSITY_KEY));
        // group1 orders its tabs as effects, sliders, mask. It shares the same tabIcon and
        // tabEffect objects as group2.
        EffectLibrary group1 = new EffectLibrary("","");
        group1.items.add(tabIcon);
        group1.items.add(tabSeek);
        group1.items.add(tabEffect);
        // Type 100 gets its own group without the slider tab (its filters take no exposure or
        // intensity). The other listed types share group1.
        EffectLibrary group2 = new EffectLibrary("","");
        group2.items.add(tabIcon);
        group2.items.add(tabEffect);
        itemsById.put(100,group2);
        itemsById.put(101,group1);
        itemsById.put(102,group1);
        itemsById.put(103,group1);
        itemsById.put(104,group1);
        itemsById.put(105,group1);
        itemsById.put(106,group1);
        itemsById.put(107,group1);
        itemsById.put(109,group1);
        itemsById.put(110,group1);
        itemsById.put(111,group1);
        itemsById.put(119,group1);
    }

    @Override
    protected void refresh() {
        // Exposure ranges from -10 to 30 and starts at 0; intensity ranges from 0 to 100 and
        // starts at 50. Each call puts fresh items with these defaults.
        configsByKey.put(EXPOSURE_KEY,new EffectLibrary.EffectItem(EXPOSURE_KEY,context.getString(R.string.autops_exposure),-10,30,DEFAULT_EXPOSURE));
        configsByKey.put(LUMINTENSITY_KEY,new EffectLibrary.EffectItem(LUMINTENSITY_KEY,context.getString(R.string.autops_lum),0,100,DEFAULT_LUMINTENSITY));
    }

    public List<EffectLayer> getFiltersForType(Context context, int imageType) {
        // A type code not listed in the switch returns this empty list, never null.
        List<EffectLayer> localFilters = new ArrayList<>();
        switch (imageType) {
            case 100:
                // Layers are numbered 0, 1, 2… in FilterManager's order, and every one is marked
                // TYPE_FAST.
                int layerIndex = 0;
                for (FilterManager.FilterItem filterItem : FilterManager.getInstance(context).getFilters()) {
                    EffectLayer layer = new EffectLayer(filterItem.type, filterItem.name, layerIndex++);
                    layer.type = EffectLayer.EffectType.TYPE_FAST;
                    localFilters.add(layer);
                }
                break;
            case 101:
                localFilters = FilterGroups.getBeautyFilters(context);
                break;
            case 102:
                localFilters = FilterGroups.getEvergreenFilters(context);
                break;
            case 103:
                localFilters = FilterGroups.getSunriseFilters(context);
                break;
            case 104:
                localFilters = FilterGroups.getAmaroFilters(context);
                break;
            case 105:
                localFilters = FilterGroups.get1977Filters(context);
                break;
            case 106:
                localFilters = FilterGroups.getFairytaleFilters(context);
                break;
            case 107:
                localFilters = FilterGroups.getInkwellFilters(context);
                break;
            case 109:
                localFilters = FilterGroups.getKevinFilters(context);
                break;
            case 110:
                localFilters = FilterGroups.getSadnessFilters(context);
                break;
            case 111:
                localFilters = FilterGroups.getPortraitFilters(context);
                break;
            case 119:
                localFilters = FilterGroups.getSketchFilters(context);
                break;
        }
        return localFilters;
    }
}
