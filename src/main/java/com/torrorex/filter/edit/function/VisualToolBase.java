/*
 * Base class for visual editing tools. It holds the Android context, an integer-keyed map of
 * effect libraries and a string-keyed map of adjustable config items. The constructor seeds that
 * config map with four entries (main seek, size, alpha, blur) and then calls the abstract init, so
 * subclass setup can already read those entries through getConfig. createMaskTab assembles the
 * mask tab's entries from the shared key constants, and resetConfigs puts every seeded or added
 * config item back to its starting value.
 */
package com.torrorex.filter.edit.function;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.model.EffectLibrary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


public abstract class VisualToolBase {
    public static final String TAB_ICON_KEY = "visual_tab_icon";
    public static final String TAB_SEEK_KEY = "visual_tab_seek";
    public static final String TAB_MASK_KEY = "visual_tab_mask";


    public static final String PAINT_MASK_KEY = "PAINT_MASK";
    public static final String PAINT_SRC_KEY = "PAINT_SRC";
    public static final String FILL_MASK_KEY = "FILL_MASK";
    public static final String FILL_SRC_KEY = "FILL_SRC";
    public static final String CONFIG_KEY = "CONFIG";


    public static final String CONFIG_SIZE_KEY = "CONFIG_SIZE";
    public static final String CONFIG_ALPHA_KEY = "CONFIG_ALPHA";
    public static final String CONFIG_BLUR_KEY = "CONFIG_BLUR";

    public static final String SEEK_VISUAL_MAIN_KEY = "SEEK_VISUAL_MAIN";


    protected Context context;

    /**
     * Starts empty, and nothing in this class adds to it, so getItem returns null until a subclass
     * fills it.
     */
    protected HashMap<Integer, EffectLibrary> itemsById;
    /**
     * Keyed by the same constant that is passed as each item's first constructor argument, so
     * getConfig(CONFIG_BLUR_KEY) returns the item built with CONFIG_BLUR_KEY.
     */
    protected HashMap<String, EffectLibrary.EffectItem> configsByKey;

    public VisualToolBase(Context context) {
        this.context = context;
        itemsById = new HashMap<>();
        configsByKey = new HashMap<>();

        // The last argument of each item here (100, 50, 100, 16) matches the starting numbers the
        // panel's config view shows for main, size, alpha and blur.
        EffectLibrary.EffectItem nnConfigItem = new EffectLibrary.EffectItem(SEEK_VISUAL_MAIN_KEY, "", 1, 100, 100);
        configsByKey.put(SEEK_VISUAL_MAIN_KEY, nnConfigItem);
        EffectLibrary.EffectItem configSize = new EffectLibrary.EffectItem(CONFIG_SIZE_KEY, "", 1, 100, 50);
        configsByKey.put(CONFIG_SIZE_KEY, configSize);
        EffectLibrary.EffectItem configAlpha = new EffectLibrary.EffectItem(CONFIG_ALPHA_KEY, "", 1, 100, 100);
        configsByKey.put(CONFIG_ALPHA_KEY, configAlpha);
        EffectLibrary.EffectItem configBlur = new EffectLibrary.EffectItem(CONFIG_BLUR_KEY, "", 1, 100, 16);
        configsByKey.put(CONFIG_BLUR_KEY, configBlur);
        // init is called from the superclass constructor, so it runs before any field initializers
        // a subclass declares, and those fields are still unset inside init.
        init();
    }

    protected abstract void init();

    protected abstract void refresh();

    /**
     * Plain map lookup; an unknown or null key gives null rather than an exception.
     */
    public EffectLibrary getItem(Integer key) {
        return itemsById.get(key);
    }

    public EffectLibrary.EffectItem getConfig(String key) {
        return configsByKey.get(key);
    }

    /**
     * Builds the tab labelled from a string resource with five children in a fixed order: two
     * paint leaves (erase source, paint mask) that carry both a normal and a checked icon, then
     * the fill-mask, fill-source and config nodes, which carry one icon each.
     */
    protected EffectLibrary.EffectCategory createMaskTab() {
        EffectLibrary.EffectCategory maskTab = new EffectLibrary.EffectCategory(TAB_MASK_KEY,
                context.getString(R.string.visual_tab_mask));
        EffectLibrary.EffectLeaf maskErase = new EffectLibrary.EffectLeaf(PAINT_SRC_KEY, PAINT_SRC_KEY,
                R.mipmap.demo_mosaic_icon_5, R.mipmap.demo_mosaic_check_5);
        maskTab.children.add(maskErase);

        EffectLibrary.EffectLeaf maskPaint = new EffectLibrary.EffectLeaf(PAINT_MASK_KEY, PAINT_MASK_KEY,
                R.mipmap.demo_mosaic_icon_0, R.mipmap.demo_mosaic_check_0);
        maskTab.children.add(maskPaint);

        EffectLibrary.EffectNode fillMask = new EffectLibrary.EffectNode(FILL_MASK_KEY, FILL_MASK_KEY,
                R.mipmap.demo_mosaic_icon_1);
        maskTab.children.add(fillMask);
        EffectLibrary.EffectNode fillPaint = new EffectLibrary.EffectNode(FILL_SRC_KEY, FILL_SRC_KEY,
                R.mipmap.demo_mosaic_icon_2);
        maskTab.children.add(fillPaint);
        EffectLibrary.EffectNode maskConfig = new EffectLibrary.EffectNode(CONFIG_KEY, CONFIG_KEY,
                R.mipmap.demo_mosaic_icon_3);
        maskTab.children.add(maskConfig);
        return maskTab;
    }

    // Restores every config item's current value to its default value.
    public void resetConfigs() {
        // Iterates every entry, so items added by subclasses after construction are reset as well.
        if (configsByKey != null) {
            Iterator<Map.Entry<String, EffectLibrary.EffectItem>> iterator = configsByKey.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, EffectLibrary.EffectItem> entry = iterator.next();
                EffectLibrary.EffectItem item = entry.getValue();
                item.lineSpacing = item.spacing;
            }
        }
    }
}
