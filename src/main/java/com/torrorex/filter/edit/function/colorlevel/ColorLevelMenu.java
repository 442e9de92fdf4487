/*
 * Registers the color-level screen's tab set under key 203 for VisualToolBase lookups. The level
 * tab is added before the mask tab, which fixes their order. refresh does nothing here, so the
 * tabs are built once in init.
 */
package com.torrorex.filter.edit.function.colorlevel;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

/**
 * 颜色级别
 */
public class ColorLevelMenu extends VisualToolBase {
    public static final String TAB_COLOR_LEVEL = "VISUAL_TAB_COLOR_LEVEL";

    public ColorLevelMenu(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        EffectLibrary.EffectCategory maskTab = createMaskTab();
        EffectLibrary.EffectCategory galleryTab = new EffectLibrary.EffectCategory(TAB_COLOR_LEVEL, context.getString(R.string.visual_tab_seek));
        EffectLibrary adLibrary = new EffectLibrary("", "");
        adLibrary.items.add(galleryTab);
        adLibrary.items.add(maskTab);
        itemsById.put(203, adLibrary);
    }

    @Override
    protected void refresh() {
    }
}
