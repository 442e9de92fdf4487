/*
 * Defines the colour temperature tool's tabs and configs: an intensity slider (0 to 100, default
 * 32), a colour item, six presets and the mask tab. init builds the effect, seek and mask
 * categories in that order and registers them under id 208, which the activity looks up by image
 * type. createFilterItems lists the default item followed by the six presets, whose positions line
 * up with KELVIN_COLORS.
 */
package com.torrorex.filter.edit.function.colortemperature;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

/**
 * color temperature effect manager
 */
public class ColorTemperatureFilter extends VisualToolBase {

    public static final String SEEK_KEY = "seek_color_temperature";
    public static final String SEEK_COLOR_KEY = "seek_color_temperature_color";
    /**
     * Not final; it is read both as the slider default in refresh and when the activity resets
     * intensity after a preset click.
     */
    public static int DEFAULT_INTENSITY = 32;
    /**
     * The activity indexes this by preset position minus one, so it needs one entry for each
     * preset listed in createFilterItems.
     */
    public static final int[] KELVIN_COLORS = {0x8AEC, 0x96FA, 0xB1EB, 0xFF6D00, 0xFF5D00, 0xFFB500};


    public ColorTemperatureFilter(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Must run before the getConfig calls below, which read the entries that refresh puts into
        // configsByKey.
        refresh();
        // visual
        EffectLibrary.EffectCategory maskTab = createMaskTab();

        // seek
        EffectLibrary.EffectCategory seekTab = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));

        // icon
        EffectLibrary.EffectCategory iconTab = new EffectLibrary.EffectCategory("visual_tab_icon", context.getString(R.string.visual_tab_effect));

        EffectLibrary item = new EffectLibrary("", "");
        seekTab.children.add(getConfig(SEEK_KEY));
        seekTab.children.add(getConfig(SEEK_COLOR_KEY));

        item.items.add(iconTab);
        item.items.add(seekTab);
        item.items.add(maskTab);
        itemsById.put(208, item);
    }

    @Override
    protected void refresh() {
        configsByKey.put(SEEK_KEY,
                new EffectLibrary.EffectItem(SEEK_KEY, context.getString(R.string.intensity), 0, 100, DEFAULT_INTENSITY));
        // A range of 0 to 0: for this key the activity opens a colour picker instead of a slider.
        configsByKey.put(SEEK_COLOR_KEY,
                new EffectLibrary.EffectItem(SEEK_COLOR_KEY, context.getString(R.string.color), 0, 0, 0));
    }

    public List<LayerResource> createFilterItems(Context context) {
        List<LayerResource> listResources = new ArrayList<>();

        listResources.add(new LayerResource(-1, context.getString(R.string.filter_type_default), -1));
        listResources.add(new LayerResource(0, context.getString(R.string.edit_txt_senior_kelvin_80), 1));
        listResources.add(new LayerResource(1, context.getString(R.string.edit_txt_senior_kelvin_LBB), 2));
        listResources.add(new LayerResource(2, context.getString(R.string.edit_txt_senior_kelvin_82), 3));
        listResources.add(new LayerResource(3, context.getString(R.string.edit_txt_senior_kelvin_85), 4));
        listResources.add(new LayerResource(4, context.getString(R.string.edit_txt_senior_kelvin_LBA), 5));
        listResources.add(new LayerResource(5, context.getString(R.string.edit_txt_senior_kelvin_81), 6));

        return listResources;
    }
}
