/*
 * Supplies the abstraction screen's settings and tab tree. refresh puts five slider items with
 * their ranges and starting values into configsByKey. init builds a root holding icon, seek and
 * mask tabs, with the sliders listed under the seek tab, and stores it under id 405.
 * getFilterTypes gives the filter choices the activity indexes by position.
 */
package com.torrorex.filter.edit.function.artabstract;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class AbstractConfigProvider extends VisualToolBase {

    /** 块大小 */
    public static final String BLOCK_SIZE_KEY = "SEEK_ABSTRACTION_BLOCK_SIZE";
    /** 核大小 */
    public static final String KER_SIZE_KEY = "SEEK_ABSTRACTION_KER_SIZE";
    /** 迭代 */
    public static final String ITERATE_KEY = "SEEK_ABSTRACTION_ITERATE";
    /** 不透明度 */
    public static final String OPACITY_KEY = "SEEK_ABSTRACTION_OPACITY";
    /** 半径 */
    public static final String RADIUS_KEY = "SEEK_ABSTRACTION_RADIUS";

    public AbstractConfigProvider(Context context) {
        super(context);
    }

    /**
     * refresh runs first so the five keys are in configsByKey before getConfig is used to fill the
     * seek category.
     */
    @Override
    protected void init() {
        // 通用的初始化
        refresh();

        // 蒙板
        EffectLibrary.EffectCategory maskCategory = createMaskTab();

        // 图标
        EffectLibrary.EffectCategory iconCategory = new EffectLibrary.EffectCategory("visual_tab_icon", context.getString(R.string.visual_tab_effect));

        // The root has an empty id and title; only its item list matters here, in the order icon,
        // seek, mask.
        EffectLibrary rootCategory = new EffectLibrary("", "");

        EffectLibrary.EffectCategory seekCategory = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        // The seek tab lists five sliders in the order block size, kernel size, iterate, opacity,
        // radius.
        seekCategory.children.add(getConfig(BLOCK_SIZE_KEY));
        seekCategory.children.add(getConfig(KER_SIZE_KEY));
        seekCategory.children.add(getConfig(ITERATE_KEY));
        seekCategory.children.add(getConfig(OPACITY_KEY));
        seekCategory.children.add(getConfig(RADIUS_KEY));

        rootCategory.items.add(iconCategory);
        rootCategory.items.add(seekCategory);
        rootCategory.items.add(maskCategory);

        itemsById.put(405, rootCategory);
    }

    /**
     * Each item takes a key, a label and three numbers. The last numbers (11, 5, 4, 50, 25) match
     * what AbstractActivity.setFilterType pushes to the panel, and each lies between the two
     * before it (0-20, 0-10, 1-5, 0-100, 0-50). Calling refresh again replaces the entries with
     * new objects.
     */
    @Override
    protected void refresh() {
        configsByKey.put(BLOCK_SIZE_KEY, new EffectLibrary.EffectItem(BLOCK_SIZE_KEY, context.getString(R.string.edit_color_txt_abstract_block), 0, 20, 11));
        configsByKey.put(KER_SIZE_KEY, new EffectLibrary.EffectItem(KER_SIZE_KEY, context.getString(R.string.edit_color_txt_abstract_size), 0, 10, 5));
        configsByKey.put(ITERATE_KEY, new EffectLibrary.EffectItem(ITERATE_KEY, context.getString(R.string.edit_color_txt_abstract_iterate), 1, 5, 4));
        configsByKey.put(OPACITY_KEY, new EffectLibrary.EffectItem(OPACITY_KEY, context.getString(R.string.edit_color_txt_abstract_option), 0, 100, 50));
        configsByKey.put(RADIUS_KEY, new EffectLibrary.EffectItem(RADIUS_KEY, context.getString(R.string.radius), 0, 50, 25));
    }

    /**
     * Returns a new list each call; the activity indexes it by position, so position 0 is the
     * default entry with id -1, and positions 1 to 3 hold ids 0 to 2.
     */
    public List<LayerResource> getFilterTypes(Context context) {
        List<LayerResource> items = new ArrayList<LayerResource>();
        // The default entry has count -1, while the others pass 11, 2 or 3 to morphOrScaleAsync.
        LayerResource layerRes = new LayerResource(-1, context.getString(R.string.filter_type_default), -1);
        items.add(layerRes);

        layerRes = new LayerResource(0, context.getString(R.string.gta5), 11);
        items.add(layerRes);

        layerRes = new LayerResource(1, context.getString(R.string.art_abstract), 2);
        items.add(layerRes);

        layerRes = new LayerResource(2, context.getString(R.string.abstraction), 3);
        items.add(layerRes);

        return items;
    }
}
