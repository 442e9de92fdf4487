/*
 * Defines the white balance tool's data: a library with the presets tab, the manual touch tab and
 * the shared mask tab, in that order, stored in itemsById under 207. No slider items are
 * registered here. buildItems supplies the list of preset modes that the activity shows and
 * applies.
 */
package com.torrorex.filter.edit.function.whitebalance;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.EffectLibrary.EffectCategory;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class WhiteBalanceParams extends VisualToolBase {

    /**
     * WhiteBalanceActivity compares tab keys against this constant to detect the manual tab.
     */
    public static final String TOUCH_TAB_KEY = "visual_tab_white_balance_touch";

    public WhiteBalanceParams(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        refresh();

        EffectCategory maskTab = createMaskTab();

        // The visual_tab_icon key is what WhiteBalanceActivity checks for to show the preset list.
        EffectCategory presetsTab = new EffectCategory("visual_tab_icon", context.getString(R.string.auto));

        EffectLibrary lib = new EffectLibrary("", "");

        EffectCategory colorPick = new EffectCategory(TOUCH_TAB_KEY, context.getString(R.string.manual));

        lib.items.add(presetsTab);
        lib.items.add(colorPick);
        lib.items.add(maskTab);

        itemsById.put(207, lib);
    }

    @Override
    protected void refresh() {

    }

    public List<LayerResource> buildItems(Context context) {
        // Returns a new list of six entries on each call. Entry 0 is the default item built with
        // -1 values, and entries 1 to 5 are the modes; the activity passes the chosen entry's
        // count field to whiteBalanceModeAsync.
        List<LayerResource> list = new ArrayList<>();
        list.add(new LayerResource(-1, context.getString(R.string.filter_type_default), -1));
        list.add(new LayerResource(0, context.getString(R.string.edit_txt_white_balance_voluntarily), 1));
        list.add(new LayerResource(1, context.getString(R.string.edit_txt_white_balance_part), 2));
        list.add(new LayerResource(2, context.getString(R.string.edit_txt_white_balance_gray), 3));
        list.add(new LayerResource(3, context.getString(R.string.edit_txt_white_balance_reflex), 4));
        list.add(new LayerResource(4, context.getString(R.string.edit_txt_white_balance_dynamic), 5));
        return list;
    }
}
