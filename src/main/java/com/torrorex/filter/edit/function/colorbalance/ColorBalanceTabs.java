/*
 * Declares the keys for the color balance tool and registers its tab set under id 205. The tab set
 * holds a balance tab and a shape mask tab.
 */
package com.torrorex.filter.edit.function.colorbalance;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

public class ColorBalanceTabs extends VisualToolBase {
    public static final String TAB_COLOR_BALANCE = "VISUAL_TAB_COLOR_BALANCE";
    public static final String KEEP_KEY = "c_balance_keep";
    public static final String SHADOW_KEY = "c_balance_shadow";
    public static final String MIDDLE_KEY = "c_balance_middle";
    public static final String LIGHT_KEY = "c_balance_light";

    public ColorBalanceTabs(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // refresh is empty in this class, so this call does nothing here.
        refresh();
        // 形状蒙版
        EffectLibrary.EffectCategory maskTab = createMaskTab();

        EffectLibrary library = new EffectLibrary("", "");
        EffectLibrary.EffectCategory balanceTab = new EffectLibrary.EffectCategory(TAB_COLOR_BALANCE, context.getString(R.string.visual_tab_seek));
        // Added before the mask tab, so it comes first in the library's item list.
        library.items.add(balanceTab);

        library.items.add(maskTab);

        itemsById.put(205, library);
    }

    @Override
    protected void refresh() {
    }
}
