/*
 * Declares the lens blur tabs and registers them under 301 in itemsById: a model tab with no child
 * items and an adjust tab holding the single power slider.
 */
package com.torrorex.filter.edit.function.lensblur;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

/**
 * 后期配置信息
 */
public class LensBlurConfigProvider extends VisualToolBase {

    public static final String TAB_MODEL = "visual_tab_model";
    public static final String TOOL_POWER = "SEEK_TOOL_POWER";

    public LensBlurConfigProvider(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Called first so the power item is in configsByKey before getConfig(TOOL_POWER) looks it
        // up below.
        refresh();

        EffectLibrary library = new EffectLibrary("", "");
        // 模式
        EffectLibrary.EffectCategory tabModel = new EffectLibrary.EffectCategory(TAB_MODEL, context.getString(R.string.edit_tab_model));
        // 调节
        EffectLibrary.EffectCategory tabSeek = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        // "visual_tab_seek" must match the id that LensBlurActivity.onTabSelected checks before
        // showing the slider panel.
        tabSeek.children.add(getConfig(TOOL_POWER));

        library.items.add(tabModel);
        library.items.add(tabSeek);
        itemsById.put(301, library);
    }

    @Override
    protected void refresh() {
        // 模糊度
        configsByKey.put(TOOL_POWER, new EffectLibrary.EffectItem(TOOL_POWER, context.getString(R.string.radius), 0, 25, 25));
    }

}
