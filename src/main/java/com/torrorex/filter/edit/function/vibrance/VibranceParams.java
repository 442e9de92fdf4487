/*
 * Defines the vibrance tool's data: one slider item under VIBRANCE_KEY, and a library with a
 * slider tab followed by the shared mask tab. The library is stored in itemsById under 209, where
 * VibranceActivity looks it up through getItem.
 */
package com.torrorex.filter.edit.function.vibrance;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.EffectLibrary.EffectCategory;
import com.torrorex.filter.edit.model.EffectLibrary.EffectItem;

public class VibranceParams extends VisualToolBase {

    public static final String VIBRANCE_KEY = "SEEK_VIBRANCE";

    public VibranceParams(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // refresh has to fill configsByKey before getConfig(VIBRANCE_KEY) is read for the seek
        // tab.
        refresh();

        EffectCategory maskTab = createMaskTab();

        EffectLibrary lib = new EffectLibrary("", "");

        EffectCategory seekTab = new EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        seekTab.children.add(getConfig(VIBRANCE_KEY));

        lib.items.add(seekTab);
        lib.items.add(maskTab);

        itemsById.put(209, lib);
    }

    @Override
    protected void refresh() {
        // The item is built from the numbers -100, 100 and 0, and replaces any earlier entry under
        // the same key.
        configsByKey.put(VIBRANCE_KEY, new EffectItem(VIBRANCE_KEY,
                context.getString(R.string.visual_value), -100, 100, 0));
    }
}
