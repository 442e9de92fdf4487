/*
 * Sets up the invert tool. init registers one tab group, the effect list followed by the mask tab,
 * under image type 213. getFilterList returns two entries: a default at index 0 and the inverse
 * filter at index 1. refresh() adds no slider configs.
 */
package com.torrorex.filter.edit.function.inverse;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class InverseFilterManager extends VisualToolBase {
    public InverseFilterManager(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        EffectLibrary.EffectCategory tabEffect = createMaskTab();

        EffectLibrary.EffectCategory tabIcon = new EffectLibrary.EffectCategory("visual_tab_icon",context.getString(R.string.visual_tab_effect));
        EffectLibrary group1 = new EffectLibrary("","");
        group1.items.add(tabIcon);
        group1.items.add(tabEffect);
        itemsById.put(213,group1);
    }

    @Override
    protected void refresh() {

    }

    public List<LayerResource> getFilterList(Context context) {
        List<LayerResource> items = new ArrayList<>();
        // The default must stay at index 0, because InverseActivity shows the slider only for
        // positions above 0.
        items.add(new LayerResource(-1,context.getString(R.string.filter_type_default),-1));
        items.add(new LayerResource(2,context.getString(R.string.inverse),2));
        return items;
    }
}
