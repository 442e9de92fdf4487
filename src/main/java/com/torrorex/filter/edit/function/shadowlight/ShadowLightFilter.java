/*
 * Defines the shadow-light screen's three tone sliders and its seek and mask tabs, stored in
 * itemsById under 210. init calls refresh first so all three configs exist when the seek tab
 * collects them.
 */
package com.torrorex.filter.edit.function.shadowlight;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

public class ShadowLightFilter extends VisualToolBase {
    /**
     * ShadowLightActivity.applyCustomConfig starts work only for these three keys.
     */
    public static final String SEEK_SHADOW_LIGHT_SHADOW = "SEEK_SHADOW_LIGHT_SHADOW";
    public static final String SEEK_SHADOW_LIGHT_MIDDLE = "SEEK_SHADOW_LIGHT_MIDDLE";
    public static final String SEEK_SHADOW_LIGHT_LIGHT = "SEEK_SHADOW_LIGHT_LIGHT";

    public ShadowLightFilter(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        refresh();
        EffectLibrary.EffectCategory visualTabMask = createMaskTab();
        EffectLibrary visualHs = new EffectLibrary("", "");
        EffectLibrary.EffectCategory visualTabSeek = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        // The slider order in the seek tab is shadow, middle, then light.
        visualTabSeek.children.add(getConfig(ShadowLightFilter.SEEK_SHADOW_LIGHT_SHADOW));
        visualTabSeek.children.add(getConfig(ShadowLightFilter.SEEK_SHADOW_LIGHT_MIDDLE));
        visualTabSeek.children.add(getConfig(ShadowLightFilter.SEEK_SHADOW_LIGHT_LIGHT));

        // Seek comes before mask in the tab order.
        visualHs.items.add(visualTabSeek);
        visualHs.items.add(visualTabMask);
        itemsById.put(210, visualHs);
    }

    @Override
    protected void refresh() {
        // Each call replaces all three entries with new items. Shadow and light are built from
        // -200, 200 and 0, while middle gets -100, 100 and 0.
        configsByKey.put(SEEK_SHADOW_LIGHT_SHADOW, new EffectLibrary.EffectItem(SEEK_SHADOW_LIGHT_SHADOW, context.getString(R.string.visual_value), -200, 200, 0));
        configsByKey.put(SEEK_SHADOW_LIGHT_MIDDLE, new EffectLibrary.EffectItem(SEEK_SHADOW_LIGHT_MIDDLE, context.getString(R.string.visual_value), -100, 100, 0));
        configsByKey.put(SEEK_SHADOW_LIGHT_LIGHT, new EffectLibrary.EffectItem(SEEK_SHADOW_LIGHT_LIGHT, context.getString(R.string.visual_value), -200, 200, 0));
    }
}
