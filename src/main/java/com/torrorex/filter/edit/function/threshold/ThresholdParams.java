/*
 * Defines the threshold tool's data: a single slider item under THRESHOLD_KEY, plus a library
 * holding a slider tab followed by the shared mask tab. The library is stored in itemsById under
 * 212, where ThresholdActivity looks it up through getItem.
 */
package com.torrorex.filter.edit.function.threshold;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.EffectLibrary.EffectCategory;
import com.torrorex.filter.edit.model.EffectLibrary.EffectItem;

public class ThresholdParams extends VisualToolBase {

    public static final String THRESHOLD_KEY = "SEEK_THRESHOLD";

    public ThresholdParams(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // refresh must run first, because the seek tab below fetches the threshold item from
        // configsByKey.
        refresh();

        EffectCategory maskTab = createMaskTab();

        EffectLibrary lib = new EffectLibrary("", "");

        EffectCategory seekTab = new EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        seekTab.children.add(getConfig(THRESHOLD_KEY));

        lib.items.add(seekTab);
        lib.items.add(maskTab);

        itemsById.put(212, lib);
    }

    @Override
    protected void refresh() {
        // Registers the slider item with the numbers 1, 255 and 127. This map entry is what
        // getConfig(THRESHOLD_KEY) returns.
        configsByKey.put(THRESHOLD_KEY, new EffectItem(THRESHOLD_KEY,
                context.getString(R.string.visual_value), 1, 255, 127));
    }
}
