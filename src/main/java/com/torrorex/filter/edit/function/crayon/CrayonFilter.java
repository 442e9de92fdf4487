/*
 * Defines the crayon tool: an effect tab and a mask tab registered under id 401, plus an item list
 * of a default entry and one crayon effect. It adds no seek tab and no custom configs, so refresh
 * is empty and init does not call it.
 */
package com.torrorex.filter.edit.function.crayon;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager of crayon effect
 */
public class CrayonFilter extends VisualToolBase {

    public CrayonFilter(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // visual
        EffectLibrary.EffectCategory maskTab = createMaskTab();

        // icon
        EffectLibrary.EffectCategory iconTab = new EffectLibrary.EffectCategory("visual_tab_icon", context.getString(R.string.visual_tab_effect));

        EffectLibrary item = new EffectLibrary("", "");
        item.items.add(iconTab);
        item.items.add(maskTab);
        itemsById.put(401, item);
    }

    @Override
    protected void refresh() {
    }

    public List<LayerResource> createFilterItems(Context context) {
        List<LayerResource> listResources = new ArrayList<>();

        // Position 0 is the unnamed default entry; the crayon item follows at position 1.
        listResources.add(new LayerResource(-1, "", -1));
        listResources.add(new LayerResource(0, context.getString(R.string.filter_crayon), 1));

        return listResources;
    }
}
