/*
 * Declares the color-pencil screen's tab set and its list of filter choices. init registers the
 * effect tab before the mask tab under key 402, and refresh does nothing.
 */
package com.torrorex.filter.edit.function.colorpencil;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class ColorPencilMenu extends VisualToolBase {
    public ColorPencilMenu(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        EffectLibrary.EffectCategory maskTab = createMaskTab();
        EffectLibrary.EffectCategory galleryTab = new EffectLibrary.EffectCategory("visual_tab_icon", context.getString(R.string.visual_tab_effect));
        EffectLibrary adLibrary = new EffectLibrary("", "");
        adLibrary.items.add(galleryTab);
        adLibrary.items.add(maskTab);
        itemsById.put(402, adLibrary);
    }

    @Override
    protected void refresh() {
    }

    /**
     * Returns a new list of five entries on each call. The default entry comes first, so in
     * ColorPencilActivity.applyFilter position 0 hides the seek bar and positions 1 to 4 show it.
     * The third constructor argument of each entry differs, so reordering or inserting entries
     * changes which value a given list position passes to the texture job.
     */
    public List<LayerResource> getPencilFilters(Context context) {
        List<LayerResource> list = new ArrayList<>();
        list.add(new LayerResource(-1,
                context.getString(R.string.filter_type_default), -1));//原图
        list.add(new LayerResource(0,
                context.getString(R.string.filter_sketch), 11));//素描
        list.add(new LayerResource(3,
                context.getString(R.string.color_pencil), 3));//彩色铅笔
        list.add(new LayerResource(0,
                context.getString(R.string.colorful), 1));//彩色
        list.add(new LayerResource(1,
                context.getString(R.string.filter_black_white), 2));//黑白
        return list;
    }
}
