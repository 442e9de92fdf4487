/*
 * Defines the curve screen's tab list: a curve tab with no child items, followed by the shared
 * mask tab, stored under id 204 for lookup by image type.
 */
package com.torrorex.filter.edit.function.curve;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

public class CurveTabs extends VisualToolBase {
    public static final String CURVE_KEY = "VISUAL_TAB_CURVE";

    public CurveTabs(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        EffectLibrary.EffectCategory maskTab = createMaskTab();
        EffectLibrary library = new EffectLibrary("", "");
        EffectLibrary.EffectCategory seek = new EffectLibrary.EffectCategory(CURVE_KEY, context.getString(R.string.color_curve));
        library.items.add(seek);
        library.items.add(maskTab);
        itemsById.put(204, library);
    }

    /**
     * This tool has no slider configs, so there is nothing to rebuild.
     */
    @Override
    protected void refresh() {

    }
}
