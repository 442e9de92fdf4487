/*
 * Defines the crystallize screen's tab list: a size tab holding one slider config, followed by the
 * shared mask tab, stored under id 406 for lookup by image type.
 */
package com.torrorex.filter.edit.function.crystallize;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

public class CrystallizeTabs extends VisualToolBase {
    public static final String SEEK_KEY = "SEEK_CRYSTAL";

    public CrystallizeTabs(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // refresh must run first so that SEEK_KEY is in configsByKey before getConfig reads it a
        // few lines down.
        refresh();
        EffectLibrary.EffectCategory maskTab = createMaskTab();
        EffectLibrary library = new EffectLibrary("", "");
        EffectLibrary.EffectCategory seek = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        seek.children.add(getConfig(SEEK_KEY));
        library.items.add(seek);
        library.items.add(maskTab);
        itemsById.put(406, library);
    }

    @Override
    protected void refresh() {
        // A single slider item keyed SEEK_KEY and labelled with the size string; the activity
        // reads its stored value when the size tab opens.
        EffectLibrary.EffectItem crystallize = new EffectLibrary.EffectItem(SEEK_KEY, context.getString(R.string.visual_config_size), 10, 50, 30);
        configsByKey.put(SEEK_KEY, crystallize);
    }
}
