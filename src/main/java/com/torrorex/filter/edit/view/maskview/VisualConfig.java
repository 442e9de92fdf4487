/*
 * Holds the editor's adjustable brush settings as EffectItem objects keyed by string constants. It
 * also defines the tool key strings that VisualPanel passes to its listener, and a table of
 * PorterDuff blend modes. maskShapes starts null and is filled by the first VisualPanel built on
 * this config, so panels sharing a config share one shape library.
 */
package com.torrorex.filter.edit.view.maskview;

import android.graphics.PorterDuff;

import com.torrorex.filter.edit.model.EffectLibrary;

import java.util.HashMap;

public class VisualConfig {
    /**
     * Simple key and display-name pair.
     */
    public static class ConfigPair {
        public String key;
        public String name;

        public ConfigPair(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }
    /**
     * These four keys are the only entries put into configs; VisualPanel shows size, alpha and
     * blur but has no view for offset.
     */
    public static final String SIZE_KEY = "CONFIG_SIZE";
    public static final String ALPHA_KEY = "CONFIG_ALPHA";
    public static final String BLUR_KEY = "CONFIG_BLUR";
    public static final String OFFSET_KEY = "CONFIG_OFFSET";

    /**
     * Tool keys reported through VisualPanel.VisualListener; their strings match the names
     * ToolManager.findToolByName accepts, for example "PAINT_MASK".
     */
    public static final String PAINT_MASK_KEY = "PAINT_MASK";
    public static final String PAINT_SRC_KEY = "PAINT_SRC";

    public static final String FILL_MASK_KEY = "FILL_MASK";
    public static final String FILL_SRC_KEY = "FILL_SRC";

    public static final String FLOOD_KEY = "FLOOD";
    public static final String FLOOD_CLEAN_KEY = "FLOOD_CLEAN";
    public static final String RECT_SELECT_KEY = "RECT_SELECT";
    public static final String CONFIG_KEY = "CONFIG";

    /**
     * Its value "SHAPE_MASK" differs from ToolManager.MASK_SHAPE_KEY, which is "MASK_SHAPE", so
     * findToolByName returns null for it.
     */
    public static final String SHAPE_MASK_KEY = "SHAPE_MASK";

    private HashMap<String, EffectLibrary.EffectItem> configs;
    /**
     * 16 modes in a fixed order, so any code indexing this array depends on the positions.
     */
    public static final PorterDuff.Mode[] blendModes = {PorterDuff.Mode.ADD, PorterDuff.Mode.DARKEN, PorterDuff.Mode.DST, PorterDuff.Mode.DST_ATOP,
            PorterDuff.Mode.DST_IN, PorterDuff.Mode.DST_OUT, PorterDuff.Mode.DST_OVER, PorterDuff.Mode.LIGHTEN,
            PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.OVERLAY, PorterDuff.Mode.SCREEN,
            PorterDuff.Mode.SRC, PorterDuff.Mode.SRC_ATOP, PorterDuff.Mode.SRC_IN, PorterDuff.Mode.SRC_OUT, PorterDuff.Mode.SRC_OVER};

    /**
     * Null until VisualPanel's constructor creates a MaskShapeLibrary for this config.
     */
    public MaskShapeLibrary maskShapes;

    public VisualConfig() {
        initConfigs();
    }

    /**
     * Returns null for any key other than the four put in by initConfigs.
     */
    public EffectLibrary.EffectItem getConfig(String key) {
        return configs.get(key);
    }

    /**
     * Each item is built with 1 and 100 plus a per-key value: 50 for size, 100 for alpha, 16 for
     * blur and 50 for offset.
     */
    private void initConfigs() {
        configs = new HashMap<>();
        configs.put(SIZE_KEY, new EffectLibrary.EffectItem(SIZE_KEY, "", 1, 100, 50));
        configs.put(ALPHA_KEY, new EffectLibrary.EffectItem(ALPHA_KEY, "", 1, 100, 100));
        configs.put(BLUR_KEY, new EffectLibrary.EffectItem(BLUR_KEY, "", 1, 100, 16));
        configs.put(OFFSET_KEY, new EffectLibrary.EffectItem(OFFSET_KEY, "", 1, 100, 50));
    }

}
