/*
 * Declares the line drawing tabs, an empty effects tab followed by a mask tab from createMaskTab,
 * under 404 in itemsById. It also builds the effect list shown in the effects tab, and refresh has
 * nothing to reload.
 */
package com.torrorex.filter.edit.function.linedrawing;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 后期配置信息
 */
public class LineDrawingConfigProvider extends VisualToolBase {

    public LineDrawingConfigProvider(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        EffectLibrary.EffectCategory maskLibrary = createMaskTab();

        // "visual_tab_icon" must match the id that LineDrawingActivity.onTabSelected checks before
        // showing the effect list.
        EffectLibrary.EffectCategory effectLibrary = new EffectLibrary.EffectCategory("visual_tab_icon", context.getString(R.string.visual_tab_effect));

        EffectLibrary library = new EffectLibrary("", "");
        library.items.add(effectLibrary);
        library.items.add(maskLibrary);
        itemsById.put(404, library);
    }

    @Override
    protected void refresh() {}

    /**
     * 读取示例缩略图数据
     */
    public List<LayerResource> loadFilters(Context context) {
        // A new list is built on each call. The default entry comes first with -1, so it sits at
        // position 0, the position that selectFilter treats as hiding the slider.
        List<LayerResource> effectInfos = new ArrayList<>();
        effectInfos.add(new LayerResource(0, context.getString(R.string.filter_type_default), -1));

        // The eight numbered entries sit at positions 1 to 8 and carry the same numbers, 1 to 8,
        // as their last argument.
        effectInfos.add(new LayerResource(0, "Ⅰ", 1));
        effectInfos.add(new LayerResource(0, "Ⅱ", 2));
        effectInfos.add(new LayerResource(0, "Ⅲ", 3));
        effectInfos.add(new LayerResource(0, "Ⅳ", 4));
        effectInfos.add(new LayerResource(0, "Ⅴ", 5));
        effectInfos.add(new LayerResource(0, "Ⅵ", 6));
        effectInfos.add(new LayerResource(0, "Ⅶ", 7));
        effectInfos.add(new LayerResource(0, "Ⅷ", 8));

        return effectInfos;
    }
}
