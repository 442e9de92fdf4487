/*
 * Builds the daylighting tab data. refresh fills the brightness and darkness settings, and init
 * puts them in a slider tab, adds the mask tab, and stores the resulting EffectLibrary under id
 * 211.
 */
package com.torrorex.filter.edit.function.daylighting;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

/**
 * 补光配置类
 */
public class DaylightingOptions extends VisualToolBase {

    public static final String BRIGHTNESS_KEY = "SEEK_LIGHTING_DEGREE_BRIGHTNESS";
    public static final String DARKNESS_KEY = "SEEK_LIGHTING_DEGREE_DARKNESS";

    public DaylightingOptions(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // refresh must run first, because the slider tab below reads both settings through
        // getConfig.
        refresh();

        EffectLibrary.EffectCategory tabMask = createMaskTab();
        EffectLibrary seekEffect = new EffectLibrary("", "");

        EffectLibrary.EffectCategory tabSeek = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        tabSeek.children.add(getConfig(BRIGHTNESS_KEY));
        tabSeek.children.add(getConfig(DARKNESS_KEY));
        seekEffect.items.add(tabSeek);
        // 蒙版数据 -- 选项面板 区域 -- 选中 -子项蒙版
        seekEffect.items.add(tabMask);
        itemsById.put(211, seekEffect);
    }

    @Override
    protected void refresh() {
        // A put under an existing key replaces the item there, so calling refresh again swaps both
        // settings for freshly built items.
        configsByKey.put(BRIGHTNESS_KEY, new EffectLibrary.EffectItem(BRIGHTNESS_KEY, context.getString(R.string.color_light), 0, 30, 10));
        configsByKey.put(DARKNESS_KEY, new EffectLibrary.EffectItem(DARKNESS_KEY, context.getString(R.string.color_balance_shadow), 0, 30 , 1));
    }

}
