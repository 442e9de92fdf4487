/*
 * Builds the exposure tab data. refresh fills three settings, and init groups them into a slider
 * tab, adds the mask tab, and stores the result under id 202.
 */
package com.torrorex.filter.edit.function.exposure;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

/**
 * 曝光加强配置类
 */
public class ExposureOptions extends VisualToolBase {

    public static final String EXPOSURE_1_KEY = "SEEK_EXPOSURE_1";
    public static final String EXPOSURE_2_KEY = "SEEK_EXPOSURE_2";

    public static final String EQUALIZE_KEY = "SEEK_EXPOSURE_EQUALIZE";

    public ExposureOptions(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // refresh has to run before the slider tab is built, because getConfig reads the items it
        // stores.
        refresh();

        // 蒙版选项面板
        EffectLibrary.EffectCategory tabMask = createMaskTab();
        EffectLibrary seekEffect = new EffectLibrary("", "");

        // 子项目 seek
        EffectLibrary.EffectCategory tabSeek = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        tabSeek.children.add(getConfig(EXPOSURE_1_KEY));
        tabSeek.children.add(getConfig(EXPOSURE_2_KEY));
        tabSeek.children.add(getConfig(EQUALIZE_KEY));
        seekEffect.items.add(tabSeek);
        // 蒙版数据 -- 选项面板 区域 -- 选中 -子项蒙版
        seekEffect.items.add(tabMask);
        // 总顶部选项
        itemsById.put(202, seekEffect);
    }

    @Override
    protected void refresh() {
        // Each put replaces any item already under that key, so calling refresh again resets all
        // three settings to newly built items.
        configsByKey.put(EXPOSURE_1_KEY, new EffectLibrary.EffectItem(EXPOSURE_1_KEY,
                context.getString(R.string.color_exposure), -100,
                100, 0));
        configsByKey.put(EXPOSURE_2_KEY, new EffectLibrary.EffectItem(EXPOSURE_2_KEY,
                context.getString(R.string.color_seek_gamma),
                -99, 99, 0));

        configsByKey.put(EQUALIZE_KEY, new EffectLibrary.EffectItem(EQUALIZE_KEY,
                context.getString(R.string.color_seek_equalize), -50, 50, 0));
    }

}
