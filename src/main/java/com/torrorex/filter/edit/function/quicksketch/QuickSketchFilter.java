/*
 * Supplies the quick-sketch screen's tab tree, its single radius slider config and the list of
 * effect types. init calls refresh first so the SEEK_RADIUS entry exists before the seek tab adds
 * it. It then stores the tabs in itemsById under 403, in the order effect, seek, mask.
 */
package com.torrorex.filter.edit.function.quicksketch;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class QuickSketchFilter extends VisualToolBase {
    /**
     * Key for the configsByKey entry, also used by QuickSketchActivity to read the radius.
     */
    public static final String SEEK_RADIUS = "SEEK_RADIUS";

    public QuickSketchFilter(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Must come before getConfig below, so the radius item is in configsByKey when the seek
        // tab takes it.
        refresh();
        EffectLibrary.EffectCategory visualTabMask = createMaskTab();
        EffectLibrary.EffectCategory visualTabIcon = new EffectLibrary.EffectCategory("visual_tab_icon", context.getString(R.string.visual_tab_effect));
        EffectLibrary visualHs = new EffectLibrary("", "");
        EffectLibrary.EffectCategory visualTabSeek = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        visualTabSeek.children.add(getConfig(SEEK_RADIUS));

        // Insertion order sets the tab order: effect, seek, then mask.
        visualHs.items.add(visualTabIcon);
        visualHs.items.add(visualTabSeek);
        visualHs.items.add(visualTabMask);
        itemsById.put(403, visualHs);
    }

    @Override
    protected void refresh() {
        // Replaces the SEEK_RADIUS entry with a new item each call, built from 5, 50 and 25. The
        // 25 matches the fixed value onFilterTypeSelected passes to invertOrLevelAsync.
        configsByKey.put(SEEK_RADIUS, new EffectLibrary.EffectItem(SEEK_RADIUS, context.getString(R.string.color_balance_shadow), 5, 50, 25));
    }

    /**
     * QuickSketchActivity relies on these positions: 0 has no slider, and 2 and 4 show the seek
     * tab. The third argument is the count passed to invertOrLevelAsync. Entries 2 and 4 share id 2,
     * so reordering changes behaviour.
     */
    public List<LayerResource> buildFilterTypes(Context context) {
        List<LayerResource> list = new ArrayList<>();
        // The no-effect entry at position 0 carries -1 in both numeric arguments.
        list.add(new LayerResource(-1, context.getString(R.string.filter_type_default), -1));
        list.add(new LayerResource(1, context.getString(R.string.filter_sketch_I), 1));
        list.add(new LayerResource(2, context.getString(R.string.filter_sketch_II), 102));
        list.add(new LayerResource(3, context.getString(R.string.filter_sketch_III), 2));
        list.add(new LayerResource(2, context.getString(R.string.filter_sketch_IV), 103));
        return list;
    }
}
